/*
 * Shows one page of up to eight gifts from a shared list, with curIndex choosing the page. Each
 * position maps to list index curIndex * 8 + position, and a selected gift gets a highlight
 * background.
 */
package com.mellafen.android.ui.imchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import io.rong.callkit.newface.GiftEntity;

import java.util.List;

/**
 * 礼物GridView的Adpater
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GiftEntity> mDatas;
	private int curIndex;
	/**
	 * Gifts per page; getCount, getItem and getItemId all depend on it.
	 */
	private int pageSize = 8;
	private Context mContext;

	public GridViewAdapter(Context context, List<GiftEntity> datas, int curIndex) {
		inflater = LayoutInflater.from(context);
		this.mDatas = datas;
		this.curIndex = curIndex;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Returns a full page while gifts remain past this page, otherwise the remainder. With 19
		// gifts, page 0 gives 8 and page 2 gives 19 - 16 = 3; with exactly 16 gifts, page 1 gives
		// 8.
		return mDatas.size() > (curIndex + 1) * pageSize ? pageSize : (mDatas
				.size() - curIndex * pageSize);
	}

	@Override
	public GiftEntity getItem(int position) {
		return mDatas.get(curIndex * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the gift's index in the whole list, not its position on the page.
		return curIndex * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gifts_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.gift_price);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.gift_icon_image);
			viewHolder.mv = (TextView) convertView.findViewById(R.id.gift_user);
			viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.gift_root_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GiftEntity gf = getItem(position);
		viewHolder.tv.setText(gf.getUnit_price());
		viewHolder.mv.setText(gf.getName());
		Glide.with(mContext).load(gf.getIcon_url()).into(viewHolder.iv);
		// The background is cleared when the gift is not selected, so a recycled cell does not
		// keep another gift's highlight.
		if(gf.isSelected()){
			viewHolder.item_layout.setBackgroundResource(R.drawable.gift_item_bg);
		}else{
			viewHolder.item_layout.setBackgroundResource(0);
		}
		return convertView;
	}

	/**
	 * Holds the price text, icon, name text and root layout of one cell.
	 */
	class ViewHolder {
		public TextView tv;
		public ImageView iv;
		public TextView mv;
		public LinearLayout item_layout;
	}

}
