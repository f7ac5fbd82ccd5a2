/*
 * Edits or creates an offline route product: it loads the product by key id, fills the form, lets
 * the user add paragraphs and pictures, picks a meeting place, then checks the input and submits
 * it. Data arrives from getProductDetails into editModel, which setUpViewDatas binds to the fields
 * and to two picture adapters. A picture pick runs checkPermissions, then the gallery, then
 * onActivityResult, then the upload, then the uploadPictureData observer, and picturePosition and
 * pictureFilePath carry state across those steps. On submit, checkInput copies the fields into
 * editModel and throws IllegalArgumentException with a user message, which onClick shows as a
 * toast.
 */
package com.talritix.zhaowoyou.youapplication.ui.products.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.customview.GridLayoutDivider
import com.talritix.zhaowoyou.youapplication.customview.UserTagInputFilter
import com.talritix.zhaowoyou.youapplication.ui.location.PickLocationActivity
import com.talritix.zhaowoyou.youapplication.ui.products.OfflineProductViewModel
import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel
import com.talritix.zhaowoyou.youapplication.ui.products.SelectPictureListAdapter
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel
import com.talritix.zhaowoyou.youapplication.util.showToast
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_product_editor.*

class ProductEditorActivity : BaseActivity<Any>(), View.OnClickListener {

    // Both view models come from ViewModelFactory; this one loads and saves the product, while
    // mUserInfoViewModel below handles picture uploads through uploadUserHeadImage.
    private val mViewModel: OfflineProductViewModel by viewModels { ViewModelFactory() }
    private val mUserInfoViewModel: UserInfoViewModel by viewModels { ViewModelFactory() }
    // Null or empty means a new product; a non-empty id changes the title and makes a successful
    // save return RESULT_OK.
    private var keyId: String? = null
    // Local path of the most recently picked picture, passed with the upload result so the adapter
    // receives both.
    private var pictureFilePath = ""
    // Routes the next upload result: -1 targets the cover adapter, 0 or more is the paragraph
    // index.
    private var picturePosition = -1
    private lateinit var coverPictureAdapter: SelectPictureListAdapter
    private lateinit var paragraphAdapter: ProductParagraphAdapter

    // Assigned only when getProductDetails emits, so the add and submit clicks check isInitialized
    // first.
    private lateinit var editModel: OfflineProductEditModel

    override fun getContentView(): Int {
        return R.layout.activity_product_editor
    }

    override fun initView() {
        keyId = intent.getStringExtra(KEY_KEY_ID)
        if (!keyId.isNullOrEmpty()) {
            tv_title.text = "编辑定制线路"
        }
        // Only labels whose text contains "*" get recolored.
        setMustTextViews(tv_tag_line, tv_tag_price, tv_tag_tag, tv_tag_picture, tv_tag_features, tv_tag_place)
        setUpViewModels()
        setOnClickListener(img_back, tv_submit, tv_add_paragraph, ll_location, et_place)
    }

    private fun setUpViewModels() {
        // Each emission replaces editModel and rebuilds both adapters from it.
        mViewModel.getProductDetails(keyId).observe(this, {
            editModel = it
            setUpViewDatas()
        })
        hookViewModelEvent()
    }

    // Checks run in form order, so the first missing field's message is shown; fields that pass
    // before a failure are already written into editModel.
    private fun checkInput() {
        if (et_line_name.text.isNullOrEmpty()) throw IllegalArgumentException("请输入线路名称")
        editModel.productName = et_line_name.text.toString()
        if (et_price.text.isNullOrEmpty()) throw IllegalArgumentException("请输入价格")
        // A non-numeric price throws NumberFormatException, which is a subclass of
        // IllegalArgumentException, so onClick still catches it and toasts its message.
        editModel.price = et_price.text.toString().toDouble()
        if (et_tag.text.isNullOrEmpty()) throw IllegalArgumentException("请输入标签")
        // Space-separated tags are stored pipe-separated, e.g. "hike food" becomes "hike|food";
        // setUpViewDatas reverses this.
        editModel.tags = et_tag.text.toString().replace(" ", "|")

        // Pictures whose isEmpty is true do not count, so at least one real cover picture is
        // needed.
        if (editModel.coverPictures.filter { !it.isEmpty }.isEmpty()) throw IllegalArgumentException("请选择封面图片")
        if (et_features.text.isNullOrEmpty()) throw IllegalArgumentException("请输入特色景点")
        editModel.productFeatures = et_features.text.toString()

        // 检查行程特色各段的标题、文字介绍和图片
        checkParagraphInfo()
        // Optional field; it may stay null.
        editModel.postScript = et_guide_remark.text?.toString()   // 下导建议

        if (et_place.text.isNullOrEmpty()) throw IllegalArgumentException("请设置见面地点")
        editModel.location = et_place.text.toString()
        if (et_notice.text.isNullOrEmpty()) throw IllegalArgumentException("请输入注意事项")
        editModel.precautions = et_notice.text.toString()
        if (et_service_terms.text.isNullOrEmpty()) throw IllegalArgumentException("请输入服务条款")
        editModel.serviceTerms = et_service_terms.text.toString()
    }

    // Reads titles and descriptions straight from each row's view holder, with adapter position i
    // matching productParagraph[i]; messages use 1-based numbering.
    private fun checkParagraphInfo() {
        val size = editModel.productParagraph.size
        for (i in 0 until size) {
            val holder = recycler_features.findViewHolderForAdapterPosition(i) as BaseViewHolder
            val tvTitle = holder.getView<EditText>(R.id.titleView).text
            if (tvTitle.isNullOrEmpty()) throw IllegalArgumentException("请为行程特色的第${i + 1}段设置标题")
            editModel.productParagraph[i].title = tvTitle.toString()
            val tvDesc = holder.getView<EditText>(R.id.desView).text
            if (tvDesc.isNullOrEmpty()) throw IllegalArgumentException("请为行程特色的第${i + 1}段设置文字介绍")
            // Empty text was already rejected, so only lengths above 500 reach the else branch,
            // e.g. 501 characters gives the "超过500字" message.
            if (tvDesc.length in 1..500) {
                editModel.productParagraph[i].desc = tvDesc.toString()
            } else {
                throw IllegalArgumentException("行程特色的第${i + 1}段文字介绍超过500字了")
            }
            // 检查是否有图片
            val nonEmptyPictures = editModel.productParagraph[i].pictureList.filter { !it.isEmpty }
            if (nonEmptyPictures.isEmpty()) {
                throw IllegalArgumentException("请为行程特色的第${i + 1}段设置图片")
            }
        }
    }

    // Turns the gallery's content Uri into a file path through the MediaStore DATA column and
    // reads only the first row; it returns null when there is no Uri or the query returns no
    // cursor.
    private fun getPickFileFromIntent(data: Intent?): String? {
        if (data == null || data.data == null) {
            return null
        }
        val cursor = contentResolver.query(data.data!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            cursor.close() // 关闭 cursor
            return path
        }
        return null
    }

    private fun hookViewModelEvent() {
        mViewModel.requestFailedLiveData.observe(this, {
            showToast(it.first ?: "请求失败")
        })
        mViewModel.requestCompleteLiveData.observe(this, {
            loadingDialog.dismiss()
        })
        // The dialog is shown for both create and edit, but only an edit sets RESULT_OK for the
        // caller.
        mViewModel.createOrUpdateData.observe(this, {
            loadingDialog.dismiss()
            if (!keyId.isNullOrEmpty()) {
                setResult(Activity.RESULT_OK)
            }
            CommonUtils.showDialog(this, "系统提示", "新的线路已经编辑完成，需要后台审核后才能发布成功", "知道了", null)
        })
        mUserInfoViewModel.requestFailedLiveData.observe(this, {
            showToast("图片上传失败:" + it.first)
        })
        mUserInfoViewModel.requestCompleteLiveData.observe(this, {
            loadingDialog.dismiss()
        })
        // The target is chosen by picturePosition, which was set when the pick started.
        mUserInfoViewModel.uploadPictureData.observe(this, {
            if (picturePosition >= 0) {
                paragraphAdapter.addPicture(pictureFilePath, it, picturePosition)
            } else {
                coverPictureAdapter.addPicture(pictureFilePath, it)
            }
        })
    }

    private fun setUpViewDatas() {
        et_line_name.setText(editModel.productName)
        et_price.setText(editModel.price?.toString())
        // Turns stored pipes back into spaces, the inverse of checkInput.
        et_tag.setText(editModel.tags?.replace("|", " "))
        et_features.setText(editModel.productFeatures)
        et_guide_remark.setText(editModel.postScript)
        et_place.text = editModel.location
        // Precautions and service terms only overwrite the field when non-empty, so the layout's
        // own text stays otherwise.
        if (!editModel.precautions.isNullOrEmpty()) et_notice.setText(editModel.precautions)
        if (!editModel.serviceTerms.isNullOrEmpty()) et_service_terms.setText(editModel.serviceTerms)
        et_tag.filters = UserTagInputFilter.getInstance(this)

        val coverPictures = editModel.coverPictures
        // Exceptions thrown while starting a cover pick are discarded; the paragraph listener
        // below has no such catch.
        val coverPictureListener = SelectPictureListAdapter.OnPictureActionListener { _, item ->
            try {
                pickPickture(item, REQ_PICK_COVER_PIC)
            } catch (e: Exception) {
            }
        }
        coverPictureAdapter = SelectPictureListAdapter(3, coverPictures, coverPictureListener)
        recycler_pic_cover.addItemDecoration(GridLayoutDivider(ScreenUtils.dpToPx(resources, 6.0f)))
        recycler_pic_cover.adapter = coverPictureAdapter

        val paragraphs = editModel.productParagraph

        val paragraphPictureListener = SelectPictureListAdapter.OnPictureActionListener { _, item ->
            pickPickture(item, REQ_PICK_PARAGRAPH_PIC)
        }
        paragraphAdapter = ProductParagraphAdapter(paragraphs, paragraphPictureListener)
        recycler_features.adapter = paragraphAdapter
    }


    // 选择图片
    private fun pickPickture(position: Int?, reqCode: Int) {
        checkPermissions {
            // A null position maps to -1, which sends the upload result to the cover adapter; it
            // is set only after permission is granted.
            picturePosition = position ?: -1
            val album = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(album, reqCode)
        }
    }

    companion object {
        private const val REQ_PICK_COVER_PIC = 101
        private const val REQ_PICK_PARAGRAPH_PIC = 102
        private const val REQ_PICK_LOCATION = 103
        const val KEY_KEY_ID = "KEY_ID"
    }

    private fun setMustTextViews(vararg tvs: TextView) {
        tvs.forEach {
            setMustColumn(it)
        }
    }

    // Only the first character is colored red, so this relies on "*" being first, e.g. "*价格".
    private fun setMustColumn(tv: TextView) {
        if (!tv.text.contains("*")) return
        val spannableString = SpannableString(tv.text)

        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.red))
        spannableString.setSpan(colorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = spannableString
    }

    private fun setOnClickListener(vararg tvs: View) {
        tvs.forEach { it.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.tv_add_paragraph -> {
                // Before the product has loaded there is nothing to add to or submit.
                if (!::editModel.isInitialized) return
                // The current size is the new row's index, e.g. two rows give 2; it serves as the
                // new placeholder picture's id and as the insert position.
                val count = editModel.productParagraph.size // 计算有多少行了
                editModel.productParagraph.add(ProductParagraphModel(pictureList = mutableListOf(PickPictureModel(count.toString(), null, true))))
                paragraphAdapter.notifyItemInserted(count)
            }
            R.id.tv_submit -> {
                if (!::editModel.isInitialized) return
                try {
                    checkInput()
                } catch (e: IllegalArgumentException) {
                    // Any validation failure is toasted and the submit stops before the loading
                    // dialog appears.
                    e.printStackTrace()
                    showToast(e.message)
                    return
                }
                loadingDialog.showMessage("正在创建线路")
                mViewModel.createOrUpdateOfflineProduct(editModel)
            }
            // Both the location row and the place field open the same picker with
            // REQ_PICK_LOCATION.
            R.id.ll_location -> {
                startActivityForResult(Intent(this, PickLocationActivity::class.java), REQ_PICK_LOCATION)
            }
            R.id.et_place -> {
                startActivityForResult(Intent(this, PickLocationActivity::class.java), REQ_PICK_LOCATION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQ_PICK_LOCATION) {
            // The picker returns the address and coordinates as the extras "Address", "Lat" and
            // "Lon".
            editModel.location = data!!.getStringExtra("Address")
            editModel.locationLat = data.getStringExtra("Lat")
            editModel.locationLon = data.getStringExtra("Lon")
            et_place.text = editModel.location
            return
        }
        // Every other successful request is treated as a picture pick; when no path resolves,
        // nothing is uploaded.
        val filePath = getPickFileFromIntent(data) ?: return
        pictureFilePath = filePath
        loadingDialog.showMessage("正在上传图片")
        // The result arrives in the uploadPictureData observer, which uses pictureFilePath and
        // picturePosition.
        mUserInfoViewModel.uploadUserHeadImage(filePath)
    }

    /**
     * 检查权限
     */
    private fun checkPermissions(callback: () -> Unit) {
        // Before API 23, storage permissions are granted at install, so the callback runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback()
            return
        }
        // RxPermissions request emits one combined Boolean for both permissions. A false
        // decrements this counter, and the callback runs only while it is still 2. Each call
        // starts a fresh counter.
        var grantedCount = 2
        // The subscription is registered through addDisposable.
        addDisposable(RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe {
                    if (!it) {
                        grantedCount--
                        showToast("没有文件权限，不能调用系统相册")
                    } else if (grantedCount == 2) {
                        callback()
                    }
                })
    }
}
