// Stand-in for Tencent iLive's ILiveLoginManager (com.tencent.ilivesdk.core), written from the app's calls.
package com.tencent.ilivesdk.core;

/** iLive login state. Nobody logs in to iLive here, so the user id is empty. */
public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    /** Told when the login is lost (e.g. kicked off by another device). Never happens here. */
    public interface UserStatusListener {
        void onForceOffline(int error, String message);
    }

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public String getMyUserId() {
        return "";
    }

    /** Nothing logs in here, so the login is never lost and the listener is never called. */
    public void setUserStatusListener(UserStatusListener listener) {
    }
}
