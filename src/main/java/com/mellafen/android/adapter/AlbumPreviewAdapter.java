/*
 * Binds a sectioned album preview by the same rules as AlbumMoreAdapter. Headers show their text,
 * and photos show their picture, a verified badge for status "1", and either a selection mark or a
 * delete button depending on the edit flag and canEdit. The edit flag is set through
 * setEditStatus, which does not refresh the list, while canEdit is fixed in the constructor.
 */
package com.mellafen.android.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.AlbumSectionEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AlbumPreviewAdapter extends BaseSectionQuickAdapter<AlbumSectionEntity, BaseViewHolder> {

    private boolean isEditStatus;//是否处于编辑状态
    private boolean canEdit;

    public AlbumPreviewAdapter(int layoutResId, int sectionHeadResId, List<AlbumSectionEntity> data,boolean canEdit) {
        super(layoutResId, sectionHeadResId, data);
        this.canEdit=canEdit;
    }

    /**
     * Only stores the flag; rows keep their old controls until the list is notified and rebound.
     */
    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AlbumSectionEntity item) {
        final RoundedImageView view = helper.getView(R.id.roundImg);
        // A null photo URL skips Glide and shows the default image.
        if (item.t.getPhoto_url() == null) {
            view.setImageResource(R.drawable.address_list_bg_image);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(item.t.getPhoto_url())
                    .placeholder(R.drawable.address_list_bg_image)
                    .error(R.drawable.address_list_bg_image).into(view);
        }

        // Any status other than exactly "1", including null, hides the badge.
        if(!"1".equals(item.t.getStatus())){
            helper.setVisible(R.id.ivVerify,false);
        }else{
            helper.setVisible(R.id.ivVerify,true);
        }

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
            // Outside edit mode, canEdit alone decides whether the delete button shows.
            if(canEdit){
                helper.setVisible(R.id.ivDelete, true);
            }else{
                helper.setVisible(R.id.ivDelete, false);
            }
        }
        // Both child clicks are registered on every bind, so the base adapter's child click
        // listener receives taps on either control.
        helper.addOnClickListener(R.id.ivSelect);
        helper.addOnClickListener(R.id.ivDelete);


    }

    @Override
    protected void convertHead(BaseViewHolder helper, final AlbumSectionEntity item) {

        helper.setText(R.id.tvHead, item.header);
    }

}
