/*
 * Lists cities in swipeable rows with one listener, which gets a type code for the part that was
 * tapped: 0 for the row, 1 for delete and 2 for edit. Each bind closes the swipe menu, and delete
 * and edit taps close it again after the listener has been notified.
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
import com.mellafen.android.entity.CityListEntity;

import java.util.List;

//城市列表
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {
    private List<CityListEntity> mDataset;
    /**
     * Must be set before any tap, because all three click lambdas call it directly.
     */
    private CityListAdapter.OnItemClickLitener mOnItemClickLitener;

    //构造函数
    public CityListAdapter(Context context, List<CityListEntity> myDataset) {
        mDataset = myDataset;
    }

    public void setOnItemClickLitener(CityListAdapter.OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View location_view;//点击城市item
        EasySwipeMenuLayout easySwipeMenuLayout;//滑动item
        TextView delete_btn_city;//删除
        TextView update_btn_city;//编辑
        TextView city_name;//城市名称

        ViewHolder(View view) {
            super(view);
            location_view = view.findViewById(R.id.location_view);
            easySwipeMenuLayout = view.findViewById(R.id.buju_location);
            city_name = view.findViewById(R.id.city_name);
            update_btn_city = view.findViewById(R.id.update_btn_city);
            delete_btn_city = view.findViewById(R.id.delete_btn_city);
        }
    }

    @Override
    public CityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_location_item, parent, false);
        return new CityListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CityListAdapter.ViewHolder holder, int position) {
        // The layout position read at bind time is the index all three lambdas report.
        final int pos = holder.getLayoutPosition();
        holder.city_name.setText(mDataset.get(pos).getCityname());
        holder.location_view.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, pos, 0));
        // Closing the menu here stops a recycled holder from showing a row that was left swiped
        // open.
        holder.easySwipeMenuLayout.resetStatus();
        holder.delete_btn_city.setOnClickListener(v -> {
            mOnItemClickLitener.OnItemClick(v, pos, 1);
            // The listener runs first, then the menu closes, so the listener sees the row while
            // its menu is still open.
            holder.easySwipeMenuLayout.resetStatus();
        });
        holder.update_btn_city.setOnClickListener(v -> {
            mOnItemClickLitener.OnItemClick(v, pos, 2);
            holder.easySwipeMenuLayout.resetStatus();
        });
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * type is 0 for a row tap, 1 for delete and 2 for edit, matching the codes passed in
     * onBindViewHolder.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type);
    }
}
