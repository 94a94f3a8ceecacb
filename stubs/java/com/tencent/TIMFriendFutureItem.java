// Stand-in for Tencent IM (old API) TIMFriendFutureItem (com.tencent), written from the app's calls.
package com.tencent;

/** A pending friendship event (request or decision). None arrives here. */
public class TIMFriendFutureItem {
}
