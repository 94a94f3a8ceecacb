/*
 * Builds the app's dialogs: a loading indicator, a recharge prompt, a storage-permission prompt, a
 * two-button tips dialog, a two-button system dialog and a bottom sheet for choosing and sending a
 * gift. One lazily created instance holds the state these share: the current loading dialog, the
 * open gift sheet, the adapter for each gift page and the highlighted dot index. The gift sheet
 * splits its list into pages of eight on a ViewPager. Each page is a grid backed by the same list,
 * and a row of dots tracks the current page. Sending goes through a confirmation dialog that hands
 * the chosen gift to CommonNetworkUtils, and the recharge button opens AccountRechargeActivity.
 */
package com.mellafen.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.xwc.view.ButtonShapeView;
import com.mellafen.android.R;
import com.mellafen.android.ui.imchat.ViewPagerAdapter;
import com.mellafen.android.ui.personalcenter.AccountRechargeActivity;

import io.rong.callkit.newface.GiftEntity;
import com.mellafen.android.ui.imchat.GridViewAdapter;
import io.rong.callkit.newface.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共的Dialog工具类
 */
public class CommonDialogUtils {
    /**
     * The open gift sheet. It is cleared when the sheet is dismissed, when the recharge button is
     * tapped, and once a gift has been picked for sending.
     */
    private Dialog dialog;
    private MyDialogClickListener myDialogClickListener;
    /**
     * The loading dialog this instance currently owns, or null once it has been hidden.
     */
    private LoadingDialog loadingDialog;
    private static CommonDialogUtils commonDialogUtils;
    /**
     * Replaced by an array with one slot per page on each dialogSelectGift call. A page change
     * notifies every adapter held here, so all pages show the same selection.
     */
    private GridViewAdapter[] pageAdapters = new GridViewAdapter[3];
    /**
     * Index of the highlighted page dot. setOvalLayout resets it to 0.
     */
    private int curIndex = 0;

    /**
     * Private, so callers must go through getInstance.
     */
    private CommonDialogUtils() {}

    /**
     * One shared instance for all callers, so the gift dialog stays in dialog until it is
     * dismissed.
     */
    public static CommonDialogUtils getInstance() {
        // Created on the first call and reused for every call after that.
        if (commonDialogUtils == null) commonDialogUtils = new CommonDialogUtils();
        return commonDialogUtils;
    }

    /**
     * 显示自带的提示框
     *
     * @param msg     显示内容
     * @param context 以上下文为设置条件
     */
    public void showProgressBar(String msg, Context context) {
        // Same as the three-argument form with isNotDelayed passed as false.
        showProgressBar(msg, context, false);
    }

    /**
     * 显示自带的提示框
     *
     * @param msg           显示内容
     * @param context       以上下文为设置条件
     * @param isNotDelayed  首次显示加载框时延迟显示与否
     */
    public void showProgressBar(String msg, Context context, boolean isNotDelayed) {
        // Any loader already showing is closed first, so at most one is on screen. A new loader is
        // then built below with this message and flag.
        hideProgressBar();
        // Only an Activity context gets a loader. Any other context, null included, shows nothing.
        if (null!=context && context instanceof Activity){
            Activity activity = (Activity) context;
            // A finishing or destroyed Activity has no usable window for a new dialog, so the
            // method returns without showing anything.
            if(activity.isDestroyed() || activity.isFinishing()){
                return;
            }

            if (loadingDialog==null) {
                loadingDialog = new LoadingDialog(context, R.style.CustomDialog, msg, isNotDelayed);
            }

            loadingDialog.show();
        }
    }

    /**
     * 关闭提示框
     */
    public void hideProgressBar() {
        // Only a dialog that is on screen is dismissed. The field is cleared in every case, so the
        // next show builds a fresh loader.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog=null;
    }

    /**
     * 自定义控制的对话框
     *
     * @param cont    以上下文为设置条件
     * @param msg     显示内容
     * @param itemKey 点击跳转本页面的key值
     */
    public void chargeDialog(final Context cont, final String msg, final String itemKey) {
        // Confirm opens the recharge screen with itemKey and then closes the prompt. Cancel only
        // closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cont);
        AlertDialog b = alertDialog.setTitle("提示").setMessage(msg).setPositiveButton("确定",
                (dialog, which) -> {
                    AccountRechargeActivity.openActivity(cont, itemKey, false);
                    dialog.cancel();
                }).setNegativeButton("取消", null).create();
        // show must come first because getButton returns the buttons only once the dialog is
        // shown, and the colour changes below depend on that.
        b.show();
        //修改对话框的按钮属性
        b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * 授予系统某个权限
     */
    public void showDeniedPermissionDialog(final Activity activity) {
        // The dialog cannot be cancelled, so the user must pick a button. Cancel closes it and
        // finishes the calling Activity, and confirm opens this app's system settings page.
        new android.app.AlertDialog.Builder(activity)
        .setCancelable(false)
        .setTitle("提示")
        .setMessage("该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activity.finish();
            }
        })
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startAppSettings(activity);
            }
        })
        .show();
    }

    /**
     * 两个按钮的提示框
     *
     * @param context       以上下文为设置条件
     * @param title         标题
     * @param content       内容
     * @param leftBtnValue  左按钮的内容
     * @param rightBtnValue 右按钮的内容
     */
    public void tipsDialog(Context context, String title, String content, String leftBtnValue, String
            rightBtnValue, final MyDialogClickListener listener) {
        // The dialog is a local variable and is not stored in the dialog field, so each call
        // creates an independent dialog.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);//获取layout组件
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(dialogView);
        dialog.create();
        dialog.show();

        // The views are looked up in the inflated layout after show, so each id must exist in
        // dialog_common or the setText calls below throw.
        TextView title_ = dialogView.findViewById(R.id.tvTitle);
        TextView content_ = dialogView.findViewById(R.id.tvContent);
        TextView leftBtn_ = dialogView.findViewById(R.id.tvLeftBtn);
        TextView rightBtn_ = dialogView.findViewById(R.id.tvRightBtn);


        title_.setText(title);
        content_.setText(content);
        leftBtn_.setText(leftBtnValue);
        rightBtn_.setText(rightBtnValue);


        // With back presses and outside taps disabled, only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        leftBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss. A null listener just closes the dialog.
                if (listener != null) listener.leftBtn(v);
                dialog.dismiss();
            }
        });
        rightBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.rightBtn(v);
                dialog.dismiss();
            }
        });

    }


    /**
     * 设置对话框点击监听
     */
    public void setMyDialogClickListener(MyDialogClickListener myDialogClickListener) {
        this.myDialogClickListener = myDialogClickListener;
    }

    public void startAppSettings(Activity context) {
        // Opens the system details page for this app, where permissions can be granted. The
        // "package:" URI identifies the app by its package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Callback for the tipsDialog buttons, with one method per button that receives the clicked
     * view.
     */
    public interface MyDialogClickListener {
        void leftBtn(View v);

        void rightBtn(View v);
    }


    /**
     * 选择礼物弹窗
     */
    public void dialogSelectGift(final Context mContext,final String diamonds ,
                                 List<GiftEntity> dataList, String otherId){
        // The first gift is pre-selected, so sending works without a tap. An empty list starts
        // with nothing selected.
        if(dataList.size()>0){
            dataList.get(0).setSelected(true);
        }
        android.app.AlertDialog.Builder builder =new android.app.AlertDialog.Builder(mContext,R.style.remind_dialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.newface_gifts_list_dialog,null);
        TextView remain_diamonds = view.findViewById(R.id.gift_price_show);
        remain_diamonds.setText("剩余钻石\n"+diamonds);
        ViewPager vp = view.findViewById(R.id.viewpager);
        LinearLayout ll_dot =view.findViewById(R.id.ll_dot);

        // Pages are rounded up: 17 gifts give ceil(2.125) = 3 pages, 8 gifts give 1 page, and 0
        // gifts give 0 pages.
        ButtonShapeView btnCharge = (ButtonShapeView) view.findViewById(R.id.btnCharge);
        //一页8个
        int totalPageCount = (int) Math.ceil(dataList.size()*1.0/8);
        // Opens the recharge screen with key "2", then closes the sheet and clears the field.
        btnCharge.setOnShapeClickListener(view12 -> {
            AccountRechargeActivity.openActivity(mContext, "2", false);
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
        });
        view.findViewById(R.id.gifts_btn).setOnClickListener(v -> {
            // Scans the whole list for a selected gift. If several are marked, the last one wins,
            // and -1 means none is selected.
            int selectedGiftIndex = -1;
            for(int j=0;j<dataList.size();j++){
                GiftEntity gift = dataList.get(j);
                if(gift.isSelected()){
                    selectedGiftIndex=j;
                }
            }
            // With no selection, a toast asks for one and the sheet stays open.
            if(selectedGiftIndex<0){
                Toast.makeText(mContext, "请选择礼物", Toast.LENGTH_LONG).show();
            } else {
                String des = "对方回复后方能领取礼物，如对方无回复，24小时后礼物钻石自动返还您的账号，确认是否赠送";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                // Copied into an effectively final local so the lambda can capture it.
                int finalSelectedGiftIndex = selectedGiftIndex;
                // Confirm sends the chosen gift to otherId through CommonNetworkUtils. Cancel
                // sends nothing.
                AlertDialog b = alertDialog.setTitle("提示").setMessage(des).setPositiveButton("确定",(dialog1, which) -> {
                        GiftEntity gift = dataList.get(finalSelectedGiftIndex);
                        CommonNetworkUtils.getInstance().
                                sendGift(mContext,gift,otherId);
                        dialog1.dismiss();
                }).setNegativeButton("取消", null).create();
                b.show();
                b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

                // The sheet closes as soon as the confirmation appears, so cancelling the
                // confirmation leaves neither dialog open.
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        List<View> views = new ArrayList<>();
        // One adapter slot per page, so onPageSelected refreshes exactly this sheet's grids.
        pageAdapters = new GridViewAdapter[totalPageCount];
        for(int i =0;i <totalPageCount;i++){
            GridView vpGridview = (GridView) inflater.inflate(R.layout.bottom_vp_gridview, vp, false);
            // Each grid receives the full list together with its page index i.
            GridViewAdapter vpGridViewAdapter1 = new GridViewAdapter(mContext,dataList,i);
            vpGridview.setAdapter(vpGridViewAdapter1);
            pageAdapters[i] = vpGridViewAdapter1;
            // Tapping a gift toggles it and clears every other gift, so at most one stays
            // selected. The cell's id, not its position, is compared against indexes in the full
            // list.
            vpGridview.setOnItemClickListener((parent, view1, position, id) -> {
                for(int j=0;j<dataList.size();j++){
                    GiftEntity gift = dataList.get(j);
                    if(j==id){
                        if(gift.isSelected()){
                            gift.setSelected(false);
                        }else{
                            gift.setSelected(true);
                        }
                    }else{
                        gift.setSelected(false);
                    }
                }
                // Only this page's grid is redrawn here. The other pages catch up when
                // onPageSelected notifies all adapters.
                vpGridViewAdapter1.notifyDataSetChanged();
            });
            views.add(vpGridview);
        }
        // viewpager初始化
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views, mContext);
        vp.setAdapter(vpAdapter);
        // 底部的圆点指示器
        setOvalLayout(totalPageCount, ll_dot,inflater, vp);
        // Built only after the pages and dots exist, then stored in the shared field.
        dialog = builder.create();
        // The field is cleared only if it still holds this dialog, so dismissing an older sheet
        // cannot drop a newer one.
        dialog.setOnDismissListener(di -> {
            if (dialog == di) dialog = null;
        });
        dialog.setCancelable(true);
        dialog.show();
        // The window is styled after show: pinned to the bottom, given the slide animation, and
        // given the custom view as its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);	//此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.AnimBottom);  //添加动画
        window.setContentView(view);
        // This cast requires mContext to be an Activity. Any other Context throws
        // ClassCastException here.
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Point size = new Point();
        d.getSize(size);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Sets the width to the full screen width in pixels, so the sheet spans edge to edge.
        p.width = size.x;
        dialog.getWindow().setAttributes(p);

    }


    /**
     * 设置底部的圆点指示器
     */
    private void setOvalLayout(int totalPageCount, LinearLayout idot_ll,LayoutInflater inflater,ViewPager vp) {
        // Reset so the first page change clears the highlight on dot 0 of this sheet, not on a dot
        // index left over from an earlier sheet.
        curIndex = 0;
        for (int i = 0; i < totalPageCount; i++) {
            // Adds one dot per page. With zero pages no dots are added and the highlight below is
            // skipped.
            idot_ll.addView(inflater.inflate(R.layout.dot, null));
        }
        // 默认启动时选中第0个
        if (idot_ll.getChildCount() > 0)
        idot_ll.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);
        // The listener reads the pageAdapters field and curIndex on every page change, so both
        // must belong to the sheet that is currently open.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Refreshes every page, so a selection made on another page shows here too.
                for (GridViewAdapter adapter : pageAdapters) {
                    adapter.notifyDataSetChanged();
                }
                // 取消圆点选中
                idot_ll.getChildAt(curIndex)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_normal);
                // 圆点选中
                idot_ll.getChildAt(position)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_selected);
                curIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * A two-button dialog: the negative button finishes the Activity and the positive button just
     * closes the dialog. isNextContinue decides whether back presses and outside taps can dismiss
     * it.
     */
    public void showSystemDialog(String title, String message,String negative,String positive,Activity activity,boolean isNextContinue){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        AlertDialog b = alertDialog
                .setTitle(title)
                .setMessage(message).setPositiveButton(positive, (dialog, which) -> {
                    dialog.dismiss();
                }).setNegativeButton(negative, (dialog, which) -> {
                    // Finish is skipped when the Activity is already finishing.
                    if(!activity.isFinishing()){
                        activity.finish();
                    }
                }).create();
        b.setCancelable(isNextContinue);
        b.setCanceledOnTouchOutside(isNextContinue);
        b.show();
        b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

    }



}
