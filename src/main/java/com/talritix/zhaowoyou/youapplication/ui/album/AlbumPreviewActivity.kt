/*
 * Hosts one full-screen preview of a photo or a video, chosen by the type passed in the launching
 * intent. launch packs uri, type, index and count as extras. initView reads them back, builds the
 * title and adds the matching fragment to the container. The delete icon asks for confirmation and
 * hands the deletion to the fragment, which sets the activity's result itself. Leaving with the
 * back key or the back icon ends with a cancelled result.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment

class AlbumPreviewActivity : BaseActivity<Any>() {

    /**
     * Set once in initView; the delete dialog casts it to the concrete type to reach
     * deleteResource.
     */
    private lateinit var previewFragment: LazyLoadingFragment

    override fun getContentView(): Int = R.layout.activity_preview


    override fun initView() {
        // A missing extra reads as -1; a missing index or count picks the title string without a
        // count.
        val dataIndex = intent.getIntExtra(PhotoPreviewFragment.DATA_INDEX, -1)

        val dataCount = intent.getIntExtra(PhotoPreviewFragment.DATA_COUNT, -1)

        val dataType = intent.getIntExtra(PhotoPreviewFragment.DATA_TYPE, -1)

        val uri = intent.getStringExtra(PhotoPreviewFragment.PREVIEW_URI)

        val tittle: Int
        // Any type other than TYPE_PHOTO, including a missing one (-1), is treated as a video.
        if (dataType == PhotoPreviewFragment.TYPE_PHOTO) {
            tittle = if (dataIndex == -1 || dataCount == -1) {
                R.string.preview_photo
            } else {
                R.string.preview_photo_with_count
            }
        } else {
            tittle = if (dataIndex == -1 || dataCount == -1) {
                R.string.preview_video
            } else {
                R.string.preview_video_with_count
            }
        }

        // The index is passed one-based, so index 2 of count 5 formats with 3 and 5. With missing
        // extras the arguments become 0 and -1.
        findViewById<TextView>(R.id.tv_title).text =
            String.format(resources.getString(tittle), dataIndex + 1, dataCount)

        previewFragment = if (dataType == PhotoPreviewFragment.TYPE_PHOTO) {
            PhotoPreviewFragment.newInstance(uri, dataIndex, dataCount)
        } else {
            VideoPreviewFragment.newInstance(uri, dataIndex, dataCount)
        }

        // The fragment gets uri, index and count through its own arguments; the type only decides
        // which class is created.
        supportFragmentManager.beginTransaction().add(R.id.container, previewFragment).commit()

        findViewById<ImageView>(R.id.img_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils.showDialog(v.context, "系统提示", "确认是否删除？", "取消", null, "确认", object :
                    DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Runs only on the confirm button; the cancel button has a null listener.
                        if (previewFragment is PhotoPreviewFragment)
                            (previewFragment as PhotoPreviewFragment).deleteResource()
                        else
                            (previewFragment as VideoPreviewFragment).deleteResource()
                    }
                })
            }
        })

        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onBackPressed() {
        // Marks the back key as cancelled so the caller can tell it apart from a deletion, which
        // returns RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }


    companion object {
        /**
         * Started for a result, so the caller receives the deleted item's extras under
         * requestCode.
         */
        fun launch(
            context: Activity,
            uri: String,
            type: Int,
            index: Int,
            count: Int,
            requestCode: Int
        ) {
            val intent = Intent(context, AlbumPreviewActivity::class.java)
            intent.putExtra(PhotoPreviewFragment.DATA_TYPE, type)
            intent.putExtra(PhotoPreviewFragment.PREVIEW_URI, uri)
            intent.putExtra(PhotoPreviewFragment.DATA_COUNT, count)
            intent.putExtra(PhotoPreviewFragment.DATA_INDEX, index)

            context.startActivityForResult(intent, requestCode)

        }
    }


}
