/*
 * Binds ChoiceOfMUsic entries to rows that show a cover, title, singer and formatted duration,
 * with an edit button only for entries whose isShow flag is true. A tap on the row goes to the
 * OnItemIntClickListener and a tap on the edit button goes to the OnPaymentClickListener, both
 * with the index captured at bind time. The isShow flag also shifts the background image: a 60 px
 * left margin when the button shows, and 40 px when it is hidden.
 */
package com.mellafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.ChoiceOfMUsic;
import com.mellafen.android.util.Util;

import io.rong.callkit.newface.OnItemIntClickListener;

import java.util.List;

/**
 * 音乐选择
 */
public class ChoiceOfMusicAdapter extends RecyclerView.Adapter<ChoiceOfMusicAdapter.ViewHolder> {
    private List<ChoiceOfMUsic>  mDataset;
    private Context mContext;
    private OnItemIntClickListener mOnItemIntClickListener;
    /**
     * Listener for the edit button, despite its payment naming; it must be set before the button
     * is tapped.
     */
    private OnPaymentClickListener mOnPaymentClickListener;
    public ChoiceOfMusicAdapter(Context context, List<ChoiceOfMUsic> myDataset) {
        mDataset = myDataset;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemIntClickListener onItemIntClickListener) {
        mOnItemIntClickListener = onItemIntClickListener;
    }

    public void setOnPaymentClickListener(OnPaymentClickListener onPaymentClickListener){
        mOnPaymentClickListener = onPaymentClickListener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        View choiceMusicLayout;
        ImageView bgImage;                 //背景图片
        ImageView musicImage;               //音乐封面图片
        TextView musicName;                 //音乐标题
        TextView musicAbstract;             //音乐摘要
        TextView musicTime;                 //音乐时长
        LinearLayout musicSubmitBtn;        //音乐编辑按钮

        ViewHolder(View view) {
            super(view);
            choiceMusicLayout = view.findViewById(R.id.choice_music_layout);
            bgImage = view.findViewById(R.id.bg_image);
            musicImage = view.findViewById(R.id.music_image);
            musicName = view.findViewById(R.id.music_name);
            musicAbstract = view.findViewById(R.id.music_abstract);
            musicTime = view.findViewById(R.id.music_time);
            musicSubmitBtn = view.findViewById(R.id.music_submit_btn);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_of_music, parent, false);
        return new ViewHolder(view);
    }
    /**
     * Every call reinstalls both click listeners and resets the background margin, so recycled
     * holders carry nothing over. getSeconds must hold a numeric string, because Long.parseLong
     * throws NumberFormatException on anything else and the bind fails.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The layout position read here is captured by both click listeners and reported on tap.
        final int pos = holder.getLayoutPosition();
        //item点击事件
        holder.choiceMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemIntClickListener.onItemIntClickListener(v, pos);
            }
        });
        //音乐标题
        holder.musicName.setText(mDataset.get(pos).getName());
        //音乐摘要
        holder.musicAbstract.setText(mDataset.get(pos).getSinger());
        //音乐时长
        holder.musicTime.setText(Util.convertBetweenLen(Long.parseLong(mDataset.get(pos).getSeconds())));
        //音乐封面
        Glide.with(mContext.getApplicationContext()).load(mDataset.get(pos).getCover()).into(holder.musicImage);
        // The margin depends on the same flag as the edit button. For example, a shown button
        // gives a left margin of 60 px, and a hidden one gives 40 px.
        if(mDataset.get(pos).isShow()){
            //显示编辑按钮
            holder.musicSubmitBtn.setVisibility(View.VISIBLE);
            // The new params take their width and height from the current ones, but setMargins
            // then sets top, right and bottom to 0, so only the left margin carries meaning.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.bgImage.getLayoutParams());
            layoutParams.setMargins(60,0,0,0);
            holder.bgImage.setLayoutParams(layoutParams);
        }else{
            //隐藏编辑按钮
            holder.musicSubmitBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.bgImage.getLayoutParams());
            layoutParams.setMargins(40,0,0,0);
            holder.bgImage.setLayoutParams(layoutParams);
        }
        //编辑按钮事件
        holder.musicSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPaymentClickListener.onPaymentClickListener(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    //item支付点击类
    public interface OnPaymentClickListener{
        //item android 支付点击类
        void onPaymentClickListener(View view, int position);
    }
}
