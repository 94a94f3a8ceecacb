/*
 * Screen for creating or editing a LitePalPositionSurface row. The launching intent's "type" extra
 * picks the mode. 0 adds a new row, and any other value edits the row named by the "id" extra,
 * with the text fields pre-filled from extras. The button checks the five fields in order, then
 * inserts or updates the row and closes on success. The toolbar action opens
 * UpdateLocationActivity with request code 200, and its result refills the coordinate and city
 * fields.
 */
package com.mellafen.android.ui.personalcenter

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import com.mellafen.android.R
import com.mellafen.android.entity.LitePalPositionSurface
import com.mellafen.android.ui.base.BaseActivity
import com.mellafen.android.util.Util
import org.litepal.LitePal

class AddLocationActivity : BaseActivity() {
    /**
     * Set once in initView, then read on each button click to choose between insert and update.
     */
    var type: Int = 0
    /**
     * Row id used only by the update branch; in add mode it stays -1.
     */
    var id = -1L

    override fun getContentViewId(): Int {
        return R.layout.activity_add_location
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        if(type == 0) {
            init("添加位置", true)
        } else {
            // In edit mode a missing "id" extra becomes 0, not -1.
            id = intent.getLongExtra("id", 0)
            (findViewById<EditText>(R.id.editText0)).setText(intent.getStringExtra("show_name"))
            (findViewById<EditText>(R.id.editText1)).setText(intent.getDoubleExtra("longitude", 0.0).toString())
            (findViewById<EditText>(R.id.editText2)).setText(intent.getDoubleExtra("latitude", 0.0).toString())
            (findViewById<EditText>(R.id.editText3)).setText(intent.getStringExtra("city_code"))
            (findViewById<EditText>(R.id.editText4)).setText(intent.getStringExtra("location_name"))
            init("修改位置", true)
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<Button>(R.id.button).setOnClickListener {
            // Only the first failing check is reported, so a blank name with a bad longitude shows
            // only the name message.
            if(TextUtils.isEmpty(findViewById<EditText>(R.id.editText0).text)) {
                showToastMsgLong("显示昵称不能为空")
            } else if (findViewById<EditText>(R.id.editText1).text.toString().toDoubleOrNull() == null) {
                showToastMsgLong("请输入经度")
            } else if (findViewById<EditText>(R.id.editText2).text.toString().toDoubleOrNull() == null) {
                showToastMsgLong("请输入纬度")
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.editText3).text)) {
                showToastMsgLong("请输入城市code")
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.editText4).text)) {
                showToastMsgLong("请输入城市名称")
            } else if(type == 0) {
                // The city id is not editable on this screen and comes straight from the launching
                // intent.
                val litePalPositionSurface = LitePalPositionSurface(
                        findViewById<EditText>(R.id.editText0).text.toString(),
                        findViewById<EditText>(R.id.editText1).text.toString().toDouble(),
                        findViewById<EditText>(R.id.editText2).text.toString().toDouble(),
                        findViewById<EditText>(R.id.editText3).text.toString(),
                        findViewById<EditText>(R.id.editText4).text.toString(),
                        intent.getStringExtra("city_id"))
                // If save() returns false, the screen stays open so the user can retry.
                if (litePalPositionSurface.save()) {
                    showToastMsgLong("添加成功")
                    finish()
                } else {
                    showToastMsgLong("添加失败")
                }
            } else {
                // Edit mode reloads the stored row and overwrites only its five editable fields,
                // leaving cityid as stored.
                val litePalPositionSurface = LitePal.find(LitePalPositionSurface::class.java, id)
                litePalPositionSurface!!.showname = findViewById<EditText>(R.id.editText0).text.toString()
                litePalPositionSurface.longitude = findViewById<EditText>(R.id.editText1).text.toString().toDouble()
                litePalPositionSurface.latitude = findViewById<EditText>(R.id.editText2).text.toString().toDouble()
                litePalPositionSurface.citycode = findViewById<EditText>(R.id.editText3).text.toString()
                litePalPositionSurface.cityname = findViewById<EditText>(R.id.editText4).text.toString()
                if (litePalPositionSurface.save()) {
                    showToastMsgLong("修改成功")
                    finish()
                } else {
                    showToastMsgLong("修改失败")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.order_details_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Reuses the shared order_details_menu and swaps the official_service item's icon to the
        // add-location image.
        menu!!.findItem(R.id.official_service).setIcon(R.mipmap.add_location_image)
        return super.onPrepareOptionsMenu(menu)
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Toolbar back arrow: hides the soft keyboard before closing.
            android.R.id.home -> {
                Util.hideInput(this)
                finish()
            }
            R.id.official_service -> {
                // Request code 200 must match the check in onActivityResult.
                openReenterActivityByIntent(Intent(this, UpdateLocationActivity::class.java), 200)
            }
        }
        // Returns true for every item, including ones not handled above.
        return true
    }

    // Fills the coordinate and city fields with the location picked in UpdateLocationActivity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes must be 200, so a cancelled picker (result 0) leaves the fields untouched.
        if (requestCode == 200 && resultCode == 200) {
            // Coordinates arrive as string extras; the display name field is not changed.
            findViewById<EditText>(R.id.editText1).setText(data!!.getStringExtra("longitude"))
            findViewById<EditText>(R.id.editText2).setText(data.getStringExtra("latitude"))
            findViewById<EditText>(R.id.editText3).setText(data.getStringExtra("citycode"))
            findViewById<EditText>(R.id.editText4).setText(data.getStringExtra("cityname"))
        }
    }
}
