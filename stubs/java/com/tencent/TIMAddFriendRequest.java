// Stand-in for Tencent IM (old API) TIMAddFriendRequest (com.tencent), written from the app's calls.
package com.tencent;

/** A request to add one user as a friend. */
public class TIMAddFriendRequest {
    String identifier;
    private String addrSource;
    private String addWording;
    private String remark;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setAddrSource(String addrSource) {
        this.addrSource = addrSource;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
