/*
 * Collects a real name, an ID number and two cropped photos, then submits them for real-name
 * verification in two network stages. Each photo slot is filled by a bottom dialog that chooses
 * camera or gallery. The result goes through a 9:16 crop into a fixed file and is kept as a
 * bitmap; dangqian records which slot (1 or 2) the pending camera, gallery and crop results belong
 * to. On submit the two files are uploaded first, and the server's file ids come back through an
 * event-bus message. Those ids are joined into imageId and sent with the name and number in a
 * signed POST.
 */
package com.mellafen.android.ui.personalcenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.mellafen.android.R
import com.mellafen.android.entity.EventMsg
import com.mellafen.android.entity.UploadMediaFilesEntity
import com.mellafen.android.ui.base.BaseActivity
import com.mellafen.android.util.CommonNetworkUtils
import com.mellafen.android.util.PhotoUtils
import com.mellafen.android.util.Util
import com.mellafen.android.widget.ErrorCodeHandle
import com.umeng.analytics.MobclickAgent

import io.rong.callkit.newface.utils.AppSPUtils
import io.rong.callkit.newface.utils.LogUtils

import java.io.File

import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.ex.HttpException
import org.xutils.http.RequestParams
import org.xutils.x

class IdentityAuthenticationActivity : BaseActivity() {
    private var imageUri: Uri? = null
    private var cropImageUri: Uri? = null
    private var dialog: Dialog? = null
    private var firstBitmap: Bitmap? = null
    private var secondBitmap: Bitmap? = null
    private val mData = ArrayList<File>()
    /**
     * Slot 1 always captures and crops into this file, and slot 2 into fileCropUri, so each new
     * photo overwrites the previous one. Submit uploads these files, not the bitmaps.
     */
    private val fileUri = File(Environment.getExternalStorageDirectory().path + "/photo.jpg")//第一张照片的路径
    private val fileCropUri = File(Environment.getExternalStorageDirectory().path + "/crop_photo.jpg")//第二张照片的路径

    private val CODE_GALLERY_REQUEST = 0xa0
    private val CODE_CAMERA_REQUEST = 0xa1
    private val CODE_RESULT_REQUEST = 0xa2
    /**
     * 1 or 2 once a slot has been tapped, -1 before that; onActivityResult and showImages both
     * read it to route the result.
     */
    var dangqian = -1
    private val OUTPUT_X = 720
    private val OUTPUT_Y = 1280
    /**
     * Built by uploadMediaFilesIdResult and cleared in onFinished, so each submit starts from an
     * empty string.
     */
    var imageId: String = ""

    override fun initView() {
        init("身份认证", true)
    }

    override fun initData() {
        findViewById<TextView>(R.id.identity_submit).setOnClickListener {
            val userName = findViewById<EditText>(R.id.real_user_name)
            if (TextUtils.isEmpty(userName.text)) {
                showToastMsgLong("请填写姓名")
                return@setOnClickListener
            }

            val idCode = findViewById<EditText>(R.id.real_id_code)
            if (TextUtils.isEmpty(idCode.text)) {
                showToastMsgLong("请填写身份证号")
                return@setOnClickListener
            }

            // The bitmaps only act as "slot filled" flags here; the upload reads the files behind
            // them.
            if (firstBitmap == null || secondBitmap == null) {
                showToastMsgLong("请完善证件照片信息。")
                return@setOnClickListener
            }

            // Rebuilt on every tap so the list holds exactly the two files, slot 1 first.
            mData.clear()
            mData.add(fileUri)
            mData.add(fileCropUri)
            getImgId()
        }

        //删除第一张图片
        findViewById<ImageView>(R.id.idcard_delete_image1).setOnClickListener {
            // Only the bitmap is dropped; the file on storage stays but cannot be submitted until
            // the slot is filled again.
            if (firstBitmap != null) {
                firstBitmap = null
                findViewById<ImageView>(R.id.id_caid_oneimage).setImageResource(R.drawable.figure_example_image)
                findViewById<ImageView>(R.id.idcard_delete_image1).visibility = View.INVISIBLE
            }
        }

        //删除掉第二张图片
        findViewById<ImageView>(R.id.idcard_delete_image2).setOnClickListener {
            if (secondBitmap != null) {
                secondBitmap = null
                findViewById<ImageView>(R.id.id_caid_twoimage).setImageResource(R.drawable.id_card_example_image)
                findViewById<ImageView>(R.id.idcard_delete_image2).visibility = View.INVISIBLE
            }
        }

        findViewById<ImageView>(R.id.id_caid_oneimage).setOnClickListener {
            // A filled slot ignores taps, so the user must delete the photo before picking a new
            // one.
            if (firstBitmap == null) {
                dangqian = 1
                showPhotoDialog(1)
            }
        }

        findViewById<ImageView>(R.id.id_caid_twoimage).setOnClickListener {
            if (secondBitmap == null) {
                dangqian = 2
                showPhotoDialog(2)
            }
        }
    }

    override fun onEventMainThread(msg: EventMsg?) {
        if (msg != null && "MEDIA_FILES_UPLOAD" == msg.msg) {
            // The event payload is cast to a list of upload results; this is the second half of
            // the upload started in getImgId.
            uploadMediaFilesIdResult(msg.obj as ArrayList<UploadMediaFilesEntity>)
        }
    }

    private fun uploadMediaFilesIdResult(dataList: ArrayList<UploadMediaFilesEntity>) {
        // Joins ids with "||" in list order, e.g. ids "a" then "b" give "a||b", then sends the
        // verification request.
        for (data: UploadMediaFilesEntity in dataList) {
            if (TextUtils.isEmpty(imageId)) {
                imageId = data.id
            } else {
                imageId += "||" + data.id
            }
        }
        newrealnameident()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(this.javaClass.simpleName)
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
        MobclickAgent.onPause(this)
    }

    //弹出照片选择框
    @SuppressLint("InflateParams")
    private fun showPhotoDialog(dangqian: Int) {
        // Each button clears the field after dismissing, so a later open always builds a fresh
        // dialog.
        dialog = null
        val builder = AlertDialog.Builder(this, R.style.remind_dialog)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.photo_selection_dialog, null)
        dialogView.findViewById<View>(R.id.dialog_photograph).setOnClickListener {
            autoObtainCameraPermission(1, dangqian)
            dialog!!.dismiss()
            dialog = null
        }
        dialogView.findViewById<View>(R.id.dialog_album).setOnClickListener {
            autoObtainCameraPermission(2, dangqian)
            dialog!!.dismiss()
            dialog = null
        }
        dialogView.findViewById<View>(R.id.dialog_cancel).setOnClickListener {
            dialog!!.dismiss()
            dialog = null
        }
        dialog = builder.create()
        dialog!!.show()
        val window = dialog!!.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimBottom)
        // The custom view is set on the window after show(), with bottom gravity and a slide
        // animation.
        window.setContentView(dialogView)
        //设置弹出框满屏
        val display = windowManager.getDefaultDisplay()
        val point = Point()
        display.getSize(point)
        val lp = dialog!!.window!!.attributes
        // Widens the dialog to the full display width so it spans the bottom of the screen.
        lp.width = point.x  // 设置宽度
        dialog!!.window!!.attributes = lp
    }

    /**
     * 拍照或从相册选取图片
     */
    private fun autoObtainCameraPermission(which: Int?, dangqian: Int?) {
        // which 1 means camera, any other value means gallery; dangqian only picks the target file
        // and is not used for the gallery.
        if (which == 1) {//拍照获取
            if (hasSdcard()) {
                var iconFile = fileCropUri
                if (dangqian == 1) {
                    iconFile = fileUri
                }
                //安卓7.0文件安全调用
                imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "com.mellafen.android.fileProvider", iconFile)
                } else {
                    Uri.fromFile(iconFile)
                }
                PhotoUtils.takePicture(this, imageUri!!, CODE_CAMERA_REQUEST)
            } else {
                showToastMsgLong("设备没有SD卡！")
            }
        } else {//相册获取
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving the slot as it was.
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == CODE_CAMERA_REQUEST -> {
                    // The crop output is the slot's fixed file, so a later crop for the same slot
                    // replaces it.
                    cropImageUri = if (dangqian == 1) {
                        Uri.fromFile(fileUri)
                    } else {
                        Uri.fromFile(fileCropUri)
                    }
                    // Crops at a 9:16 aspect ratio to a 720x1280 output; its result returns as
                    // CODE_RESULT_REQUEST.
                    PhotoUtils.cropImageUri(this, imageUri!!, cropImageUri!!, 9, 16, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST)
                }
                requestCode == CODE_GALLERY_REQUEST -> if (hasSdcard()) {
                    cropImageUri = if (dangqian == 1) {
                        Uri.fromFile(fileUri)
                    } else {
                        Uri.fromFile(fileCropUri)
                    }
                    // If the picked image's path cannot be resolved, a toast is shown and no crop
                    // starts.
                    val path = PhotoUtils.getPath(this, data!!.data!!) ?: return showToastMsgLong("无法读取该图片")
                    var newUri = Uri.parse(path)
                    // The resolved path is wrapped again as a content URI on API 24+ for the same
                    // reason as the camera URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newUri = FileProvider.getUriForFile(this, "com.mellafen.android.fileProvider", File(newUri!!.path))
                    }
                    PhotoUtils.cropImageUri(this, newUri!!, cropImageUri!!, 9, 16, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST)
                } else {
                    showToastMsgLong("设备没有SD卡！")
                }
                requestCode == CODE_RESULT_REQUEST -> {
                    // Reads back the cropped file; if decoding gives null, the slot stays empty.
                    val bitmap = PhotoUtils.getBitmapFromUri(cropImageUri!!, this)
                    if (bitmap != null) {
                        showImages(bitmap)
                    }
                }
            }
        }
    }

    private fun showImages(bitmap: Bitmap) {
        if (dangqian == 1) {
            firstBitmap = bitmap
            findViewById<ImageView>(R.id.id_caid_oneimage).setImageBitmap(bitmap)
            findViewById<ImageView>(R.id.idcard_delete_image1).visibility = View.VISIBLE
            // The second delete icon is hidden (GONE) while slot 2 is still empty.
            if (secondBitmap == null) findViewById<ImageView>(R.id.idcard_delete_image2).visibility = View.GONE
        } else {
            secondBitmap = bitmap
            findViewById<ImageView>(R.id.id_caid_twoimage).setImageBitmap(bitmap)
            findViewById<ImageView>(R.id.idcard_delete_image2).visibility = View.VISIBLE
        }
    }


    private fun hasSdcard(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun getImgId() {
        // Uploads a copy of mData after clearing the utility's own file list; no result returns
        // here, the ids arrive later in onEventMainThread.
        val mFileList = ArrayList<File>()
        for (index: Int in 0 until mData.size) {
            mFileList.add(mData[index])
        }
        CommonNetworkUtils.getInstance().clearnFileList()
        CommonNetworkUtils.getInstance().uploadMediaFiles(this, mFileList, "")
    }

    /**
     * 实名认证
     */
    private fun newrealnameident() {
        // This ordered map is used only to build the signed Authorization header. The same four
        // fields are added again as POST parameters below, so any change must be made in both
        // places.
        val params2Map = LinkedHashMap<String, String>()
        params2Map.put("operate", "newrealnameident")
        params2Map.put("ident_name", findViewById<EditText>(R.id.real_user_name).text.toString().trim())
        params2Map.put("ident_no", findViewById<EditText>(R.id.real_id_code).text.toString().trim())
        params2Map.put("ident_image", imageId)
        LogUtils.i("==>" + Util.encryptionString(params2Map))
        val params = RequestParams("https://api.sample.example/1.0/index.php")
        params.addHeader("Authorization", getHenderFile(Util.encryptionString(params2Map), AppSPUtils.getUserToken(this), 0))
        params.addParameter("operate", "newrealnameident")
        params.addParameter("ident_name", findViewById<EditText>(R.id.real_user_name).text.toString().trim())
        params.addParameter("ident_no", findViewById<EditText>(R.id.real_id_code).text.toString().trim())
        params.addParameter("ident_image", imageId)
        x.http().post(params,
                object : Callback.CommonCallback<String> {
                    override fun onSuccess(result: String) {
                        LogUtils.i("实名认证返回数据：" + result)
                        try {
                            val jsonObjects = JSONObject(result)
                            // A code of 0 means success and opens the closing dialog; other codes
                            // are shown through ErrorCodeHandle, and a body that is not valid JSON
                            // shows the failure toast.
                            if (jsonObjects.getInt("code") == 0) {
                                dialogShow("上传成功，新脸孔将在一个工作日内完成审核")
                            } else {
                                showToastMsgLong(ErrorCodeHandle.getInstance().init(jsonObjects.getInt("code")))
                            }
                        } catch (e: JSONException) {
                            showToastMsgLong("认证失败")
                        }
                    }

                    override fun onFinished() {
                        // Runs after success and error alike, so a retry rebuilds imageId from new
                        // upload ids instead of appending to old ones.
                        imageId = ""
                        hideProgressBar()
                    }

                    override fun onCancelled(cex: Callback.CancelledException) {

                    }

                    override fun onError(ex: Throwable, isOnCallback: Boolean) {
                        // Extra details are logged for HTTP errors only; every error shows the
                        // same failure toast.
                        if (ex is HttpException) {
                            val responseCode = ex.code
                            val responseMsg = ex.message
                            val errorResult = ex.result
                            Log.i(this@IdentityAuthenticationActivity.localClassName, "responseCode=$responseCode responseMsg=$responseMsg errorResult=$errorResult")
                        }
                        showToastMsgLong("认证失败")
                    }
                })
    }

    private fun dialogShow(content: String) {
        val dialog = android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("知道了") { dialog1: DialogInterface, _: Int ->
                    finish()
                    dialog1.dismiss()
                }
                .create()
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Run after show(), because the dialog's buttons exist only once it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_identity_authentication
    }

    override fun initListener() {

    }
}
