package com.mellafen.android.ui.applicantforservice.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/** The main version's frame row, reporting the tapped frame's bitmap instead of its position. */
public class TCVideoEditerAdapter extends com.mellafen.android.ui.applyservice.editor.TCVideoEditerAdapter {

    /** Called with the tapped frame. */
    public interface OnItemClickListener {
        void onItemClick(View view, Bitmap bitmap);
    }

    public TCVideoEditerAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnItemIntClickListener((view, position) -> listener.onItemClick(view, getData().get(position)));
    }
}
