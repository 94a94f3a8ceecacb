// Stand-in for Tencent IM (old API) TIMCustomElem (com.tencent), written from the app's calls.
package com.tencent;

/** An application-defined part of a message: raw bytes. */
public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
