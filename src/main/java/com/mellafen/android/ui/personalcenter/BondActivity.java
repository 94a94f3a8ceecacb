/*
 * Shows the activity_bond layout under a fixed title through BaseActivity's init; it fetches no
 * data and registers no listeners.
 */
package com.mellafen.android.ui.personalcenter;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;

public class BondActivity extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_bond;
    }

    @Override
    protected void initView() {
        init("保证金", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
