// Stand-in for Tencent CallSDK's ILVBCallMemberListener (com.tencent.callsdk), written from the app's calls.
package com.tencent.callsdk;

/** Camera and microphone changes of call members. */
public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean isOpen);

    void onMicEvent(String id, boolean isOpen);
}
