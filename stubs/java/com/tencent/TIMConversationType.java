// Stand-in for Tencent IM (old API) TIMConversationType (com.tencent), written from the app's calls.
package com.tencent;

/** One-to-one or group conversation. */
public enum TIMConversationType {
    C2C,
    Group
}
