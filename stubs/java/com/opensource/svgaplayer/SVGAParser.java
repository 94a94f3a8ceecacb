// Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer), written from the app's calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Loads SVGA animations. The renderer is not rebuilt here, so every parse completes, on the main
 * thread and after the caller's current work, with an empty entity: the animation shows nothing
 * and ends at once.
 */
public class SVGAParser {

    /** Told when a parse has finished. */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(URL url, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new SVGAVideoEntity());
            }
        });
    }
}
