// Stand-in for Tencent LiteAV's ITXLivePlayListener (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.os.Bundle;

/** Player events (codes in {@link TXLiveConstants}) and network status. */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
