/*
 * Keeps IncomeAdapter's group rendering but reports that no group has a footer.
 */
package com.mellafen.android.adapter;

import android.content.Context;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.mellafen.android.entity.GroupEntity;

import java.util.ArrayList;

public class NoFooterIncomeAdapter extends IncomeAdapter {

    public NoFooterIncomeAdapter(Context context, ArrayList<GroupEntity> mGroupEntities) {
        super(context,mGroupEntities);
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Since no group has a footer, the zero layout and the empty bind below only satisfy the
        // footer hooks inherited from IncomeAdapter.
        return false;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }
}
