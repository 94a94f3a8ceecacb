// Stand-in for Rong's FileUtils (io.rong.common), written from the app's calls.
package io.rong.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the SDK. */
public class FileUtils {
    /** Copies src to dirPath/fileName, making the directory if needed; false if the copy failed. */
    public static boolean copyFile(File src, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            RLog.e("FileUtils", "copyFile failed: " + e.getMessage());
            return false;
        }
    }
}
