/*
 * Shows two order-receiving switches, one for video chat and one for offline orders, and keeps
 * them in step with the server. On start, initData fetches both flags with getusersetting and
 * draws them. A tap flips the local flag and its switch at once, then posts saveusersetting with
 * the new value; a rejected or failed save flips it back. The booleans isOnLine and isLine are the
 * shared state, and applySetting writes a flag together with its switch image and label.
 */
package com.mellafen.android.ui.personalcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrdersSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.setting_on_line_btn)
    private ImageView settingOnLineBtn;
    @ViewInject(R.id.setting_line_btn)
    private ImageView settingLineBtn;
    @ViewInject(R.id.video_tips_text)
    private TextView videoTipsText;
    @ViewInject(R.id.ordrt_tips_text)
    private TextView ordrtTipsText;

    /**
     * Mirrors the video-chat switch. It starts true and is overwritten once the server settings
     * arrive; onClick reads it after applySetting has flipped it, so it then holds the value to
     * save.
     */
    private boolean isOnLine = true;
    /**
     * Mirrors the offline-order switch, with the same default and the same flip-then-read use in
     * onClick.
     */
    private boolean isLine = true;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_setting;
    }

    @Override
    protected void initView() {
        init("接单设置", true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics; paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
       // The server values replace the true defaults only once the reply arrives; until then the
       // fields keep their defaults.
       getUserSetting();
    }

    @Override
    protected void initListener() {

        findView(R.id.setting_on_line_view).setOnClickListener(this);
        findView(R.id.setting_line_view).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever Util.isClickAllowed returns false.
        if (Util.isClickAllowed()){
            switch (v.getId()){
                case R.id.setting_line_view:
                    // Optimistic update: flip first, then save the flipped value. Example: isLine
                    // is true, so applySetting(..., false) sets isLine to false and
                    // saveUserSetting sends "false"; if the save fails, the callback applies
                    // !false = true and the switch returns to on.
                    applySetting("RECIEVE_OFFLINE", !isLine);
                    saveUserSetting("RECIEVE_OFFLINE", String.valueOf(isLine));
                    break;
                case R.id.setting_on_line_view:
                    // Same flip-then-save sequence for the video switch, keyed by RECIEVE_VIDEO.
                    applySetting("RECIEVE_VIDEO", !isOnLine);
                    saveUserSetting("RECIEVE_VIDEO", String.valueOf(isOnLine));
                    break;

            }

        }
    }

    /*获取用户设置*/
    private void getUserSetting(){
        // The Authorization header is derived from the same operate/item pairs sent in the body,
        // and LinkedHashMap keeps their insertion order for Util.encryptionString, so the map and
        // the body parameters must be changed together.
        Map<String,String> mapString = new LinkedHashMap<String,String>();
        mapString.put("operate","getusersetting");
        // The item value is sent as this literal string; the reply body is expected to carry both
        // RECIEVE_VIDEO and RECIEVE_OFFLINE.
        mapString.put("item","RECIEVE_VIDEO || RECIEVE_OFFLINE");
        RequestParams requestParams = new RequestParams("https://api.sample-service.example/1.0/index.php");
        requestParams.addHeader("Authorization",getHenderFile(Util.encryptionString(mapString), AppSPUtils.getUserToken(this),0));
        requestParams.addBodyParameter("operate","getusersetting");
        requestParams.addBodyParameter("item","RECIEVE_VIDEO || RECIEVE_OFFLINE");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject json = null;
                JSONObject jsonObject = null;
                try {
                    json = new JSONObject(result);
                    // On code 0 the body is itself a JSON string holding both flags; a missing key
                    // throws JSONException and ends in the data-error toast before either switch
                    // is redrawn.
                    if (json.getInt("code")==0){
                        jsonObject = new JSONObject(json.getString("body"));
                        isOnLine = jsonObject.getBoolean("RECIEVE_VIDEO");
                        isLine = jsonObject.getBoolean("RECIEVE_OFFLINE");
                        LogUtils.i("isOnLine "+isOnLine +" isLine " + isLine);

                        // The fields were already assigned above, so these calls only bring both
                        // switch images and labels in line with them.
                        applySetting("RECIEVE_VIDEO", isOnLine);
                        applySetting("RECIEVE_OFFLINE", isLine);

                    }else  if (json.getInt("code")==110){
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
                        cleanInformation();
                        finish();
                    }else  if (json.getInt("code")==109){
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
                        cleanInformation();
                        finish();
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HttpException details are logged; no failure of this fetch shows a message,
                // so the defaults remain visible.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode="+responseCode + " responseMsg="+ responseMsg + " errorResult="+ errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /*保存用户设置*/
    private void saveUserSetting(final String item,final String value){
        // Same header construction as getUserSetting, here over operate, item and value in that
        // order.
        Map<String,String> mapString = new LinkedHashMap<String,String>();
        mapString.put("operate","saveusersetting");
        mapString.put("item",item);
        mapString.put("value",value);
        RequestParams requestParams = new RequestParams("https://api.sample-service.example/1.0/index.php");
        requestParams.addHeader("Authorization",getHenderFile(Util.encryptionString(mapString), AppSPUtils.getUserToken(this),0));
        requestParams.addBodyParameter("operate","saveusersetting");
        requestParams.addBodyParameter("item",item);
        requestParams.addBodyParameter("value",value);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    // Any non-zero code counts as a rejected save: show its mapped message and
                    // undo the optimistic flip by applying the opposite of the value that was
                    // sent.
                    if (json.getInt("code")!=0){
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
                        applySetting(item, !Boolean.parseBoolean(value));
                    }
                } catch (JSONException e) {
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode="+responseCode + " responseMsg="+ responseMsg + " errorResult="+ errorResult);
                }
                // Every transport failure, HTTP or not, shows the save-failed toast and rolls the
                // switch back.
                showToastMsgLong("保存失败");
                applySetting(item, !Boolean.parseBoolean(value));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sets one flag and redraws its switch image and label. Only RECIEVE_OFFLINE selects the
     * offline switch; any other item string, not only RECIEVE_VIDEO, falls to the video branch.
     */
    private void applySetting(String item, boolean on){
        if ("RECIEVE_OFFLINE".equals(item)){
            isLine = on;
            settingLineBtn.setImageResource(on ? R.drawable.switch_image_checked : R.drawable.switch_image_check);
            ordrtTipsText.setText(on ? "线下订单(已开启)" : "线下订单(已关闭)");
        }else {
            isOnLine = on;
            settingOnLineBtn.setImageResource(on ? R.drawable.switch_image_checked : R.drawable.switch_image_check);
            videoTipsText.setText(on ? "视频聊天(已开启)" : "视频聊天(已关闭)");
        }
    }

}
