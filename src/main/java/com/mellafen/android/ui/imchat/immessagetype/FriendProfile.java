package com.mellafen.android.ui.imchat.immessagetype;

import android.text.TextUtils;

import com.tencent.TIMUserProfile;

/** A friend's IM profile: name (the id when there is no nickname) and avatar. */
public class FriendProfile {

    private final String identify;
    private final TIMUserProfile profile;

    public FriendProfile(String identify, TIMUserProfile profile) {
        this.identify = identify;
        this.profile = profile;
    }

    public String getName() {
        return TextUtils.isEmpty(profile.getNickName()) ? identify : profile.getNickName();
    }

    public String getAvatarUrl() {
        return profile.getFaceUrl();
    }
}
