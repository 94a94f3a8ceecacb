/*
 * A single-choice ListView that shows audio media entries through a MusicListAdapter. A list
 * handed to setData before any adapter exists is only stored. setupList builds the adapter around
 * a list and attaches it, and once an adapter exists each later setData rebuilds it around the new
 * list.
 */
package com.mellafen.android.ui.applicantforservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MusicListView extends ListView {
    List<TCAudioControl.MediaEntity> data = null;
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
        if (adapter != null) {
            setupList(LayoutInflater.from(getContext()), data);
            return;
        }
        this.data = data;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void init(Context context) {
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }


    public void setupList(LayoutInflater inflater, List<TCAudioControl.MediaEntity> list) {
        data = list;
        adapter = new MusicListAdapter(inflater, data);
        this.setAdapter(adapter);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public static class ViewHolder {
        TextView titleView;
        TextView durationView;
        ImageView selectedIcon;
    }

}
