/*
 * Runs two phone-and-SMS-code flows chosen by the intent's "type" extra: type 1 resets the
 * password, and any other type (2 by default) binds a phone number to a WeChat login. In both
 * flows "get code" calls getBasesms, which stores the server's tran_id in tranId. The "next"
 * button then sends that id either to resetPassword or to CommonNetworkUtils.userLogin. In the
 * bind flow, a USER_LOGIN event saves the token and user id, then chains uploadWxHeadPortrait,
 * which sets wxImageId, into commitWxData. Three validity flags, updated by text watchers, gate
 * the next button.
 */
package com.mellafen.android.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.mellafen.android.R;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.LoginEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.CountdownTimer1;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.closeActivity)
	private ImageView closeActivity;

	@ViewInject(R.id.nextBtn)
	private ImageView nextBtn;

	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;

	@ViewInject(R.id.etVcodePwd)
	private EditText etVcodePwd;

	@ViewInject(R.id.etPsw)
	private EditText etPsw;

	@ViewInject(R.id.llPwd)
	private LinearLayout llPwd;

	@ViewInject(R.id.tvGetVcode)
	private TextView tvGetVcode;

	@ViewInject(R.id.tips)
	private TextView tips;

	@ViewInject(R.id.title)
	private TextView title;

	/**
	 * Built in initView with a 60 second total and 1 second steps, and bound to tvGetVcode so the
	 * countdown shows on the "get code" text.
	 */
	private CountdownTimer1 mCountdownTimer;
	/**
	 * Stays empty until a basesms response succeeds; if next is tapped before that, an empty
	 * trans_id is sent.
	 */
	private String tranId = "";
	/**
	 * Each flag is written by its field's TextWatcher, and the next button becomes clickable only
	 * when all three are true.
	 */
	private boolean isPhoneCheck = false;
	private boolean isVCodeCheck = false;
	/**
	 * Forced true in initData for type 2, because that flow hides the password row and the user
	 * can never type into it.
	 */
	private boolean isPwdCheck = false;
	/**
	 * Only the value 1 selects the password reset in onClick; every other value takes the
	 * bind-and-login path.
	 */
	private int type;

	// 微信登陆数据
	private String openId;
	private String nickname;
	private String sex;
	private String path;
	private String wxImageId;

	@Override
	protected int getContentViewId() {
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a light status bar font with no alpha and leaves keyboard adjustment to the window.
		mImmersionBar = ImmersionBar.with(this)
				.statusBarDarkFont(false,0f)
				.keyboardEnable(false);
		mImmersionBar.init();
	}

	@Override
	protected void initView() {
		// Full width, content height, centred, so the screen sits like a dialog over whatever is
		// behind it.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);
		mCountdownTimer = new CountdownTimer1(60000, 1000, tvGetVcode);// 自定义倒计时类
		// Starts disabled; only the text watchers can enable it, once every required field passes.
		nextBtn.setClickable(false);
		toastHideByKeyBoardHW();
	}

	private void toastHideByKeyBoardHW(){
		//华为EMUI下密码显示异常设置
		if( Util.isEMUI() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)) {
			etPsw.setInputType(InputType.TYPE_CLASS_TEXT);
			etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		openId = intent.getStringExtra("openId");
		path = intent.getStringExtra("path");
		sex = intent.getStringExtra("sex");
		nickname = intent.getStringExtra("nickname");
		LogUtils.i("initData->openId:" + openId+",nickname:"+nickname+",sex:"+sex+",path:"+path);
		// A prefilled phone number counts as valid only at exactly 11 characters; a 10 character
		// value is shown but leaves isPhoneCheck false.
		if (!TextUtils.isEmpty(phone)){
			etPhoneNumber.setText(phone);
			if (phone.length() == 11){
				isPhoneCheck = true;
			}
		}
		// When the "type" extra is missing it defaults to 2, which shows the tips text and titles
		// the screen as phone binding.
		type = intent.getIntExtra("type",2);
		if (type == 2){
			tips.setVisibility(View.VISIBLE);
			llPwd.setVisibility(View.GONE);
			title.setText("绑定手机号");
			isPwdCheck = true;
		}
	}

	@Override
	protected void initListener() {
		tvGetVcode.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		closeActivity.setOnClickListener(this);

		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Only the length is checked, not the characters, so any 11 characters pass.
				if (str.length() == 11) {
					isPhoneCheck = true;
					// Enabling needs the other two flags, but disabling happens on any single
					// invalid field. Example: after all three pass, deleting one code digit greys
					// the button at once.
					if (isVCodeCheck && isPwdCheck) {
						nextBtn.setImageResource(R.drawable.next_check);
						nextBtn.setClickable(true);
					}
				} else {
					nextBtn.setImageResource(R.drawable.next_uncheck);
					nextBtn.setClickable(false);
					isPhoneCheck = false;
				}
			}
		});
		etVcodePwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// The code must be exactly 6 characters; 5 or 7 disables next.
				if (str.length() == 6) {
					isVCodeCheck = true;
					if (isPhoneCheck && isPwdCheck) {
						nextBtn.setImageResource(R.drawable.next_check);
						nextBtn.setClickable(true);
					}
				} else {
					isVCodeCheck = false;
					nextBtn.setImageResource(R.drawable.next_uncheck);
					nextBtn.setClickable(false);
				}
			}
		});
		etPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Length is counted on the raw text, spaces included: 6 to 18 inclusive, so
				// "12345" fails and "123456" passes.
				if (str.length() >= 6 && str.length() <= 18) {
					isPwdCheck = true;
					if (isPhoneCheck && isVCodeCheck) {
						nextBtn.setImageResource(R.drawable.next_check);
						nextBtn.setClickable(true);
					}
				} else {
					isPwdCheck = false;
					nextBtn.setImageResource(R.drawable.next_uncheck);
					nextBtn.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvGetVcode:
				getVCode();
				break;
			case R.id.nextBtn:
				// The bind path logs in with the mode string "3", the phone, the SMS code, an
				// empty fourth argument, tranId and openId. The login result is handled in
				// onEventMainThread when a USER_LOGIN event arrives.
				if (type == 1){
					resetPassword();
				}else {
					CommonNetworkUtils.getInstance().userLogin(this,"3",etPhoneNumber.getText().toString().trim(),
							etVcodePwd.getText().toString().trim(),"",tranId,openId);
				}
				break;
			case R.id.closeActivity:
				this.finish();
				break;
		}

	}

	// 提交微信资料
	private void commitWxData(){
		// The map and the request parameters carry the same keys and values in the same order. The
		// map only feeds the Authorization header through Util.encryptionString.
		showProgressBar("正在提交...");
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("operate", "userupdate");
		paramMap.put("password", "");
		paramMap.put("nickname", nickname);
		paramMap.put("sex", sex);
		paramMap.put("headportrait", wxImageId);
		RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
		// Uses the token that setLoginResult stored just before the upload chain began, with
		// header mode 0.
		params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramMap), AppSPUtils.getUserToken(this), 0));
		params.addParameter("operate", "userupdate");
		params.addParameter("password", "");
		params.addParameter("nickname", nickname);
		params.addParameter("sex", sex);
		params.addParameter("headportrait", wxImageId);

		Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.i("提交微信信息:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 0 runs userInit and closes the screen; any other code is turned into a
					// long toast by ErrorCodeHandle.
					if (jsonObject.getInt("code") == 0) {
						CommonNetworkUtils.getInstance().userInit(ForgetPwdActivity.this);
						ForgetPwdActivity.this.finish();
					} else {
						showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				showToastMsgLong("提交失败，请稍后重试");
			}

			@Override
			public void onFinished() {
				hideProgressBar();
			}
		};
		x.http().post(params, callback);
	}

	/**
	 * Sends the image at the intent's path as the multipart field "upfile" with the stored account
	 * id. The header is built with an empty token and mode 1, unlike the other requests.
	 */
	public void uploadWxHeadPortrait() {
		File fileImage = new File(path);
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("operate", "useruploadbyid");
		paramMap.put("account_id", AppSPUtils.getUserId(this));

		RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
		params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramMap),"", 1));
		params.addBodyParameter("operate", "useruploadbyid");
		params.addBodyParameter("account_id", AppSPUtils.getUserId(this));
		params.setMultipart(true);
		params.addBodyParameter("upfile", fileImage);
		showProgressBar("上传中...");
		Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

			@Override
			@SuppressLint("CommitPrefEdits")
			public void onSuccess(String result) {
				LogUtils.i("微信头像上传图片==>" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On code 0, body is a JSON string parsed a second time for "id". The profile
					// commit starts only after that, so wxImageId is always set before
					// commitWxData reads it.
					if (jsonObject.getInt("code") == 0) {
						JSONObject jsonObjectBody = new JSONObject(jsonObject.getString("body"));
						wxImageId = jsonObjectBody.getString("id");

						commitWxData();
					} else if (jsonObject.getInt("code") == 110) {
						showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
						cleanInformation();
						finish();
					} else if (jsonObject.getInt("code") == 109) {
						showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
						cleanInformation();
						finish();
					} else {
						showToastMsgShort(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable ex, boolean arg1) {
				showToastMsgLong("上传失败，请稍后重试");
				// Only HTTP errors log their status, message and response text; other failures get
				// only the toast.
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Log.i("NewFace", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
				}
			}

			@Override
			public void onFinished() {
				hideProgressBar();
			}
		};

		x.http().post(params, callback);
	}

	/**
	 * 获取验证码
	 */
	private void getVCode() {
		String phone = etPhoneNumber.getText().toString();
		// The network check comes before phone validation, so with no network the phone is never
		// checked.
		if (!Util.isNetworkAvailable(this)) {
			showToastMsgLong("没有网络");
			return;
		}
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			showToastMsgShort("请检查手机号填写是否正确");
		} else {
			// The button is disabled and the countdown started before the request goes out, which
			// blocks repeat taps while it is in flight.
			tvGetVcode.setClickable(false);
			mCountdownTimer.start();
			getBasesms();
		}
	}

	private void resetPassword() {
		String verify = etVcodePwd.getText().toString().trim();//验证码
		String account = etPhoneNumber.getText().toString().trim();//手机号登录时就是手机号
		String password = etPsw.getText().toString().trim();//密码
		showProgressBar("正在重置...");
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("operate", "forgetpwd");
		paramMap.put("trans_id", tranId);
		paramMap.put("verify", verify);
		paramMap.put("account", account);
		// The password is hashed with Util.md5 in both the header map and the parameters, so the
		// plain text is not sent.
		paramMap.put("password", Util.md5(password));
		RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
		params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramMap),"", 0));
		params.addParameter("operate", "forgetpwd");
		params.addParameter("trans_id", tranId);
		params.addParameter("verify", verify);
		params.addParameter("account", account);
		params.addParameter("password",Util.md5(password));
		Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.i("密码重置:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success it opens LoginActivity and closes this screen, so back does not
					// return to the reset form.
					if (jsonObject.getInt("code") == 0) {
						showToastMsgLong("修改成功");
						openActivity(LoginActivity.class);
						finish();
					} else {
						showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				showToastMsgLong("重置失败，请稍后重试");
			}
			@Override
			public void onFinished() {
				hideProgressBar();
			}
		};
		x.http().post(params, callback);
	}

	/**
	 * Entry for the phone-based flows; the caller's type decides whether this screen resets or
	 * binds.
	 */
	public static void startActivity(Activity activity, String phone, int type) {
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Entry for the WeChat bind flow, carrying openId and the profile fields that initData reads
	 * back.
	 */
	public static void startActivity(Activity activity,int type, String openId,String nickname, String sex,String path) {
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("openId",openId);
		intent.putExtra("nickname", nickname);
		intent.putExtra("sex",sex);
		intent.putExtra("path",path);
		LogUtils.i("startActivity->openId:" + openId+",nickname:"+nickname+",sex:"+sex+",path:"+path);
		activity.startActivity(intent);
	}

	private void getBasesms() {
		String phone = etPhoneNumber.getText().toString();
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("operate", "basesms");
		paramMap.put("phone", phone);
		// type 1 sends "101" and any other type sends "100", in both the header map and the body.
		paramMap.put("type",  type == 1?"101":"100");
		RequestParams params = new RequestParams("https://api.service.example/1.0/index.php");
		params.addHeader("Authorization", getHenderFile(Util.encryptionString(paramMap),"", 0));
		params.addBodyParameter("operate", "basesms");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", type == 1?"101":"100");
		// The request is sent as GET, and its callbacks write tranId, which resetPassword and
		// userLogin later read.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.i("登陆获取验证码:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 0) {
						JSONObject data = new JSONObject(jsonObject.getString("body"));
						tranId = data.getString("tran_id");
						showToastMsgLong("验证码已发送，请注意查看");
					} else if (jsonObject.getInt("code") == 102) {
						// Code 102 calls Util.registerEquipment before asking the user to retry.
						Util.registerEquipment(ForgetPwdActivity.this);
						showToastMsgLong("数据异常，请稍后重试");
					} else {
						showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObject.getInt("code")));
					}
				} catch (JSONException e) {
					showToastMsgLong("数据异常");
				}

			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				showToastMsgLong("验证码获取失败，请稍后重试");
			}
			// Left empty because getBasesms shows no progress bar to hide.
			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean useEventBus() {
		return true;
	}

	@Override
	public void onEventMainThread(EventMsg event) {
		// Only a USER_LOGIN event whose object is a non-null LoginEntity is acted on; other events
		// are ignored.
		if ("USER_LOGIN".equals(event.getMsg())) {
			final LoginEntity data = (LoginEntity) event.getObj();
			if (data != null) {
				setLoginResult(data);
			}
		}
	}

	private void setLoginResult(LoginEntity data) {
		// The phone is registered with MobclickAgent, then the token, account id and a false
		// frozen flag are saved before any request that reads them.
		MobclickAgent.onProfileSignIn(etPhoneNumber.getText().toString().trim());
		String userToken = data.getUser_token();
		AppSPUtils.put(this, "USER_TOKEN", userToken);
		AppSPUtils.put(this, "USER_ID", data.getAccount_id());
		AppSPUtils.put(this, "forzen_user_account", false);
		// If the server reports the profile as incomplete, the avatar upload starts the
		// upload-then-commit chain; otherwise userInit runs and the screen closes at once.
		if (!data.getIs_info_integrated()) {
			uploadWxHeadPortrait();
		}else {
			CommonNetworkUtils.getInstance().userInit(ForgetPwdActivity.this);
			this.finish();

		}
	}
}
