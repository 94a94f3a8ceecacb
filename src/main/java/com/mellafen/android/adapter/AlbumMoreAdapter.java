/*
 * Binds a sectioned photo album in which headers show their text. Each photo shows its picture and
 * a badge when its status is "1", plus either a selection mark in edit mode or a delete button
 * when canEdit was set at construction. setEditStatus only stores the flag, so the list must be
 * refreshed for the change to show. Taps on ivSelect and ivDelete are registered as child clicks
 * and reach the base adapter's child click listener.
 */
package com.mellafen.android.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.AlbumSectionEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AlbumMoreAdapter extends BaseSectionQuickAdapter<AlbumSectionEntity, BaseViewHolder> {
    private boolean isEditStatus;//是否处于编辑状态
    private boolean canEdit;


    public AlbumMoreAdapter(int layoutResId, int sectionHeadResId, List<AlbumSectionEntity> data,boolean canEdit) {
        super(layoutResId, sectionHeadResId, data);
        this.canEdit=canEdit;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, AlbumSectionEntity item) {
        final RoundedImageView view = helper.getView(R.id.roundImg);
        // A null URL shows the default image directly. Otherwise Glide loads through the
        // application context and uses that same image while loading and on failure.
        if (item.t.getPhoto_url() == null) {
            view.setImageResource(R.drawable.address_list_bg_image);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(item.t.getPhoto_url())
                    .placeholder(R.drawable.address_list_bg_image)
                    .error(R.drawable.address_list_bg_image).into(view);
        }

        helper.setVisible(R.id.ivVerify, "1".equals(item.t.getStatus()));

        // Edit mode always hides the delete button and shows the mark that matches the photo's
        // isSelect flag.
        if (isEditStatus) {
            helper.setVisible(R.id.ivDelete, false);
            helper.setVisible(R.id.ivSelect, true);
            if(item.t.isSelect()){
                helper.setImageResource(R.id.ivSelect, R.drawable.album_selected);
            }else{
                helper.setImageResource(R.id.ivSelect, R.drawable.album_select);
            }
        } else {
            helper.setVisible(R.id.ivSelect, false);
            // Outside edit mode, canEdit alone decides whether the delete button appears.
            if(canEdit){
                helper.setVisible(R.id.ivDelete, true);
            }else{
                helper.setVisible(R.id.ivDelete, false);
            }
        }
        helper.addOnClickListener(R.id.ivSelect);
        helper.addOnClickListener(R.id.ivDelete);


    }

    @Override
    protected void convertHead(BaseViewHolder helper, final AlbumSectionEntity item) {

        helper.setText(R.id.tvHead, item.header);
    }

}
