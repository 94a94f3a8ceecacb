/*
 * Lets the user set up a one-to-one video chat order. The user picks the wanted partner sex from a
 * radio group, may pick a wanted city from a two-wheel picker, and may flip an anonymous switch,
 * which is blocked when the stored VIP status is "0". Confirming needs the video permissions
 * checked in onStart. It then gets a position, either a fresh location fix or a stored virtual
 * one, and posts the order through CommonNetworkUtils; onEventMainThread reacts to the resulting
 * event by opening the waiting screen with the order number. City data is parsed lazily from a
 * bundled plist on a worker thread into mCityList, which the picker reads, while two horizontal
 * head-image rows are filled from the server only when it says they should be shown, and the
 * toolbar refresh item reloads both.
 */
package com.mellafen.android.ui.abouthair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.util.ConvertUtils;
import cn.qqtheme.framework.widget.WheelView;

import com.amap.api.location.AMapLocation;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.adapter.HeadImageAdapter;
import com.mellafen.android.entity.CityBean;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.HeadImageEntity;
import com.mellafen.android.entity.VideoCallAddressEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.personalcenter.InformationDetailsActivity;
import com.mellafen.android.ui.vip.VipActivity;
import com.mellafen.android.util.CommonDialogUtils;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.MapLocationManager;
import com.mellafen.android.util.RxPermissionUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.ErrorCodeHandle;
import com.umeng.analytics.MobclickAgent;

import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频通话下单页面
 */
@SuppressLint("Registered")
public class VideoCallDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.imageview2)
    private ImageView imageview2;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    /**
     * Adapter for the first head-image row; the refresh code rewrites mHeadImageList in place and
     * then notifies this adapter instead of handing it a new list.
     */
    private HeadImageAdapter mHeadImageAdapter;
    @ViewInject(R.id.recycler_view2)
    private RecyclerView recyclerView2;
    private HeadImageAdapter mHeadImageAdapter2;
    /**
     * City picker dialog currently on screen, or null; the picker's cancel and submit handlers
     * dismiss it through this field and then reset it.
     */
    private Dialog dialog;
    /**
     * Name of the city chosen in the picker; when it is empty or "不限地区", onlineOrder sends an
     * empty want_city.
     */
    private String mAddress = "";
    /**
     * Code of the chosen picker entry, sent with mAddress inside want_city.
     */
    private String mCityCode = "";
    @ViewInject(R.id.video_call_show_address)
    private TextView videoCallShowAddress;
    /**
     * Position sent with the order: "0||" followed by a location string; initLocation writes that
     * string as longitude||latitude. It stays empty if nothing was stored and no fix has been
     * taken yet.
     */
    private String mPosition = "";
    @ViewInject(R.id.video_call_age_layout)
    private RadioGroup videoCallSgeLayout;
    /**
     * Province entries parsed from city.plist. getAddress appends to it on a worker thread, the
     * picker reads it on the UI thread, and onDestroy empties and nulls it.
     */
    private List<VideoCallAddressEntity> mCityList = new ArrayList<>();
    private List<HeadImageEntity> mHeadImageList = new ArrayList<>();
    private boolean whetherAnonymous = false; // 是否匿名
    private List<HeadImageEntity> mHeadImageList2 = new ArrayList<>();
    /**
     * Set by the permission checks in onStart; while it is false, the confirm button only shows a
     * toast.
     */
    private boolean hasPermissions = false;
    /**
     * Shown or hidden together with tigsView according to the server's waiter_head_image flag.
     */
    @ViewInject(R.id.layout_content)
    private View layoutContent;
    @ViewInject(R.id.tigs_view)
    private TextView tigsView;

    @Override
    public boolean useEventBus() {
        // Returning true opts this screen into the event bus that delivers onEventMainThread,
        // which the order flow depends on.
        return true;
    }

    @Override
    public void onResume() {
        // Pairs with onPause: the analytics page and session started here are ended there, keyed
        // by the simple class name.
        super.onResume();
        //友盟 onResume 页面开始统计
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
        return R.layout.activity_video_call_details;
    }

    @Override
    protected void initView() {
        init("", true, 0);
        mImmersionBar.statusBarDarkFont(true).init();
        // Checking the first sex option here means a checked button exists when onlineOrder reads
        // the group.
        RadioButton radioButton = (RadioButton) videoCallSgeLayout.getChildAt(0);
        radioButton.setChecked(true);
        // Seeds mPosition from the stored location so it has a value before any fix; initLocation
        // replaces it before each order.
        if (!TextUtils.isEmpty(AppSPUtils.getLoc(this))) {
            this.mPosition = "0||" + AppSPUtils.getLoc(this);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mHeadImageAdapter = new HeadImageAdapter(this, mHeadImageList, 0);
        recyclerView.setAdapter(mHeadImageAdapter);
        // Tapping a head opens that account's details screen, passing "1" and -1 along with the
        // account id.
        mHeadImageAdapter.setOnItemClickLitener((view, position) -> InformationDetailsActivity.openActivity(this, "1", mHeadImageList.get(position).getAccount_id(), -1));
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView2.setLayoutManager(mLayoutManager2);
        mHeadImageAdapter2 = new HeadImageAdapter(this, mHeadImageList2, 1);
        recyclerView2.setAdapter(mHeadImageAdapter2);
        // The second row mirrors the first but reads its account id from mHeadImageList2.
        mHeadImageAdapter2.setOnItemClickLitener((view, position) -> InformationDetailsActivity.openActivity(this, "1", mHeadImageList2.get(position).getAccount_id(), -1));
        // Asks the server whether the head rows should appear; only a positive answer loads them.
        waiterHeadImage();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        findView(R.id.video_call_type).setOnClickListener(this); //一对一视频聊天
        findView(R.id.video_call_address).setOnClickListener(this); //选择城市
        findView(R.id.btn_typedetails_layout).setOnClickListener(this); //确定
        findView(R.id.whether_anonymous).setOnClickListener(this); //匿名
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when Util.isClickAllowed() returns true.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.video_call_address://选择城市
                    // The progress bar is shown before either branch; dialogSelectCallInit hides
                    // it, either at once or after getAddress finishes parsing.
                    showProgressBar("加载中...");
                    // An empty list means the plist has not been parsed yet or parsing produced
                    // nothing, so parsing runs again.
                    if (mCityList.size() == 0) {
                        getAddress();
                    } else {
                        dialogSelectCallInit();
                    }
                    break;
                case R.id.btn_typedetails_layout://下单
                    // The order is not sent here: initLocation first settles mPosition and then
                    // calls onlineOrder.
                    if (hasPermissions) {
                        initLocation();
                    } else {
                        showToastMsgShort("请打开权限");
                    }
                    break;
                case R.id.whether_anonymous://匿名
                    // VIP status "0" blocks the switch and offers the VIP page instead; any other
                    // value, including null, toggles it.
                    if ("0".equals(AppSPUtils.getVipStatus(this))) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("您还不是VIP，只有VIP才能使用匿名发单,您确定要开通吗？")
                                .setPositiveButton("去开通", (dialog1, which) -> {
                                    VipActivity.openActivity(this);
                                    dialog1.dismiss();
                                }).setNegativeButton("取消", null)
                                .create();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    } else {
                        // The icon follows the flag: switch_image_checked means anonymous, which
                        // onlineOrder and onEventMainThread send as "1".
                        if (whetherAnonymous) {
                            whetherAnonymous = false;
                            ((ImageView) v).setImageResource(R.drawable.switch_image_check);
                        } else {
                            whetherAnonymous = true;
                            ((ImageView) v).setImageResource(R.drawable.switch_image_checked);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_details_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives the official_service item a refresh icon; onOptionsItemSelected treats that item
        // as a reload of both head rows.
        MenuItem refreshImage = menu.findItem(R.id.official_service);
        refreshImage.setIcon(R.mipmap.refresh_black_image);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the soft keyboard before closing; any item other than home and refresh also
        // closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                Util.hideInput(this);
                finish();
                break;
            case R.id.official_service://刷新
                // Each call shows its own progress bar and replaces one row's list.
                randomWaiterHeadImage();
                randomWaiterHeadImage2();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    private void showDialog() {
        // Places the order only from the positive button; the neutral button just closes the
        // dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("视频通话将扣除1500钻")
                .setPositiveButton("确定", (dialog, which) -> onlineOrder())
                .setNeutralButton("取消", null)
                .create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
    }

    private void onlineOrder() {
        // Service type, player count and description are fixed values for the one-to-one video
        // chat.
        String typeId = "1";
        String players = "1";
        // The sex value is the checked button's tag, trimmed, so every button in the group needs a
        // tag.
        RadioButton radioButtonRd = findViewById(videoCallSgeLayout.getCheckedRadioButtonId());
        String sexStr = radioButtonRd.getTag().toString().trim();
        String desc = "一对一视频聊天";
        String anonymous = whetherAnonymous ? "1" : "0";
        String position = this.mPosition;
        String want_city = "";
        String invite_server = "";
        // For example, mCityCode "abc" and mAddress "Foo" give want_city "1||abc||Foo"; an empty
        // address or "不限地区" leaves want_city empty.
        if (!TextUtils.isEmpty(mAddress) && !mAddress.equals("不限地区")) {
            want_city = "1||" + mCityCode + "||" + mAddress;
        }
        // LinkedHashMap keeps the form fields in insertion order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "appointmentonline");
        map.put("typeid", typeId); // 服务类型ID
        map.put("players", players); //玩家人数
        map.put("sex", sexStr); //玩家性别
        map.put("desc", desc); //服务说明
        map.put("anonymous", anonymous); //是否匿名
        map.put("position", position); //经纬度
        map.put("want_city", want_city); //期望城市
        map.put("invite_server", invite_server); //期望员工
        // Sent under the "ONLINE_ORDER" tag; onEventMainThread acts on an event whose message is
        // that same string and whose object is the order number.
        CommonNetworkUtils.getInstance().getNetworkData("ONLINE_ORDER", this, map, 1, 0);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so permissions are checked again each time the screen comes back to
        // the front.
        super.onStart();
        //先判断权限
        if (Util.checkVivoOppoPermission()) {
            // On this branch the camera permission is only checked, never requested; without it
            // the screen closes. The other branch requests the video permission set.
            boolean hasP = RxPermissionUtils.isHasCameraPermission();
            LogUtils.i("hasP:" + hasP);
            if (hasP) {
                hasPermissions = true;
            } else {
                finish();
            }
        } else {
            checkPermission();
        }
    }


    private void checkPermission() {
        // Each callback sets hasPermissions; a denial also shows the denied-permission dialog on
        // BaseActivity.activity.
        RxPermissionUtils.checkPermissionRequest(this, new RxPermissionUtils.ApplyPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                hasPermissions = true;
            }

            @Override
            public void onPermissionsDenied() {
                hasPermissions = false;
                CommonDialogUtils.getInstance().showDeniedPermissionDialog(BaseActivity.activity);
            }
        }, RxPermissionUtils.permissionVideo);
    }

    private void initLocation() {
        // When canChangeLoc is false, a fresh fix is taken and saved before ordering; otherwise
        // the stored virtual location is used at once. Both paths end in onlineOrder.
        if (!AppSPUtils.canChangeLoc(this)) {
            MapLocationManager.getInstance().startLocation(this, new MapLocationManager.MapLocationListener() {
                @Override
                public void locationSuccess(AMapLocation _aMapLocation) {
                    // Six decimals: longitude 121.5 and latitude 31.2 become
                    // "121.500000||31.200000", so mPosition becomes "0||121.500000||31.200000".
                    DecimalFormat df = new DecimalFormat("0.000000");
                    String position = df.format(_aMapLocation.getLongitude()) + "||" + df.format(_aMapLocation.getLatitude());
                    // The fix is saved as LOCATION and CITY_NAME, and its city code goes into the
                    // static Util.CITYCODE for other code to read.
                    AppSPUtils.put(VideoCallDetailsActivity.this, "LOCATION", position);
                    AppSPUtils.put(VideoCallDetailsActivity.this, "CITY_NAME", _aMapLocation.getCity());
                    Util.CITYCODE = _aMapLocation.getCityCode();
                    mPosition = "0||" + position;
                    onlineOrder();
                }

                @Override
                public void locationError() {

                }
            });
        } else {
            mPosition = "0||" + AppSPUtils.getVirtualLoc(this);
            onlineOrder();
        }
    }

    private synchronized void getAddress() {
        // Parses assets/city.plist off the UI thread into province entries, then opens the picker
        // back on the UI thread.
        new Thread(() -> {
            try {
                List<VideoCallAddressEntity> videoCallAddressEntityList = new ArrayList<>();
                // The root must be an array of dictionaries holding cityname, center and
                // districts. A missing key or a wrong type throws and is caught below, and
                // mCityList is left unchanged because entries are appended only after the whole
                // loop.
                NSArray array = (NSArray) PropertyListParser.parse(this.getAssets().open("city.plist"));
                for (int i = 0; i < array.count(); i++) { //省级
                    NSDictionary itemDic = (NSDictionary) array.objectAtIndex(i);
                    String cityName = itemDic.objectForKey("cityname").toJavaObject().toString();
                    String center = itemDic.objectForKey("center").toJavaObject().toString();

                    NSArray districtsArray = (NSArray) itemDic.objectForKey("districts");
                    List<CityBean> districtsList = new ArrayList<>();
                    for (int j = 0; j < districtsArray.count(); j++) {
                        NSDictionary districtsDic = (NSDictionary) districtsArray.objectAtIndex(j);
                        String adcode = districtsDic.objectForKey("adcode").toJavaObject().toString();
                        // For the five listed adcodes, the entry's own nested districts are
                        // flattened into the province list, and each child passes its adcode where
                        // other entries pass a citycode. Every other entry is added as it is.
                        if (adcode.equals("310100") || adcode.equals("110100") || adcode.equals("500200") ||
                                adcode.equals("500100") || adcode.equals("120100")) {
                            NSArray districtsArray2 = (NSArray) districtsDic.objectForKey("districts");
                            for (int k = 0; k < districtsArray2.count(); k++) {
                                NSDictionary itemDic2 = (NSDictionary) districtsArray2.objectAtIndex(k);
                                String adcode2 = itemDic2.objectForKey("adcode").toJavaObject().toString();
                                String name2 = itemDic2.objectForKey("name").toJavaObject().toString();
                                String center2 = itemDic2.objectForKey("center").toJavaObject().toString();
                                LogUtils.i("==>" + name2);
                                districtsList.add(new CityBean(center2, name2, adcode2));
                            }
                        } else {
                            String name = districtsDic.objectForKey("name").toJavaObject().toString(); //区级
                            String center1 = districtsDic.objectForKey("center").toJavaObject().toString(); //区级
                            String citycode = districtsDic.objectForKey("citycode").toJavaObject().toString();
                            districtsList.add(new CityBean(center1, name, citycode));
                        }
                    }
                    // Each province becomes one entry holding its center, its name and the list
                    // the second wheel shows.
                    videoCallAddressEntityList.add(new VideoCallAddressEntity(center, cityName, districtsList));
                }
                // Appends rather than replaces, so a second parse would add the provinces again.
                mCityList.addAll(videoCallAddressEntityList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when parsing threw, so the progress bar is hidden and the picker
            // opens with whatever mCityList holds. A screen left meanwhile opens no picker.
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dialogSelectCallInit();
                hideProgressBar();
            });
        }).start();
    }

    /**
     * 选择城市弹框
     */
    private void dialogSelectCallInit() {
        // Hides the progress bar shown by onClick; this is also the direct path when mCityList is
        // already filled.
        hideProgressBar();
        dialog = null;
        // One-element arrays let the wheel listener lambda set values that the submit handler
        // reads. They start empty, so submitting before the listener fires stores an empty
        // address, and then no wanted city is sent.
        String[] adCode = {""};
        String[] addressName = {""};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.remind_dialog);
        builder.setCancelable(false);
        View layoutView = LayoutInflater.from(this).inflate(R.layout.select_address_dialog, null);
        LinearLayout layout = layoutView.findViewById(R.id.select_show_address_layout);
        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

            @NonNull
            @Override
            public List<String> provideFirstData() {
                // First wheel: province names in mCityList order, so a first-wheel index is an
                // mCityList index.
                List<String> firstList = new ArrayList<>();
                for (int i = 0; i < mCityList.size(); i++) {
                    firstList.add(i, mCityList.get(i).getName());
                }
                return firstList;
            }

            @NonNull
            @Override
            public List<String> provideSecondData(int firstIndex) {
                // Second wheel: names of the chosen province's entries in getCity() order, the
                // same order the linkage listener indexes into.
                List<String> secondList = new ArrayList<>();
                for (int i = 0; i < mCityList.get(firstIndex).getCity().size(); i++) {
                    secondList.add(mCityList.get(firstIndex).getCity().get(i).getName());
                }
                return secondList;
            }

            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                return new ArrayList<>();
            }

            @Override
            public boolean isOnlyTwo() {
                // With isOnlyTwo returning true, the third level stays the empty list above.
                return true;
            }
        };

        final LinkagePicker picker = new LinkagePicker(this, provider);
        picker.setLabel(" ", " ", " ");
        picker.setCycleDisable(true);

        picker.setTextColor(0x991D4060);
        picker.setTextSize(18);
        picker.setLabelTextColor(0x991D4060);
        WheelView.DividerConfig divider = new WheelView.DividerConfig();
        divider.setRatio(0.1f);
        divider.setColor(0x991D4060);
        divider.setAlpha(100);
        picker.setOffset(2);
        divider.setThick(ConvertUtils.toPx(this, 1.0f));
        picker.setDividerConfig(divider);
        // Records the selection as the wheels move; nothing is committed until the submit button
        // is tapped.
        picker.setOnWheelLinkageListener((firstIndex, secondIndex, thirdIndex) -> {
            LogUtils.i(mCityList.get(firstIndex).getCity().get(secondIndex).getName());
            adCode[0] = mCityList.get(firstIndex).getCity().get(secondIndex).getCitycode();
            addressName[0] = mCityList.get(firstIndex).getCity().get(secondIndex).getName();
        });
        layout.addView(picker.getContentView());
        // Cancel only closes the dialog, so the previously committed city and code stay.
        layoutView.findViewById(R.id.dialog_time_remove).setOnClickListener(v -> {
            dialog.dismiss();
            dialog = null;
        });
        layoutView.findViewById(R.id.dialog_time_submit).setOnClickListener(v -> {
            // Submit copies the last wheel selection into mAddress and mCityCode and shows the
            // name on the page.
            mAddress = addressName[0];
            mCityCode = adCode[0];
            videoCallShowAddress.setText(mAddress);
            dialog.dismiss();
            dialog = null;
        });
        // The field is assigned here, before either button can be tapped, so their handlers find
        // the dialog through it.
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        // The custom layout replaces the window content after show and is anchored at the bottom
        // with the bottom animation.
        window.setContentView(layoutView);
        // 弹框宽度与屏幕同宽
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // The dialog width is set to the display width in pixels, so it spans the screen.
        p.width = size.x;
        dialog.getWindow().setAttributes(p);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, mCityList is null; the worker's UI callback checks isDestroyed before
        // opening the picker.
        mCityList.clear();
        mCityList = null;
        // Stops the location updates that initLocation may have started.
        MapLocationManager.getInstance().stopLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onEventMainThread(EventMsg event) {
        // Ignored once activityAlive is false. Otherwise it opens the waiting screen with the
        // order number, the anonymous flag as "1" or "0", and three fixed "1" arguments.
        if ("ONLINE_ORDER".equals(event.getMsg()) && activityAlive) {
            String orderNum = (String) event.getObj();
            BeingNotifiedActivity.openActivity(this, "1", whetherAnonymous ? "1" : "0", "1", "1", orderNum);
        }
    }


    private void waiterHeadImage() {
        // Posts operate waiterheadimage; the Authorization header is built from the encrypted
        // operate map and the stored user token.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "waiterheadimage");
        RequestParams requestParams = new RequestParams("https://api.videoapp.example/1.0/index.php");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate", "waiterheadimage");

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("是否显示推荐用户" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 carries a JSON string in body, whose waiter_head_image flag decides
                    // whether both head rows are shown and filled.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        boolean waiterHeadImage = jsonObject1.getBoolean("waiter_head_image");
                        if (waiterHeadImage) {
                            layoutContent.setVisibility(View.VISIBLE);
                            tigsView.setVisibility(View.VISIBLE);
                            randomWaiterHeadImage();
                            randomWaiterHeadImage2();
                        } else {
                            layoutContent.setVisibility(View.GONE);
                            tigsView.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other code is turned into a message by ErrorCodeHandle and shown as
                        // a long toast.
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(msg);
                        // Code 110 also clears the saved token and closes the screen.
                        if (jsonObject.getInt("code") == 110) {
                            AppSPUtils.put(VideoCallDetailsActivity.this, "USER_TOKEN", "");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON shows a generic data error toast.
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures and cancellation are only logged; the row visibility is left as the
                // layout set it.
                LogUtils.i("onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.i("onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtils.i("onFinished");
            }
        });
    }

    private void randomWaiterHeadImage() {
        // Loads the heads for the first row. The progress bar shown before the request is hidden
        // in onFinished.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "randwaiterheadimage");
        RequestParams requestParams = new RequestParams("https://api.videoapp.example/1.0/index.php");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate", "randwaiterheadimage");
        showProgressBar("加载中...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("头像：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String arr = jsonObject.getString("body");
                        // Clearing happens only after a code-0 reply, so a non-zero code or a
                        // reply that is not JSON keeps the current heads.
                        mHeadImageList.clear();
                        List<HeadImageEntity> headImageEntities = new Gson().fromJson(arr, new TypeToken<List<HeadImageEntity>>() {
                        }.getType());
                        mHeadImageList.addAll(headImageEntities);
                        // Scrolls back to the start so the new first head is visible.
                        recyclerView.scrollToPosition(0);
                        mHeadImageAdapter.notifyDataSetChanged();
                    } else {
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastMsgLong("数据异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors are logged, with status code, message and body; other failures
                // are dropped.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.i("responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the progress bar shown before the request.
                hideProgressBar();
            }
        });
    }

    private void randomWaiterHeadImage2() {
        // Same request as randomWaiterHeadImage, but it fills mHeadImageList2 and the second row.
        // The two requests run independently, each with its own progress bar show and hide.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("operate", "randwaiterheadimage");
        RequestParams requestParams = new RequestParams("https://api.videoapp.example/1.0/index.php");
        requestParams.addHeader("Authorization", getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0));
        requestParams.addBodyParameter("operate", "randwaiterheadimage");
        showProgressBar("加载中...");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("头像：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String arr = jsonObject.getString("body");
                        mHeadImageList2.clear();
                        List<HeadImageEntity> headImageEntities = new Gson().fromJson(arr, new TypeToken<List<HeadImageEntity>>() {
                        }.getType());
                        // Replaces the second row's list only after a code-0 reply, then scrolls
                        // it to the start.
                        mHeadImageList2.addAll(headImageEntities);
                        recyclerView2.scrollToPosition(0);
                        mHeadImageAdapter2.notifyDataSetChanged();
                    } else {
                        String msg = ErrorCodeHandle.getInstance().init(jsonObject.getInt("code"));
                        showToastMsgLong(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                    LogUtils.i("responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgressBar();
            }
        });
    }

    /**
     * @param context  context
     * @param typeId   typeId  服务类型id
     * @param desc     描述
     * @param code     是否返回页面
     */
    public static void openActivity(Activity context, String typeId, String desc, int code) {
        // A code above zero starts the screen for a result with that request code; zero or less,
        // for example -1, starts it plainly. typeid and desc are passed as extras.
        Intent intent = new Intent(context, VideoCallDetailsActivity.class);
        intent.putExtra("typeid", typeId);
        intent.putExtra("desc", desc);
        if (code > 0) {
            context.startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }
}
