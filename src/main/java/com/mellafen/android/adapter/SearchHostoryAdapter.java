/*
 * Shows each search history string in tvSearchId and registers ivDelete as a child-click view, so
 * BaseQuickAdapter reports delete taps with the row position.
 */
package com.mellafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;

import java.util.List;

public class SearchHostoryAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public SearchHostoryAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tvSearchId, item);
        helper.addOnClickListener(R.id.ivDelete);
    }
}
