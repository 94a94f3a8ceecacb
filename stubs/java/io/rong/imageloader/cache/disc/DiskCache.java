// Stand-in for the Rong image loader's DiskCache (io.rong.imageloader.cache.disc), written from the app's calls.
package io.rong.imageloader.cache.disc;

import java.io.File;

/** The image loader's file cache. */
public interface DiskCache {
    /** The cached file of the image URI, or null if it is not cached. */
    File get(String imageUri);
}
