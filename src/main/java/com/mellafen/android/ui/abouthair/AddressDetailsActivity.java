/*
 * Shows one place, passed in as a serialized BusinessListData under the "info" extra, and lets the
 * user either choose it or dial its phone number. initData fills every view from that object,
 * falling back to fixed text when rating or cost is empty, and shows only the first of the
 * semicolon-separated numbers. onClick then either hands the same object back to the caller with
 * result code 2002 or opens the dialer. The phone TextView also holds state: the dial action reads
 * the number back from it, so a place with no number has nothing to dial.
 */
package com.mellafen.android.ui.abouthair;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellafen.android.R;
import com.mellafen.android.entity.BusinessListData;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.RoundImageViewMain;
import com.mellafen.android.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;

import org.xutils.view.annotation.ViewInject;

public class AddressDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.address_details_image)
    private RoundImageViewMain addressDetailsImage;
    @ViewInject(R.id.address_details_name)
    private TextView addressDetailsName;
    @ViewInject(R.id.address_details_range)
    private TextView addressDetailsRange;
    @ViewInject(R.id.address_details_rating)
    private TextView addressDetailsRating;
    @ViewInject(R.id.address_details_cast)
    private TextView addressDetailsCast;
    @ViewInject(R.id.address_details_address)
    private TextView addressDetailsAddress;
    @ViewInject(R.id.address_details_phone)
    private TextView addressDetailsPhone;
    @ViewInject(R.id.top_snackbar)
    private CoordinatorLayout topSnackbar;
    @ViewInject(R.id.address_phone_null)
    private ImageView addressPhoneNull;

    /**
     * Set once in initData from the intent and returned unchanged when the user confirms.
     */
    private BusinessListData mBusinessListData;

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume here pair with the page end and pause in onPause, so each visible
        // period is reported once.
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
    protected int getContentViewId() {
        return R.layout.activity_address_details;
    }

    @Override
    protected void initView() {
        init("店铺详情",true);
        Util.showSnackbar(topSnackbar, "记得预定好场地，场地费自付哦");
    }

    @Override
    protected void initData() {
        // Requires the "info" extra: every later line reads this object without a null check.
        mBusinessListData = (BusinessListData) getIntent().getSerializableExtra("info");

        Glide.with(getApplicationContext()).load(mBusinessListData.getUrl()).into(addressDetailsImage);
        addressDetailsName.setText(mBusinessListData.getName());
        if (TextUtils.isEmpty(mBusinessListData.getRating())){
            addressDetailsRating.setText("评分：3.0");
        }else{
            addressDetailsRating.setText("评分：" + mBusinessListData.getRating());
        }
        if (TextUtils.isEmpty(mBusinessListData.getCost())){
            addressDetailsCast.setText("人均：-");
        }else{
            // The cost is parsed as a double and truncated, e.g. "85.7" shows as 85 after the yuan
            // sign.
            addressDetailsCast.setText("人均：￥" + (int) Double.parseDouble(mBusinessListData.getCost()));
        }
        addressDetailsAddress.setText(mBusinessListData.getAddress());
        // Distance from the stored current location to the place, as text with a "km" suffix.
        addressDetailsRange.setText(Util.getDistance(AppSPUtils.getLoc(this),mBusinessListData.getLocation()) + "km");
        if (!TextUtils.isEmpty(mBusinessListData.getTel())) {
            // For a value like "0571-111;0571-222", only "0571-111" is shown, and so only it can
            // be dialed.
            String[] tels = mBusinessListData.getTel().split(";");
            addressPhoneNull.setVisibility(View.GONE);
            addressDetailsPhone.setText(tels[0]);
        }else {
            addressPhoneNull.setVisibility(View.VISIBLE);
            addressDetailsPhone.setText("");
        }

    }

    @Override
    protected void initListener() {
        findView(R.id.address_btn_submit).setOnClickListener(this);
        findView(R.id.address_map_view).setOnClickListener(this);
        findView(R.id.address_phone_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped whenever Util.isClickAllowed() returns false.
        if (!Util.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.address_btn_submit: {
                // Result code 2002 is what AddressSearchActivity checks before passing this object
                // further back.
                setResult(2002,new Intent().putExtra("info",mBusinessListData));
                finish();
            }
            break;
            case R.id.address_map_view: {

            }
            break;
            case R.id.address_phone_view: {
                // The number is read back from the view, so an empty entry makes this tap do
                // nothing.
                if (!TextUtils.isEmpty(addressDetailsPhone.getText().toString().trim())) {
                    String phone = addressDetailsPhone.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

}
