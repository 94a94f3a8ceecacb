/*
 * A text span that, when tapped, opens CommonWebviewActivity with the type and url given to its
 * constructor, and draws without an underline.
 */
package com.mellafen.android.entity;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mellafen.android.ui.personalcenter.CommonWebviewActivity;

public class MyClickableSpan extends ClickableSpan {

    private String url;
    private int type;

    public MyClickableSpan(String url, int type) {
        this.url = url;
        this.type = type;
    }

    /**
     * Does not call super, so the link color the base ClickableSpan would apply is not set either;
     * only the underline is switched off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {

        /** 去掉下划线 */
        ds.setUnderlineText(false);

    }


    @Override
    public void onClick(@NonNull View view) {
        CommonWebviewActivity.startActivity(view.getContext(),type,url);


    }
}
