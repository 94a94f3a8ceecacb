// Stand-in for Tencent IM (old API) TIMElemType (com.tencent), written from the app's calls.
package com.tencent;

/** Kinds of message element. */
public enum TIMElemType {
    Text,
    Image,
    Sound,
    Custom,
    Face,
    Location,
    Video
}
