// Stand-in for Tencent IM (old API) TIMGroupCacheInfo (com.tencent), written from the app's calls.
package com.tencent;

/** Cached facts about a group. None arrives here. */
public class TIMGroupCacheInfo {
}
