// Stand-in for Tencent iLive's ILiveCallBack (com.tencent.ilivesdk), written from the app's calls.
package com.tencent.ilivesdk;

/** Result of an iLive call. */
public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
