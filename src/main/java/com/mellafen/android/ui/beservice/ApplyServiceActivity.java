/*
 * Screen where the user applies to be certified as a model. It shows a banner carousel with its
 * own dot indicators, two option panels and an agreement checkbox with a clickable link. initData
 * requests the banner data under the tag APPLY_SERVICE_BANNER. The reply arrives on the event bus
 * in onEventMainThread, which stores it in bannerList and fills the carousel, the dots and the
 * panel texts. Page changes move the highlighted dot and swap the title and content, and both
 * panels open their next screen only while the checkbox is selected.
 */
package com.mellafen.android.ui.beservice;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.ApplyServiceBanner;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.MyClickableSpan;
import com.mellafen.android.ui.applyservice.VideoIntroductionActivity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.util.CommonNetworkUtils;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.BannerGlideImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import io.rong.callkit.newface.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 申请成为新脸孔模特，认证
 */
public class ApplyServiceActivity extends BaseActivity {

    /**
     * Its selected state serves as the agreement checkbox; initView starts it selected.
     */
    @ViewInject(R.id.ivProtocal) private ImageView ivProtocal;
    @ViewInject(R.id.tvShowTitle) private TextView tvShowTitle;// 介绍标题
    @ViewInject(R.id.tvShowContent) private TextView tvShowContent;// 介绍内容
    @ViewInject(R.id.tvTitle1) private TextView tvTitle1;
    @ViewInject(R.id.tvContent1) private TextView tvContent1;
    @ViewInject(R.id.tvTitle2) private TextView tvTitle2;
    @ViewInject(R.id.tvContent2) private TextView tvContent2;
    @ViewInject(R.id.tvProtocal) private TextView tvProtocal;
    @ViewInject(R.id.tvTipsScoll) private TextView tvTipsScoll;
    @ViewInject(R.id.banner) private Banner banner;
    @ViewInject(R.id.indicatorContainer) private LinearLayout indicatorContainer;

    /**
     * Image URLs fed to the banner, rebuilt from bannerList on each banner reply.
     */
    private List<String> imgList;
    /**
     * Null until the first banner reply arrives. Both addIndicator and the page listener read it.
     */
    ApplyServiceBanner bannerList;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_service;
    }

    @Override
    public boolean useEventBus() {
        // Required so that the network reply reaches onEventMainThread.
        return true;
    }

    @Override
    protected void initView() {
        init("认证成为新脸孔模特", true);
        ivProtocal.setSelected(true);
        setSpannableString();
        tvTipsScoll.setEllipsize(TextUtils.TruncateAt.MARQUEE); //设置跑马灯
        tvTipsScoll.setSingleLine(true);
        // A marquee scrolls only while the view is single-line and selected.
        tvTipsScoll.setSelected(true);

    }

    private void setSpannableString() {
        SpannableString spannableString = new SpannableString("阅读并同意《新脸孔模特协议》");
        MyClickableSpan mcs = new MyClickableSpan("http://www.agreement.example/server_agreement.html", 9);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Both spans start at index 5, just after the five leading characters, and run to the end,
        // so only the bracketed agreement title is clickable and underlined.
        spannableString.setSpan(mcs, 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(underlineSpan, 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps never reach the clickable span.
        tvProtocal.setMovementMethod(LinkMovementMethod.getInstance()); //设置超链接
        tvProtocal.setText(spannableString);
    }

    /**
     * Rebuilds the dots and the image list from scratch, so a repeated reply does not add
     * duplicates. With a null banner list, both stay empty and the banner is not started.
     */
    private void addIndicator() {
        indicatorContainer.removeAllViews();
        imgList.clear();
        ArrayList<ApplyServiceBanner.ServiceBanner> mList = bannerList.getBanner_list();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                imgList.add(mList.get(i).getImage_url());
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams;
                if (i == 0) {
                    // Each dot is a square one eightieth of the screen width, for example 12 px on
                    // a 960 px screen, with 5 px margins. The first dot starts gray as the current
                    // page; the rest start white.
                    layoutParams = new LinearLayout.LayoutParams(Util.getScreenWidth(this) / 80, Util.getScreenWidth(this) / 80);
                    iv.setImageResource(R.drawable.gray_radius);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(Util.getScreenWidth(this) / 80, Util.getScreenWidth(this) / 80);
                    iv.setImageResource(R.drawable.white_radius);
                }
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                indicatorContainer.addView(iv, layoutParams);
            }
            banner.setImageLoader(new BannerGlideImageLoader())//设置图片加载器
                    .setBannerAnimation(Transformer.Default)//设置轮播样式
                    .setDelayTime(3000)//轮播图片间隔时间（毫秒）
                    .setBannerStyle(0)//不使用自带指示器，由indicatorContainer显示
                    .setImages(imgList)//设置图片网址或地址的集合
                    .start();//设置完成
        }
    }

    @Override
    protected void initData() {
        imgList = new ArrayList<>();
        Map<String, String> paramBanner = new LinkedHashMap<>();
        paramBanner.put("operate", "getidentbanner");
        // The tag must match the one checked in onEventMainThread, or the reply is ignored.
        CommonNetworkUtils.getInstance().getNetworkData("APPLY_SERVICE_BANNER", this, paramBanner, 1, 0);
    }

    @Override
    protected void initListener() {
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.i("position:" + position);
                // The dot whose index equals the reported position turns gray and all others
                // white. This relies on addIndicator adding exactly one dot per banner item, in
                // order.
                for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                    ImageView imageView = (ImageView) indicatorContainer.getChildAt(i);
                    if (i == position) {
                        imageView.setImageResource(R.drawable.gray_radius);
                    } else {
                        imageView.setImageResource(R.drawable.white_radius);
                    }
                }
                // The same position indexes banner_list, so the title and content follow the
                // visible page.
                ArrayList<ApplyServiceBanner.ServiceBanner> mList = bannerList.getBanner_list();
                if (mList != null) {
                    tvShowTitle.setText(mList.get(position).getTitle());
                    tvShowContent.setText(mList.get(position).getContent());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wired up by the view injection in BaseActivity.onCreate, so this handler works even though
     * it is private.
     */
    @Event({R.id.llProtocal, R.id.rl1, R.id.rl2})
    private void onClickLisener(View v) {
        switch (v.getId()) {
            case R.id.llProtocal:
                // Toggles the agreement checkbox.
                if (ivProtocal.isSelected()) {
                    ivProtocal.setSelected(false);
                } else {
                    ivProtocal.setSelected(true);
                }
                break;
            case R.id.rl1:
                // Both panels are gated by the checkbox. When it is selected they open their
                // screen; otherwise a toast asks the user to tick the agreement.
                if (ivProtocal.isSelected()) {
                    startActivity(new Intent(ApplyServiceActivity.this, VideoIntroductionActivity.class));
                } else {
                    showToastMsgShort("请勾选新脸孔模特协议即可认证新脸孔模特");
                }
                break;
            case R.id.rl2:
                if (ivProtocal.isSelected()) {
                    Intent intent = new Intent(ApplyServiceActivity.this, ApplySkillCategoryActivity.class);
                    startActivity(intent);
                } else {
                    showToastMsgShort("请勾选新脸孔模特协议即可认证新脸孔模特");
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        // Only this screen's tag is handled; other messages on the shared bus are ignored.
        if ("APPLY_SERVICE_BANNER".equals(eventMsg.getMsg())) {// 模特广告
            bannerList = null;
            bannerList = (ApplyServiceBanner) eventMsg.getObj();
            setBannerResult();
        }
    }

    /**
     * 设置信息
     */
    private void setBannerResult() {
        // addIndicator runs first because it also fills and starts the carousel. The four panel
        // texts come straight from the reply.
        addIndicator();
        tvTitle1.setText(bannerList.getButton_title_left());
        tvContent1.setText(bannerList.getButton_content_left());
        tvTitle2.setText(bannerList.getButton_title_right());
        tvContent2.setText(bannerList.getButton_content_right());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics are keyed by the class's simple name and paired with the session calls;
        // onPause ends both.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


}
