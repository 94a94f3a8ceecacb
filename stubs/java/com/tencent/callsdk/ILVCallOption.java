// Stand-in for Tencent CallSDK's ILVCallOption (com.tencent.callsdk), written from the app's calls.
package com.tencent.callsdk;

/** Settings of a call being made or answered. No call is placed here, so they are not kept. */
public class ILVCallOption {
    public ILVCallOption(String hostId) {
    }

    public ILVCallOption callTips(String tips) {
        return this;
    }

    public ILVCallOption customParam(String param) {
        return this;
    }

    public ILVCallOption setOnlineCall(boolean onlineCall) {
        return this;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener listener) {
        return this;
    }

    public ILVCallOption setCallType(int callType) {
        return this;
    }
}
