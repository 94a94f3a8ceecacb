/*
 * Shows saved LitePalPositionSurface locations in rows that each hold a name, a city name and an
 * EasySwipeMenuLayout with update and delete buttons. Every tap goes to the single
 * OnItemClickLitener with a type code for the part that was pressed: 0 for the row, 1 for delete
 * and 2 for update. The row's swipe layout is reset on each bind and again after a delete or
 * update tap.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.mellafen.android.R;
import com.mellafen.android.entity.LitePalPositionSurface;

import java.util.List;

public class ModLocationAdapter extends RecyclerView.Adapter<ModLocationAdapter.ViewHolder> {
    private List<LitePalPositionSurface> mDataset;
    private OnItemClickLitener mOnItemClickLitener;

    public ModLocationAdapter(Context context, List<LitePalPositionSurface> dataSet) {
        mDataset = dataSet;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public ModLocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.modify_location_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ModLocationAdapter.ViewHolder holder, int position) {
        // All three click handlers capture this bind-time layout position, and it is the index
        // they report.
        final int pos = holder.getLayoutPosition();
        holder.show_name_location.setText(mDataset.get(pos).getShowname());
        holder.show_cityname.setText(mDataset.get(pos).getCityname());
        holder.location_view.setOnClickListener(view -> {
            mOnItemClickLitener.OnItemClick(view, pos,0);
        });
        // Runs on every bind because holders are recycled; without it, a reused row could keep the
        // swipe state of the item it showed before.
        holder.easySwipeMenuLayout.resetStatus();
        holder.delete_btn_location.setOnClickListener(view -> {
            // The listener is called first and the reset comes after, so the handler runs before
            // the menu state changes.
            mOnItemClickLitener.OnItemClick(view, pos,1);
            holder.easySwipeMenuLayout.resetStatus();
        });
        holder.update_btn_location.setOnClickListener(view -> {
            mOnItemClickLitener.OnItemClick(view, pos,2);
            holder.easySwipeMenuLayout.resetStatus();
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {       //自定义的ViewHolder，持有每个Item的的所有界面元素
        TextView show_name_location;
        TextView show_cityname;
        View location_view;
        TextView update_btn_location,delete_btn_location;
        EasySwipeMenuLayout easySwipeMenuLayout;
        ViewHolder(View itemView) {
            super(itemView);
            location_view = itemView.findViewById(R.id.location_view);
            easySwipeMenuLayout = (EasySwipeMenuLayout)itemView.findViewById(R.id.buju_location);
            show_name_location = itemView.findViewById(R.id.show_name_location);
            show_cityname = itemView.findViewById(R.id.show_cityname);
            update_btn_location = itemView.findViewById(R.id.update_btn_location);
            delete_btn_location = itemView.findViewById(R.id.delete_btn_location);
        }
    }
    public interface OnItemClickLitener {
        /**
         * position is the bind-time layout position; type tells which control was tapped.
         */
        void OnItemClick(View view, int position,int type);
    }
}
