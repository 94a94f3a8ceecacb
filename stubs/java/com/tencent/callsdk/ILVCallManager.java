// Stand-in for Tencent CallSDK's ILVCallManager (com.tencent.callsdk), written from the app's calls.
package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * Video calls. The call service is not available here: making or answering a call reports
 * onException to the call listeners, sending a message reports onError, and there is never a
 * call to end. Callbacks run on the main thread.
 */
public class ILVCallManager {
    private static final ILVCallManager INSTANCE = new ILVCallManager();
    private static final String NOT_AVAILABLE = "Video calls are not available here.";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ILVCallListener> listeners = new ArrayList<>();
    private int nextCallId = 1;
    private int cameraId;

    /** State of the current call. */
    public enum CallStatus {
        eCallIdle,
        eCallIncoming
    }

    public static ILVCallManager getInstance() {
        return INSTANCE;
    }

    public void addCallListener(ILVCallListener listener) {
        listeners.add(listener);
    }

    public void removeCallListener(ILVCallListener listener) {
        listeners.remove(listener);
    }

    public void initAvView(AVRootView view) {
    }

    public int makeCall(String toUserId, ILVCallOption option) {
        return failCall();
    }

    public int makeMutiCall(List<String> toUserIds, ILVCallOption option) {
        return failCall();
    }

    public void acceptCall(int callId, ILVCallOption option) {
        reportException();
    }

    /** There is never a call here, so this returns -1. */
    public int endCall(int callId) {
        return -1;
    }

    /** There is never a call here, so this returns -1. */
    public int rejectCall(int callId) {
        return -1;
    }

    public CallStatus getCallStatus() {
        return CallStatus.eCallIdle;
    }

    public void enableCamera(int cameraId, boolean enable) {
    }

    public int getCurCameraId() {
        return cameraId;
    }

    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    public void enableBeauty(float level) {
    }

    public void enableWhite(float level) {
    }

    public void sendC2CMessage(String toUserId, TIMMessage message, final ILiveCallBack<TIMMessage> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError("ILVCall", -1, NOT_AVAILABLE);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    private int failCall() {
        int callId = nextCallId++;
        reportException();
        return callId;
    }

    private void reportException() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVCallListener listener : new ArrayList<>(listeners)) {
                    listener.onException(-1, 0, NOT_AVAILABLE);
                }
            }
        });
    }
}
