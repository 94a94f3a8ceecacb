// Stand-in for Tencent IM (old API) TIMImageElem (com.tencent), written from the app's calls.
package com.tencent;

/** An image part of a message: the local path of the picture. */
public class TIMImageElem extends TIMElem {
    private String path = "";

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
