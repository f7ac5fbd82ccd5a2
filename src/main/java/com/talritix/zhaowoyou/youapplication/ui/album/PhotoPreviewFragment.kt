/*
 * Shows one photo and deletes it on request. newInstance stores uri, index and count in arguments.
 * lazyLoading copies them into fields, sets up the failure toast and loads the image.
 * deleteResource uses those fields, so lazyLoading must run first. A successful delete returns the
 * same keys to the hosting activity with RESULT_OK and finishes it.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class PhotoPreviewFragment : ViewModelFragment<MineViewModel>() {

    private var preViewUri: String? = null;
    private var dataIndex = -1
    private var dataCount = -1

    override fun getLayoutRes(): Int = R.layout.fragment_preview_photo

    fun deleteResource() {
        // A count of exactly 1 is refused so the album keeps one photo; a missing count (-1) is
        // not blocked.
        if (dataCount == 1) {
            CommonUtils.showDialog(context, "系统提示", "至少要保留一张照片，不能删除完!", "确定", null)
            return
        } else {
            showLoadingDialog("正在删除图片")
            mViewModel?.deleteResource(preViewUri!!, TYPE_PHOTO)
                ?.observe(this, Observer<BaseResponseModel<String>> {
                    dismissLoadingDialog()

                    activity?.let {
                        var intent = Intent()
                        intent.putExtra(DATA_TYPE, TYPE_PHOTO)
                        intent.putExtra(DATA_INDEX, dataIndex)
                        intent.putExtra(DATA_COUNT, dataCount)
                        intent.putExtra(PREVIEW_URI, preViewUri)
                        it.setResult(Activity.RESULT_OK, intent)
                    }

                    activity?.finish()
                })
        }
    }

    override fun lazyLoading() {
        super.lazyLoading()

        preViewUri = arguments?.getString(PREVIEW_URI, "") ?: ""

        dataIndex = arguments?.getInt(DATA_INDEX, dataIndex) ?: dataIndex

        dataCount = arguments?.getInt(DATA_COUNT, dataCount) ?: dataCount

        // Failures arrive here rather than at the delete observer, so the loading dialog is closed
        // on both paths. A null message falls back to a generic text.
        mViewModel?.requestFailedLiveData?.observe(this@PhotoPreviewFragment, Observer<Pair<String?, Int>> {
            dismissLoadingDialog()
            MediaUtils.showToast(activity, it.first ?: "删除失败")
        })


        Glide.with(this).load(preViewUri)
            .into(requireView().findViewById<ImageView>(R.id.pre_view))
    }


    companion object {
        fun newInstance(uri: String,index: Int,count: Int):PhotoPreviewFragment{
            val bundle = Bundle()
            bundle.putInt(DATA_INDEX, index)
            bundle.putInt(DATA_COUNT, count)
            bundle.putString(PREVIEW_URI, uri)
            return PhotoPreviewFragment().apply {
                arguments = bundle
            }
        }

        const val TYPE_PHOTO = 1

        /**
         * These keys serve as both intent extra names and bundle names, and AlbumPreviewActivity
         * shares them.
         */
        const val DATA_TYPE = "data_type"

        const val DATA_INDEX = "data_index"
        const val DATA_COUNT = "data_count"
        const val PREVIEW_URI= "preview_uri"


    }

}
