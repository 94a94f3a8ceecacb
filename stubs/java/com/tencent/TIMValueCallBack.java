// Stand-in for Tencent IM (old API) TIMValueCallBack (com.tencent), written from the app's calls.
package com.tencent;

/** Result of an IM call that returns a value. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
