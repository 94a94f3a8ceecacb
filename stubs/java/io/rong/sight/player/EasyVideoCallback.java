// Stand-in for Rong sight's EasyVideoCallback (io.rong.sight.player), written from the app's calls.
package io.rong.sight.player;

/** Told what the sight player does and which of its buttons was pressed. */
public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /** The sight-list button was pressed. */
    void onSightListRequest();

    /** The close button was pressed. */
    void onClose();
}
