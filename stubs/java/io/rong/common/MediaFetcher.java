// Part of the Rong IM SDK stand-in (io.rong.common): a helper of the stand-in itself, not SDK API.
package io.rong.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches a URI (http, https or file) into the app's cache directory on a worker thread and
 * reports progress and the result on the main thread. Used by the image loader and by media
 * message downloads.
 */
public final class MediaFetcher {
    /** Receives the progress in bytes and then the fetched file, or the error. */
    public interface Callback {
        void onProgress(int current, int total);

        void onDone(File file, Exception error);
    }

    private MediaFetcher() {
    }

    /** Where the URI is (or would be) kept in the cache. */
    public static File cacheFile(Context context, String uri) {
        return new File(new File(context.getCacheDir(), "rong_media"), md5(uri));
    }

    public static void fetch(final Context context, final String uri, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (context == null || uri == null) {
            main.post(() -> callback.onDone(null, new IllegalStateException("no context or uri")));
            return;
        }
        new Thread(() -> {
            File dest = cacheFile(context, uri);
            File part = new File(dest.getPath() + ".part");
            try {
                dest.getParentFile().mkdirs();
                URLConnection connection = new URL(uri).openConnection();
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        final int current = done;
                        final int all = Math.max(total, done);
                        main.post(() -> callback.onProgress(current, all));
                    }
                }
                if (!part.renameTo(dest)) {
                    throw new IOException("cannot store " + dest);
                }
                main.post(() -> callback.onDone(dest, null));
            } catch (IOException e) {
                part.delete();
                main.post(() -> callback.onDone(null, e));
            }
        }, "rong-fetch").start();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
