// Stand-in for Rong CallKit's RongCallKit (io.rong.callkit), written from the app's calls.
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;

/** Audio/video calls. There is no call service here: a call only reports that it can't be placed. */
public class RongCallKit {
    /** The kind of call. */
    public enum CallMediaType {
        CALL_MEDIA_TYPE_VIDEO
    }

    /** Shows the toast "视频通话在此不可用" (video calls are not available here) and does nothing else. */
    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType, String orderId,
                                       String serviceId, String portraitUrl, String nickname, String extra) {
        Toast.makeText(context, "视频通话在此不可用", Toast.LENGTH_SHORT).show();
    }
}
