// Stand-in for Tencent IM (old API) TIMFriendResult (com.tencent), written from the app's calls.
package com.tencent;

/** Outcome of adding one friend; status 0 means added. */
public class TIMFriendResult {
    private final String identifier;
    private final int status;

    TIMFriendResult(String identifier, int status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifer() {
        return identifier;
    }

    public int getStatus() {
        return status;
    }
}
