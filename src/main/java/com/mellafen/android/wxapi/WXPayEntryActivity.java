/*
 * Receives WeChat Pay results: onCreate builds the api and passes the launching intent to
 * handleIntent, and onNewIntent reuses that api for later callbacks. Only a pay response with
 * ERR_OK shows a toast and posts WX_RECHARGE_SUCCESS on RongContext's event bus. Every request,
 * response and unhandled intent closes the screen.
 */
package com.mellafen.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mellafen.android.entity.EventMsg;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

/**
 * Screen WeChat opens with the result of a WeChat Pay request (recharge, VIP). A paid result is
 * posted as "WX_RECHARGE_SUCCESS"; any result closes this screen at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("微信支付结果:" + resp.getType() + "," + resp.errCode);
        // Both checks are needed: cancelled or failed payments and other response types post
        // nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            // Subscribers get only this event name, with no amount or order data.
            RongContext.getInstance().getEventBus().post(new EventMsg("WX_RECHARGE_SUCCESS"));
        }
        finish();
    }
}
