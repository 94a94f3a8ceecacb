/*
 * Keeps one shared cache of friend profiles, filled lazily from the IM friendship service. On a
 * miss, getProfile returns null at once and starts an asynchronous look-up. When the answer
 * arrives, the profile is stored and the observers are notified, so a caller can ask again and
 * find it. The profile map and the set of asked ids share the instance lock.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Cache of friends' profiles. An unknown id is looked up once, or again after a failed look-up;
 * observers hear when a profile
 * arrives.
 */
public class FriendshipInfo extends Observable {

    private static final FriendshipInfo INSTANCE = new FriendshipInfo();

    private final Map<String, FriendProfile> profiles = new HashMap<>();
    /**
     * Holds ids with a look-up pending or answered. add returns false for an id already here,
     * which stops a second request for it.
     */
    private final Set<String> asked = new HashSet<>();

    private FriendshipInfo() {
    }

    public static FriendshipInfo getInstance() {
        return INSTANCE;
    }

    /** The cached profile, or null (and a look-up starts) when there is none yet. */
    public synchronized FriendProfile getProfile(final String identify) {
        FriendProfile profile = profiles.get(identify);
        if (profile == null && identify != null && asked.add(identify)) {
            TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(identify),
                    new TIMValueCallBack<List<TIMUserProfile>>() {
                        @Override
                        public void onError(int code, String desc) {
                            synchronized (FriendshipInfo.this) {
                                // Forgetting the id lets the next getProfile call request it
                                // again.
                                asked.remove(identify);
                            }
                        }

                        @Override
                        public void onSuccess(List<TIMUserProfile> result) {
                            if (result.isEmpty()) {
                                // An empty answer leaves the id in asked, so that id is never
                                // requested again.
                                return;
                            }
                            synchronized (FriendshipInfo.this) {
                                profiles.put(identify, new FriendProfile(identify, result.get(0)));
                            }
                            // Observable's notifyObservers does nothing unless setChanged is
                            // called first. Both calls run outside the lock.
                            setChanged();
                            notifyObservers();
                        }
                    });
        }
        return profile;
    }
}
