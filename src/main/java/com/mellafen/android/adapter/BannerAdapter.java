/*
 * Binds a list of banner cards, each a card view holding a cover image that Glide loads
 * centre-cropped from BannerEntity.getCover. Tapping a card forwards the holder's root view, the
 * bound position and the constant type 1 to OnItemClickLitener. Because getItemViewType returns
 * the position itself, every position is its own view type, so a holder is only rebound to the
 * same position.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellafen.android.R;
import com.mellafen.android.entity.BannerEntity;

import java.util.List;

/**
 *  Banner布局
 */
public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BannerEntity> list_data;
    private LayoutInflater inflater;
    /**
     * The card's click handler calls this without a null check, so it must be set before a card
     * can be tapped.
     */
    private BannerAdapter.OnItemClickLitener mOnItemClickLitener;
    private Context context;

    public BannerAdapter(List<BannerEntity> list_data, Context context) {
        this.list_data = list_data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnItemClickLitener(BannerAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_about_hair_head, parent, false);
        // Every view type gets the same layout and a gViewHolder, which onBindViewHolder relies on
        // when it casts.
        return new gViewHolder(view);
    }

    /**
     * 给RecyclerView.ViewHolder的一记得子布局里面控件赋值(例如：imageview，Textview)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final gViewHolder gholder = (gViewHolder) holder;
        gholder.itemAboutHeadView.setOnClickListener((view)-> {
                // The listener receives gholder.itemView rather than the clicked card view, and
                // the type argument is always 1 here.
                mOnItemClickLitener.OnItemClick(gholder.itemView, position , 1);
        });
        // No placeholder is set; default_head_image appears only if the load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.default_head_image);
        Glide.with(context.getApplicationContext())
                .load(list_data.get(position).getCover())
                .apply(options)
                .into(gholder.itemAboutHeadImage);
    }

    /**
     * RecyclerView.ViewHolder 的子类
     */
    class gViewHolder extends RecyclerView.ViewHolder {
        CardView itemAboutHeadView;
        ImageView itemAboutHeadImage;


        @SuppressLint("WrongViewCast")
        gViewHolder(View view) {
            super(view);
            itemAboutHeadView = view.findViewById(R.id.item_about_head_view);
            itemAboutHeadImage = view.findViewById(R.id.item_about_head_image);

        }
    }

    /**
     * RecyclerView的item的个数
     */
    @Override
    public int getItemCount() {
        return list_data.size();
    }

    /**
     * RecyclerView的item布局的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each item its own view type, so onCreateViewHolder runs for
        // each new position instead of reusing another position's holder.
        return position;
    }

    /**
     * RecyclerView.ViewHolder的item的监听器
     */
    public interface OnItemClickLitener {
        /**
         * The third argument carries a type code, and this adapter always passes 1.
         */
        void OnItemClick(View view, int position, int type);
    }
}
