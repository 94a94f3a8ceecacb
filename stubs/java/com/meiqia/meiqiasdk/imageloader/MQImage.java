// Stand-in for Meiqia's MQImage (com.meiqia.meiqiasdk.imageloader), written from the app's calls.
package com.meiqia.meiqiasdk.imageloader;

/** Holds the image loader the customer-service screens use. */
public class MQImage {
    private static MQImageLoader imageLoader;

    public static void setImageLoader(MQImageLoader loader) {
        imageLoader = loader;
    }
}
