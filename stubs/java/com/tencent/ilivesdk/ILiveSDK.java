// Stand-in for Tencent iLive's ILiveSDK (com.tencent.ilivesdk), written from the app's calls.
package com.tencent.ilivesdk;

/** iLive entry point. No audio/video engine runs here. */
public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private final AvVideoCtrl avVideoCtrl = new AvVideoCtrl();

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public AvVideoCtrl getAvVideoCtrl() {
        return avVideoCtrl;
    }

    /** Camera and beauty settings of the video engine; accepted and without effect here. */
    public static class AvVideoCtrl {
        public void inputBeautyParam(float level) {
        }
    }
}
