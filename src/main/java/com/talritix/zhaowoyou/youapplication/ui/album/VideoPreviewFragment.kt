/*
 * Shows one video for preview in a VideoView and can delete it through MineViewModel. lazyLoading
 * reads the arguments that newInstance builds, wires taps through PlaybackClickListener, and
 * starts looping playback once the video is prepared. deleteResource returns the deleted item to
 * the host activity as its result, while failures arrive through the view model's failure
 * LiveData.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.lifecycle.Observer
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class VideoPreviewFragment : ViewModelFragment<MineViewModel>() {

    private lateinit var preViewUri: String
    private var dataIndex = -1

    private var dataCount = -1
    private var videoIsPrepared = false

    fun deleteResource() {
        showLoadingDialog("正在删除文件")
        // Any value emitted by the returned LiveData counts as success: the activity gets
        // RESULT_OK with the type, index, count and URI, then finishes.
        mViewModel?.deleteResource(preViewUri, TYPE_VIDEO)?.observe(this, Observer {
            dismissLoadingDialog()
            activity?.let {
                it.setResult(Activity.RESULT_OK,
                    Intent().apply {
                        putExtra(DATA_TYPE, TYPE_VIDEO)
                        putExtra(DATA_INDEX, dataIndex)
                        putExtra(DATA_COUNT, dataCount)
                        putExtra(PREVIEW_URI, preViewUri)
                    })
            }
            activity?.finish()
        })
    }

    override fun lazyLoading() {
        super.lazyLoading()
        // Missing keys keep the defaults, an empty URI and the initial -1 index and count.
        preViewUri = arguments?.getString(PREVIEW_URI, "") ?: ""
        dataIndex = arguments?.getInt(DATA_INDEX, dataIndex) ?: dataIndex
        dataCount = arguments?.getInt(DATA_COUNT, dataCount) ?: dataCount
        view!!.findViewById<VideoView>(R.id.video_view).apply {
            setVideoURI(Uri.parse(preViewUri))
        }
        view!!.findViewById<VideoView>(R.id.video_view)
            .setOnClickListener(PlaybackClickListener(PlaybackClickListener.mode_stop, this))
        view!!.findViewById<VideoView>(R.id.video_view)
            .setOnCompletionListener(EmptyCompletionListener)
        view!!.findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
            // Skips to 500 ms when the duration exceeds 1 ms, then loops and plays with the icon
            // hidden.
            if (it.duration > 1) {
                it.seekTo(500)
            }
            it.isLooping = true
            view!!.findViewById<ImageView>(R.id.img_play).visibility = View.GONE
            it.start()
        }
        view!!.findViewById<ImageView>(R.id.img_play)
            .setOnClickListener(PlaybackClickListener(PlaybackClickListener.mode_play, this))

        // This is the failure path of deleteResource: it closes the dialog and toasts the message,
        // or a fallback when the message is null.
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            dismissLoadingDialog()
            MediaUtils.showToast(activity, it.first ?: "删除失败")
        })
    }

    override fun onDestroyView() {
        // Stops playback before super tears the view down.
        view!!.findViewById<VideoView>(R.id.video_view).stopPlayback()

        super.onDestroyView()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_preview_video

    companion object {
        const val DATA_TYPE = "data_type"
        const val TYPE_VIDEO = 2
        const val DATA_INDEX = "data_index"
        const val DATA_COUNT = "data_count"
        const val PREVIEW_URI = "preview_uri"

        fun newInstance(uri: String, dataIndex: Int, dataCount: Int): VideoPreviewFragment {
            val bundle = Bundle().apply {
                putInt(DATA_INDEX, dataIndex)
                putInt(DATA_COUNT, dataCount)
                putString(PREVIEW_URI, uri)
            }
            return VideoPreviewFragment().apply {
                arguments = bundle
            }
        }
    }
}
