/*
 * Collects a free-text demand and hands it back to the activity that started this one. The
 * demand_btn menu item checks the trimmed text and, if it is not empty, returns it as the "demand"
 * extra with result code 100 and closes. The home item just closes without setting a result.
 */
package com.mellafen.android.ui.personalcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;

public class EnterpriseDemandActivity extends BaseActivity{

    @ViewInject(R.id.enterprise_demand)
    private EditText enterpriseDemand;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_enterprise_demand;
    }

    @Override
    protected void initView() {
        init("需求录入", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.demand_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getCurrentFocus();
        switch (item.getItemId()) {
            case android.R.id.home:
                Util.hideInput(this);    //返回隐藏键盘
                finish();
                break;
            case R.id.demand_btn:
                Util.hideInput(this);    //隐藏键盘
                String demand = enterpriseDemand.getText().toString().trim();
                // Blank or whitespace-only input keeps the screen open with a prompt, so an empty
                // demand is never returned.
                if(TextUtils.isEmpty(demand)) {
                    showToastMsgLong("请填写您的需求");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("demand", demand);
                    // Result code 100, not RESULT_OK, carries the demand back.
                    setResult(100, intent);
                    finish();
                }
                break;
            default:
                // Other menu items are reported as handled and do nothing.
                return true;
        }
        return true;
    }
}
