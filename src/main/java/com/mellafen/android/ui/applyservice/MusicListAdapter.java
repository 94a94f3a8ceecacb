/*
 * A list adapter that shows each audio media entry as a row with its title and duration string,
 * plus a selected mark that is visible only when the entry's state is 1. It keeps a reference to
 * the list it was given rather than a copy, and it uses the item position as the id.
 */
package com.mellafen.android.ui.applyservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;

import java.util.List;

class MusicListAdapter extends BaseAdapter {
    List<TCAudioControl.MediaEntity> items = null;
    private LayoutInflater mInflater;
    private Context mContext;

    MusicListAdapter(LayoutInflater inflater, List<TCAudioControl.MediaEntity> list) {
        mInflater = inflater;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicListView.ViewHolder holder;
        // A new row is inflated once and its three views are cached in a ViewHolder stored in the
        // row's tag. Recycled rows read that tag back, so every row passed in must come from this
        // same layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.audio_ctrl_music_item, null);
            holder = new MusicListView.ViewHolder();


            holder.titleView = (TextView) convertView.findViewById(R.id.xml_music_item_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.xml_music_item_duration);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.music_item_selected);

            convertView.setTag(holder);
        } else {
            holder = (MusicListView.ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).title);
        holder.durationView.setText(items.get(position).durationStr);
        holder.selectedIcon.setVisibility(items.get(position).state == 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
