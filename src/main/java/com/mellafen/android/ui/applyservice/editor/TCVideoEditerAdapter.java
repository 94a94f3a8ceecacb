/*
 * Keeps the frames in a list that the adapter owns and exposes through getData(); add and
 * clearAllBitmap change that list and notify the RecyclerView. Each row is a 56 dp square
 * ImageView built in code, and a tap is passed on with the row's current adapter position.
 */
package com.mellafen.android.ui.applyservice.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of frames sampled from a video, one square thumbnail each; a tap reports the frame's
 * position.
 */
public class TCVideoEditerAdapter extends RecyclerView.Adapter<TCVideoEditerAdapter.ViewHolder> {
    private final Context context;
    private final List<Bitmap> data = new ArrayList<>();
    private OnItemIntClickListener onItemIntClickListener;

    public TCVideoEditerAdapter(Context context) {
        this.context = context;
    }

    /** Inserts a frame at position (or at the end, when frames before it were skipped). */
    public void add(int position, Bitmap bitmap) {
        // Clamped to the range 0 to size, so any position is accepted; e.g. position 7 with 4
        // frames inserts at 4, and a negative one inserts at 0.
        int index = Math.max(0, Math.min(position, data.size()));
        data.add(index, bitmap);
        notifyItemInserted(index);
    }

    public void clearAllBitmap() {
        data.clear();
        // Whole-set notification, since every row disappears at once.
        notifyDataSetChanged();
    }

    public List<Bitmap> getData() {
        // Returns the live list, not a copy; callers that change it must notify the adapter
        // themselves.
        return data;
    }

    public void setOnItemIntClickListener(OnItemIntClickListener onItemIntClickListener) {
        this.onItemIntClickListener = onItemIntClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.image.setImageBitmap(data.get(position));
        holder.image.setOnClickListener(v -> {
            // Reads the position at tap time rather than using the bound one, which can be stale
            // after inserts; NO_POSITION means the row is being removed or not yet laid out.
            int pos = holder.getAdapterPosition();
            if (onItemIntClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemIntClickListener.onItemIntClickListener(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Holds the thumbnail view. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
