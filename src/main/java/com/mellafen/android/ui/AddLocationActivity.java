/*
 * Lets the user turn a manually entered position on or off. When it is on, the screen writes the
 * position into shared static fields on Util and sends it to the server. The checkbox only updates
 * a local flag, and nothing reaches Util until the button is pressed. Then the flag, location
 * string, city code and city name are stored, and uploadPosition posts the location. The server's
 * answer is shown in a toast, and the progress bar is hidden once the request ends.
 */
package com.mellafen.android.ui;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddLocationActivity extends BaseActivity {
    @ViewInject(R.id.editText1)
    private EditText editText1;
    @ViewInject(R.id.button)
    private Button button;
    @ViewInject(R.id.checkBox)
    private CheckBox checkBox;
    @ViewInject(R.id.editText2)
    private EditText editText2;
    @ViewInject(R.id.editText3)
    private EditText editText3;
    @ViewInject(R.id.editText4)
    private EditText editText4;
    /**
     * Holds the pending on/off choice; it is seeded from Util.ISFICTITIOUSPOSITION in initView and
     * only copied back when the button is pressed.
     */
    private boolean isCheckeds = false;

    @Override
    protected void initView() {
        init("设置位置", true);

        isCheckeds = Util.ISFICTITIOUSPOSITION;
        checkBox.setChecked(isCheckeds);

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> isCheckeds = isChecked);


        button.setOnClickListener(v -> {
            // The flag is committed first, so unchecking the box and pressing the button turns the
            // setting off without any network call.
            Util.ISFICTITIOUSPOSITION = isCheckeds;
            if (Util.ISFICTITIOUSPOSITION) {
                String longitude = editText1.getText().toString().trim();
                String latitude = editText2.getText().toString().trim();
                String cityCode = editText3.getText().toString().trim();
                String cityName = editText4.getText().toString().trim();

                // Longitude comes first, then latitude, joined by two pipe characters; for example
                // 121.5 and 31.2 give "121.5||31.2". The fields are not checked, so empty input
                // yields just "||".
                Util.LOCATION = longitude + "||" + latitude;

                Util.CITYCODE = cityCode;
                Util.CITYNAME = cityName;

                uploadPosition(Util.LOCATION);
            } else {
                showToastMsgLong("已关闭虚拟定位");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_location;
    }


    protected void uploadPosition(String position) {
        // The same operate and position pairs go into this map and into the body. The map passes
        // through Util.encryptionString to build the Authorization header, so the two sets of
        // pairs must stay in step.
        Map<String, String> showParameterList = new LinkedHashMap<>();
        showParameterList.put("operate", "usersetgps");
        showParameterList.put("position", position);

        RequestParams params = new RequestParams(Util.URL);
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(showParameterList), App.sharedPreferences.getString("userToken", ""), 0));

        params.addBodyParameter("operate", "usersetgps");
        params.addBodyParameter("position", position);

        showProgressBar("提交中...");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A code of zero means success; any other code is turned into a message by
                    // ErrorCodeHandle.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong("修改成功");
                    } else {
                        showToastMsgLong(ErrorCodeHandle.getInstance().init(json.getInt("code")));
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
                    Log.i("LJL", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the progress bar shown before the post, whichever of the other callbacks
                // ran.
                hideProgressBar();
            }
        });
    }

}
