/*
 * Binds VideoSetEntity items into a two-column preview grid through BaseQuickAdapter, following
 * the same steps as VideoMoreAdapter with different spacing. Each cell gets margins from its
 * position and an image from the photo URL, else the stored bitmap, else a fallback drawable. Its
 * status icon is chosen from is_def and status. The delete icon reports clicks to the adapter's
 * item-child listener and is made visible only when canEdit is true.
 */
package com.mellafen.android.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.VideoSetEntity;
import com.mellafen.android.util.Util;

import java.util.List;

public class VideoPreviewAdapter extends BaseQuickAdapter<VideoSetEntity, BaseViewHolder> {
    private boolean canEdit;

    public VideoPreviewAdapter(int layoutResId, @Nullable List<VideoSetEntity> data, boolean canEdit) {
        super(layoutResId, data);
        this.canEdit = canEdit;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoSetEntity item) {

        FrameLayout frameLayout = helper.getView(R.id.frameLayout);
        ViewGroup.MarginLayoutParams margin = null;
        int position = helper.getAdapterPosition();//当position为偶数时,item不需要append在前面的布局之后,而换行,就是需要设置margin
        int leftMargin = 0;
        int rightMargin = 0;
        // Here the columns touch the outer edges: column 0 gets only a right margin of 3, and
        // column 1 only a left margin of 3. For example, position 2 gives column 0 with top 4,
        // since only positions 0 and 1 get top 10.
        int column = position % 2;
        if (column == 0) { //第0列
            leftMargin = 0;
            rightMargin = 3;
        } else if (column == 1) {//第1列
            leftMargin = 3;
            rightMargin = 0;
        }
        int topMargin = 4;
        if ((position == 0) || (position == 1)){
            topMargin = 10;
        }
        // The fixed values 26, 2 and 1.0f go to Util.getFrameLayoutParams with the margins, in
        // place of the 24, 2 and 1.2685714f used by VideoMoreAdapter.
        margin = Util.getFrameLayoutParams(frameLayout.getContext(), 26, 2, 1.0f, leftMargin, topMargin, rightMargin, 0, 0);
        frameLayout.setLayoutParams(margin);

        if (!TextUtils.isEmpty(item.getPhoto_url())) {
            Glide.with(mContext.getApplicationContext()).load(item.getPhoto_url()).into((ImageView) helper.getView(R.id.roundImg));
        } else {
            if (item.getBitmap() != null)
                helper.setImageBitmap(R.id.roundImg, item.getBitmap());
            else
                helper.setImageResource(R.id.roundImg, R.drawable.address_list_bg_image);
        }
        ((ImageView) helper.getView(R.id.ivStatus)).setImageDrawable(null);
        // When both flags are "1", the second call overwrites this one, so the verify icon shows.
        if ("1".equals(item.getIs_def())) {
            helper.setImageResource(R.id.ivStatus, R.drawable.video_status_top);
        }
        if ("1".equals(item.getStatus())) {
            helper.setImageResource(R.id.ivStatus, R.drawable.verify);
        }

        helper.addOnClickListener(R.id.ivDelete);
        if (canEdit)//编辑形式才有删除标签
            helper.setVisible(R.id.ivDelete, true);
    }

}
