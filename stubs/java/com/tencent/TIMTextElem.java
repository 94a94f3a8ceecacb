// Stand-in for Tencent IM (old API) TIMTextElem (com.tencent), written from the app's calls.
package com.tencent;

/** A text part of a message. */
public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
