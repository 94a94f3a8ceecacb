// Stand-in for Tencent IM (old API) TIMUserProfile (com.tencent), written from the app's calls.
package com.tencent;

/** A user's IM profile. Profiles come from the IM server, which is not here: all fields are empty. */
public class TIMUserProfile {
    public String getNickName() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }
}
