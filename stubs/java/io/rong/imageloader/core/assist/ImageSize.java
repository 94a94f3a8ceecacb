// Stand-in for the Rong image loader's ImageSize (io.rong.imageloader.core.assist), written from the app's calls.
package io.rong.imageloader.core.assist;

/** A target size for decoding; the app passes none (null), so images keep their own size. */
public class ImageSize {
}
