// Stand-in for Rong IMLib 2.x's IRongCallback (io.rong.imlib), written from the app's calls.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Callbacks of sending and downloading messages. */
public interface IRongCallback {
    /** Reports a send: first the stored message, then success or failure. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    /** Reports a media download of an image or sight message. */
    interface IDownloadMediaMessageCallback {
        void onSuccess(Message message);

        void onProgress(Message message, int progress);

        void onError(Message message, RongIMClient.ErrorCode errorCode);

        void onCanceled(Message message);
    }
}
