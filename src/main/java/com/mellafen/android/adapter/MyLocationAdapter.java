/*
 * Backs a list view of AMap PoiItem places. getView inflates or recycles a row and fills it from
 * the item's title and snippet. It shows the check mark only on the row whose position equals
 * selected. setData swaps the list and clears the mark, showSelect moves the mark, and both redraw
 * through notifyDataSetChanged.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.mellafen.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of nearby places (AMap POIs) under the map: name and address of each, with a mark on the
 * selected one.
 */
public class MyLocationAdapter extends BaseAdapter {
    private final Context context;
    private List<PoiItem> data;
    /**
     * -1 marks no row, since no position equals it.
     */
    private int selected = -1;

    public MyLocationAdapter(Context context, List<PoiItem> data) {
        this.context = context;
        this.data = data;
    }

    /** Replaces the places; no place is marked until showSelect is called. */
    public void setData(ArrayList<PoiItem> data) {
        this.data = data;
        selected = -1;
        notifyDataSetChanged();
    }

    /** Marks the place at position as the selected one. */
    public void showSelect(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view draws no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a row is inflated. It keeps its
        // holder in its tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_location_item, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.my_location_title);
            holder.address = convertView.findViewById(R.id.my_location_address);
            holder.check = convertView.findViewById(R.id.my_location_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem item = data.get(position);
        holder.title.setText(item.getTitle());
        holder.address.setText(item.getSnippet());
        // Both states are set on every bind because rows are reused. With selected 2, a recycled
        // row that showed position 2 and now shows 5 would otherwise keep its mark. INVISIBLE
        // keeps the mark's space, so the text layout stays the same.
        holder.check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView address;
        ImageView check;
    }
}
