// Stand-in for Tencent IM (old API) TIMElem (com.tencent), written from the app's calls.
package com.tencent;

/** One part of a message; the subclass says which kind. */
public abstract class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
