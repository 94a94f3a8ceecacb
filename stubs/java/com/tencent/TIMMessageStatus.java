// Stand-in for Tencent IM (old API) TIMMessageStatus (com.tencent), written from the app's calls.
package com.tencent;

/** State of a message. */
public enum TIMMessageStatus {
    SendSucc,
    SendFail,
    HasDeleted
}
