/*
 * Settings screen that shows the cache size, shows or hides rows by account type, and routes each
 * row's click to another screen, a system page, cache clearing or logout. Most row clicks pass
 * through Util.isClickAllowed() before acting. Logout runs in a fixed order: the drop_out click
 * opens a confirm dialog, whose positive button calls userlogout, which posts an authorized
 * request. A successful post clears the session and returns to MainActivity. The cache label is
 * read in initData and read again when the cache-cleared dialog is dismissed.
 */
package com.mellafen.android.ui.personalcenter

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mellafen.android.R
import com.mellafen.android.app.App
import com.mellafen.android.ui.MainActivity
import com.mellafen.android.ui.base.BaseActivity
import com.mellafen.android.util.CleanMessageUtil
import com.mellafen.android.util.Util
import com.umeng.analytics.MobclickAgent

import io.rong.callkit.newface.utils.AppSPUtils

import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class SettingActivity : BaseActivity() {

    override fun initView() {
        init("设置",true)
    }

    override fun initData() {
        val tvCacheSize = findViewById(R.id.cache_size) as TextView
        // Sizes are computed against the application context. The same call is repeated in
        // dialogShow so the label reflects a clear.
        tvCacheSize.text = CleanMessageUtil.getTotalCacheSize(App.getApplication())

        // The appeal and order-setting rows share one visibility and appear only when
        // AppSPUtils.isService returns true. The position and virtual-location rows below are
        // hidden in both cases.
        if (AppSPUtils.isService(this)) {
            (findViewById(R.id.setting_appeal_btn) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.order_setting) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.setting_appeal_btn) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.order_setting) as RelativeLayout).visibility = View.GONE
        }
        (findViewById(R.id.modify_position_btn) as RelativeLayout).visibility = View.GONE
        (findViewById(R.id.virtualLocation) as RelativeLayout).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The class simpleName is the page key. Because onPageEnd in onPause uses the same key,
        // each visible period opens and closes one page record.
        MobclickAgent.onPageStart(SettingActivity::class.java.simpleName)
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(SettingActivity::class.java.simpleName)
        MobclickAgent.onPause(this)
    }

    override fun initListener() {
        (findViewById(R.id.virtualLocation) as RelativeLayout).setOnClickListener(View.OnClickListener {
            // Clicks here act only when Util.isClickAllowed() returns true.
            if (Util.isClickAllowed()) {
                // Flips the stored CAN_CHANGE_LOCATION flag. A true result writes false and shows
                // the closed text, and a false result writes true and shows the opened text, so
                // the label always matches the value just written.
                if (AppSPUtils.canChangeLoc(this)) {
                    AppSPUtils.put(this, "CAN_CHANGE_LOCATION", false)
                    val tvVirtualLoc = findViewById(R.id.tvVirtualLoc) as TextView
                    tvVirtualLoc.setText("虚拟地址已关闭")
                } else {
                    val tvVirtualLoc = findViewById(R.id.tvVirtualLoc) as TextView
                    tvVirtualLoc.setText("虚拟地址已打开")
                    AppSPUtils.put(this, "CAN_CHANGE_LOCATION", true)
                }
            }

        })
        (findViewById(R.id.about_us_btn) as RelativeLayout).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed()) {
                // Opens CommonWebviewActivity with the fixed code 8 and a fixed page address.
                CommonWebviewActivity.startActivity(this@SettingActivity, 8, "https://mp.weixin.qq.com/s/v6ABjr1xnU-gfpkRWoFM8A")
            }
        })

        (findViewById(R.id.modify_position_btn) as RelativeLayout).setOnClickListener(View.OnClickListener {
            // Unlike most rows, this click has no Util.isClickAllowed() check.
            val intent = Intent(this@SettingActivity, UpdateLocationActivity::class.java)
            openActivityByIntent(intent)
        })

        (findViewById(R.id.user_message_btn) as RelativeLayout).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed()) {
                val intent = Intent()
                // NEW_TASK lets the system settings screen start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // API 9 and up opens the system app-details screen through a package-scheme URI
                // for this package. API 8 and below names the settings class directly and passes
                // the package name as an extra. The two branches cover every SDK level, so the
                // intent always gets an action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                    intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                }
                startActivity(intent)
            }
        })
        (findViewById(R.id.drop_out) as TextView).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed()) {
                // Logout starts only from this dialog's positive button.
                dialogShows("确定退出登录？")
            }
        })
        (findViewById(R.id.black_list_btn) as RelativeLayout).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed()) {
                openActivity(BlackListActivity::class.java)
            }
        })
        (findViewById(R.id.clear_cache) as RelativeLayout).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed()) {
                // The cache is cleared before the dialog appears, but the size label is refreshed
                // only when the user taps the dialog's button.
                CleanMessageUtil.clearAllCache(App.getApplication())
                dialogShow("清除缓存成功")
            }
        })
        (findViewById(R.id.order_setting) as RelativeLayout).setOnClickListener(View.OnClickListener {
            if (Util.isClickAllowed())
                openActivity(OrdersSettingActivity::class.java)
        })
        (findViewById(R.id.setting_appeal_btn) as RelativeLayout).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@SettingActivity, UserFeedbackActivity::class.java)
            // type 1 is passed to UserFeedbackActivity as an int extra.
            intent.putExtra("type", 1)
            openActivityByIntent(intent)
        })
        (findViewById(R.id.setting_agreement) as RelativeLayout).setOnClickListener(View.OnClickListener {
            CommonWebviewActivity.startActivity(this@SettingActivity, 1, "http://app.example/ysbhinfo.html")
        })
        (findViewById(R.id.llUserProtocal) as RelativeLayout).setOnClickListener(View.OnClickListener {
            CommonWebviewActivity.startActivity(this@SettingActivity, 5, "http://www.app.example/user_agreement.html")
        })
    }

    private fun dialogShow(content: String) {

        val dialog = AlertDialog.Builder(this).setTitle("提示")
                .setMessage(content)
                .setPositiveButton("知道了") { `dialog`, which ->
                    val tvCacheSize = findViewById(R.id.cache_size) as TextView
                    tvCacheSize.text = CleanMessageUtil.getTotalCacheSize(App.getApplication())
                    dialog.dismiss()
                }.create()
        dialog.show()
        // With cancelling turned off, the button is the only way to dismiss the dialog, so the
        // label refresh in its handler always runs.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // getButton returns a button only after show(), so the colour is set after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE)
    }

    private fun dialogShows(content: String) {
        val dialog = AlertDialog.Builder(this).setTitle("提示")
                .setMessage(content)
                .setPositiveButton("确定") { `dialog`, which ->
                    userlogout()
                    // The dialog closes right after the request starts. The result arrives later
                    // in the xUtils callback.
                    dialog.dismiss()
                }
                .setNegativeButton("取消", null).create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }

    /**
     * 退出登录
     */
    private fun userlogout() {
        // The map holds only the operate entry. Util.encryptionString encodes it, and
        // getHenderFile combines it with the stored user token into the Authorization header. The
        // same operate value is also sent as a body parameter.
        val param = LinkedHashMap<String, String>()
        param["operate"] = "userlogout"
        val params = RequestParams("https://api.app.example/1.0/index.php")
        params.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(param), AppSPUtils.getUserToken(this), 0))
        params.addParameter("operate", "userlogout")
        // The bar is shown before the post. onFinished hides it after success, error or cancel.
        showProgressBar("退出中...")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                // The order is analytics sign-off, clearing local information, chat logout,
                // opening MainActivity, then finishing this screen so Back does not return to it.
                MobclickAgent.onProfileSignOff()
                cleanInformation()
                rongLogout()
                openActivity(MainActivity::class.java)
                finish()

            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                // On error the user stays signed in on this screen and can tap logout again.
                Toast.makeText(this@SettingActivity, "退出失败，请重试", Toast.LENGTH_SHORT).show()

            }

            // A cancel does nothing here beyond onFinished hiding the progress bar.
            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onFinished() {
                hideProgressBar()
            }
        })
    }

    override fun getContentViewId(): Int {
        // Supplies the layout whose ids every findViewById cast in this class expects.
        return R.layout.activity_setting
    }
}
