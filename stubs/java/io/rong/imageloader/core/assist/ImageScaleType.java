// Stand-in for the Rong image loader's ImageScaleType (io.rong.imageloader.core.assist), written from the app's calls.
package io.rong.imageloader.core.assist;

/** How a decoded image is scaled; NONE keeps its size. */
public enum ImageScaleType {
    NONE
}
