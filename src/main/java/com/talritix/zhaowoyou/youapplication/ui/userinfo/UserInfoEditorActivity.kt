/*
 * Lets the user edit their stored profile and submit it through UserInfoViewModel. initData builds
 * a UserInfoEditorModel from saved data and observes the view model's failure, completion and
 * upload LiveData. initView sets up a year-month picker and the click listeners, then fills the
 * fields from PreferenceUtils. Picking a head image runs a permission check, then the system
 * picker, then onActivityResult, which shows the image and starts an upload whose returned URL is
 * written into the model. Submitting runs checkParams, which copies the fields into the model or
 * throws IllegalArgumentException, then sends the model to modifyUserInfo and finishes with
 * RESULT_OK once a response arrives.
 */
package com.talritix.zhaowoyou.youapplication.ui.userinfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.faceunity.ui.CircleImageView
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.customview.UserTagInputFilter
import com.talritix.zhaowoyou.youapplication.customview.wheel.TimePickerView
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.view.TextFieldView
import com.example.utilslib.PreferenceUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Handles its own clicks through onClick, and uses loadingDialog from BaseActivity, which is shown
 * on submit and dismissed by requestCompleteLiveData.
 */
class UserInfoEditorActivity : BaseActivity<Any>(), View.OnClickListener {
    private lateinit var timePicker: TimePickerView
    /**
     * Assigned in initData; because it is lateinit, any read before that throws, so the upload
     * observer, onActivityResult and checkParams all depend on initData having run.
     */
    private lateinit var userInfoEditorModel: UserInfoEditorModel
    /**
     * Created lazily by viewModels through ViewModelFactory and scoped to this activity, so it
     * outlives configuration changes.
     */
    private val mViewModel: UserInfoViewModel by viewModels { ViewModelFactory() }

    companion object {
        const val REQUEST_PERMISSIONS = 1001
        const val REQUEST_PICK_IMG = 1000
        /**
         * All three must be granted before the picker opens; if any one is missing,
         * checkPermission requests the whole array again.
         */
        private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_user_info_editor
    }

    override fun initData() {
        userInfoEditorModel = UserInfoEditorModel.fromSavedData(this)
        // Shows the failure text, or a default message when the text is null; the Int in the pair
        // is not read here.
        mViewModel.requestFailedLiveData.observe(this, Observer<Pair<String?, Int>> { failure ->
            MediaUtils.showToast(
                this@UserInfoEditorActivity,
                failure.first ?: "请求失败"
            )
        })

        // Any emission dismisses the loading dialog shown on submit; the emitted value is ignored.
        mViewModel.requestCompleteLiveData.observe(this, Observer<Int> { loadingDialog.dismiss() })

        // Stores the URL from a finished upload in headPortraitURL, which checkParams accepts in
        // place of a local file path.
        mViewModel.uploadPictureData.observe(this, Observer<String> { userInfoEditorModel.headPortraitURL = it })
    }

    override fun initView() {
        // The current date sets both the picker's upper year and its initial selection; in year N
        // the range is 1900 to N.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val type = TimePickerView.Type.YEAR_MONTH
        timePicker = TimePickerView(this, type)
        timePicker.setCyclic(false)
        timePicker.setTitle("请选择参加工作时间")
        timePicker.setCancelable(true)
        timePicker.setRange(1900, calendar.get(Calendar.YEAR))
        timePicker.setTime(calendar.time)
        timePicker.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            @SuppressLint("SimpleDateFormat")
            override fun onTimeSelect(date: Date?) {
                // The selected month is written as text in the same pattern that checkParams
                // parses back; if formatting throws, for example on a null date, the field gets
                // null and checkParams then rejects it as empty.
                var selectedTime: String? = null
                try {
                    val format = SimpleDateFormat("yyyy年MM月")
                    selectedTime = format.format(date)
                } catch (e: Exception) {
                }

                findViewById<TextView>(R.id.et_select_time).text = selectedTime
            }
        })

        // Each of these four views sends its clicks to onClick, which switches on the view id.
        setViewOnClickListener(
            findViewById(R.id.img_back),
            findViewById(R.id.tv_submit),
            findViewById(R.id.ll_select_head),
            findViewById(R.id.ll_select_time)
        )

        setViewData()
    }

    /**
     * Fills each field from a stored preference value; only the head image and the work time have
     * a fallback when the value is missing.
     */
    private fun setViewData() {
        findViewById<EditText>(R.id.et_nick_name).setText(PreferenceUtils.getString(this, "name"))
        val userHead = PreferenceUtils.getString(this, "picture")
        // With a stored picture the image is loaded and the hint hidden; with none the image view
        // is hidden and the hint shown.
        if (userHead != null) {
            CommonUtils.loadImage(this, userHead, findViewById<CircleImageView>(R.id.iv_user_head))
            findViewById<TextView>(R.id.tv_hint_head).visibility = View.GONE
        } else {
            findViewById<CircleImageView>(R.id.iv_user_head).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hint_head).visibility = View.VISIBLE
        }

        // The filters are cleared before setText and the tag filter is installed after it, so the
        // stored tag goes in without passing through UserTagInputFilter and only later typing is
        // filtered.
        findViewById<EditText>(R.id.et_tags).filters = UserTagInputFilter.EMPTY_FILTERS

        val tag = PreferenceUtils.getString(this, "tag")
        if (!tag.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_tags).setText(tag)
        }

        findViewById<EditText>(R.id.et_tags).filters = UserTagInputFilter.getInstance(this)

        // Converts the stored date to display text, e.g. "2000-09-15" becomes "2000年09月"; a null
        // or unparsable value gives null and leaves the field unchanged.
        val workDate = PreferenceUtils.getString(this, "workDate")
        val workTime = try {
            val parse = SimpleDateFormat("yyyy-MM-dd").parse(workDate)
            val getDate = SimpleDateFormat("yyyy年MM月")
            getDate.format(parse)
        } catch (e: Exception) {
            null
        }

        if (!workTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.et_select_time).text = workTime
        }

        findViewById<TextFieldView>(R.id.et_goodAt_scenic).setInputText(PreferenceUtils.getString(this, "SCENICLOCATION"))

        findViewById<TextFieldView>(R.id.et_desc).setInputText(PreferenceUtils.getString(this, "details"))
    }

    private fun setViewOnClickListener(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    /**
     * Handles every OK result as an image pick: it resolves the file path, decodes and shows the
     * bitmap, records the path and starts the upload. Any exception is swallowed, so the earlier
     * head state stays in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        try {
            // 默认选择图片
            val filePath = getPickFileFromIntent(data)
            val parseFile = BitmapFactory.decodeFile(filePath)
            findViewById<CircleImageView>(R.id.iv_user_head).setImageBitmap(parseFile)
            findViewById<CircleImageView>(R.id.iv_user_head).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint_head).visibility = View.GONE
            userInfoEditorModel.headFilePath = filePath
            // The upload starts only when a path was resolved; its URL comes back through
            // uploadPictureData.
            userInfoEditorModel.headFilePath?.run {
                mViewModel.uploadUserHeadImage(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for the returned URI; it returns null when
     * the intent, its URI or the cursor is null.
     */
    private fun getPickFileFromIntent(data: Intent?): String? {
        var result: String? = null
        data ?: return result
        val originalUri = data.data ?: return result
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = contentResolver.query(originalUri, proj, null, null, null) ?: return result
        //获取游标第一行
        cursor.moveToFirst()
        //获取查询的字段
        val column_index = cursor.getColumnIndex(proj[0])
        //文件真正路径
        result = cursor.getString(column_index)
        cursor.close()
        return result
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_back -> finish()
            R.id.ll_select_head -> checkPermission()
            R.id.ll_select_time -> {
                timePicker.show()
            }
            // A validation failure shows its message and returns before the dialog appears. On
            // success, each response shows its message, sets RESULT_OK and finishes.
            R.id.tv_submit -> {
                try {
                    checkParams()
                } catch (e: IllegalArgumentException) {
                    MediaUtils.showToast(this, e.message)
                    return
                }
                loadingDialog.show()
                mViewModel.modifyUserInfo(userInfoEditorModel)
                    .observe(this, Observer { responseModel ->
                        MediaUtils.showToast(this, responseModel.message)
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    })
            }
        }
    }

    /**
     * 检查输入的数据
     */
    @SuppressLint("SimpleDateFormat")
    private fun checkParams() {
        // The checks run in field order, and each value is copied into the model only after its
        // check passes, so the first failure leaves the later fields uncopied.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_nick_name).text)) throw IllegalArgumentException("请输入昵称")

        userInfoEditorModel.nickName = findViewById<EditText>(R.id.et_nick_name).text.toString()

        // Either an uploaded URL or a picked local path satisfies this check, so a picked image
        // still passes while its upload is pending.
        if (TextUtils.isEmpty(userInfoEditorModel.headPortraitURL) && TextUtils.isEmpty(userInfoEditorModel.headFilePath))
            throw IllegalArgumentException("请设置用户头像")

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_tags).text)) throw IllegalArgumentException("请输入个人标签")

        userInfoEditorModel.userTags = findViewById<EditText>(R.id.et_tags).text.toString()

        if (TextUtils.isEmpty(findViewById<TextView>(R.id.et_select_time).text))
            throw IllegalArgumentException("请选择参加工作时间")

        // Converts the display text back into a date, e.g. "2000年9月" parses to 1 September 2000
        // and is then formatted as "2000-09-01" for workTime.
        var formatTime: Date? = null
        findViewById<TextView>(R.id.et_select_time).text.run {
            formatTime = try {
                SimpleDateFormat("yyyy年MM月").parse(this.toString())
            } catch (e: Exception) {
                null
            }
        }
        if (formatTime == null) throw IllegalArgumentException("请设置正确的参加工作时间(2000年9月)")

        var workTime: String? = null
        try {
            val getDate = SimpleDateFormat("yyyy-MM-dd")
            workTime = getDate.format(formatTime)
        } catch (e: Exception) {
        }

        if (workTime == null) throw IllegalArgumentException("请设置正确的参加工作时间(2000年9月)")

        userInfoEditorModel.workTime = workTime

        if (TextUtils.isEmpty(findViewById<TextFieldView>(R.id.et_goodAt_scenic).getInput())) throw IllegalArgumentException("请输入擅长景区")

        userInfoEditorModel.goodAtScenics = findViewById<TextFieldView>(R.id.et_goodAt_scenic).getInput()

        if (TextUtils.isEmpty(findViewById<TextFieldView>(R.id.et_desc).getInput())) throw IllegalArgumentException("请输入个人介绍")

        userInfoEditorModel.desc = findViewById<TextFieldView>(R.id.et_desc).getInput()
    }

    /**
     * If every permission is already granted the picker opens directly; otherwise the whole array
     * is requested and the flow continues in onRequestPermissionsResult.
     */
    private fun checkPermission() {
        var getPermissions = true

        for (permission in permissions) {
            val checkSelfPermission = ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED
            if (!checkSelfPermission) {
                getPermissions = false
            }
        }

        if (getPermissions) {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PICK_IMG
            )
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
        }

    }

    /**
     * Results are handled the same way whatever the request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var hasGetPermission = true
        grantResults.forEachIndexed { index, result ->
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasGetPermission = false
                //判断是否勾选禁止后不再询问，ture-是没勾选可以再申请权限；false-是权限被禁止不再提示
                val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permissions[index]
                )
                //               找到不允许的权限就可以打开设置页了，打开应用设置界面
                if (!shouldShowRequestPermissionRationale) {
                    AlertDialog.Builder(this).apply {
                        setTitle("系统提示")
                        setMessage("需要开启文件读写权限才能设置头像")
                        setPositiveButton("前往设置") { dialog, which ->
                            dialog.dismiss()
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                    }.create()
                        .show()
                }
            }
        }

        //权限没有全部申请
        if (!hasGetPermission) {
            // The picker opens only when no result in grantResults is a denial.
            return
        }
        startActivityForResult(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            REQUEST_PICK_IMG
        )
    }
}
