/*
 * A single-choice ListView that holds a list of TCAudioControl.MediaEntity items and shows them
 * through a MusicListAdapter built in setupList; getAdapter and getCount answer from the fields
 * set there.
 */
package com.mellafen.android.ui.applyservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MusicListView extends ListView {

    List<TCAudioControl.MediaEntity> mData = null;
    private BaseAdapter adapter;

    public MusicListView(Context context) {
        super(context);
        init(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setData(List<TCAudioControl.MediaEntity> data) {
        mData = data;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void init(Context context) {
        this.setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /**
     * Call this before getCount, which reads mData directly. By contrast, setData only swaps the
     * list reference and leaves the existing adapter on its old list.
     */
    public void setupList(LayoutInflater inflater, List<TCAudioControl.MediaEntity> data) {
        mData = data;
        adapter = new MusicListAdapter(inflater, data);
        MusicListView.this.setAdapter(adapter);
    }
    @Override
    public int getCount() {
        return mData.size();
    }
    public static class ViewHolder {
        TextView titleView;
        TextView durationView;
        ImageView selectedIcon;
    }
}
