// Stand-in for Tencent IM (old API) TIMFriendshipManager (com.tencent), written from the app's calls.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list and profiles. There is no IM server here: adding friends succeeds locally (one
 * result with status 0 per request), and profile look-ups report an error. Callbacks run on the
 * main thread.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void addFriend(List<TIMAddFriendRequest> requests, final TIMValueCallBack<List<TIMFriendResult>> callback) {
        final List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest request : requests) {
            results.add(new TIMFriendResult(request.identifier, 0));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(results);
            }
        });
    }

    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1, "User profiles are not available here.");
            }
        });
    }
}
