// Stand-in for Tencent CallSDK's ILVCallListener (com.tencent.callsdk), written from the app's calls.
package com.tencent.callsdk;

/** Call life-cycle events. */
public interface ILVCallListener {
    void onCallEstablish(int callId);

    void onCallEnd(int callId, int endResult, String endInfo);

    void onException(int errCode, int module, String errMsg);
}
