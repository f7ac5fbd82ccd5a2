/*
 * Lazily reads a preview URI, index and count from the fragment arguments, then hands the URI to a
 * VideoPlayerView after a 300 ms delay.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.os.Bundle
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment
import com.talritix.zhaowoyou.youapplication.customview.video.VideoPlayerView

class VideoPreViewFragment2 : LazyLoadingFragment() {

    private lateinit var preViewUri: String
    private var dataIndex = -1

    private var dataCount = -1

    override fun lazyLoading() {
        // Throws if there are no arguments or no URI string under the key.
        preViewUri = arguments?.getString(PREVIEW_URI)!!
        // Without the key, getInt yields 0, so -1 applies only when arguments are null; the count
        // likewise falls back to 0.
        dataIndex = arguments?.getInt(DATA_INDEX) ?: -1
        dataCount = arguments?.getInt(DATA_COUNT) ?: 0

        view!!.findViewById<VideoPlayerView>(R.id.video_view).postDelayed(
            {
                view!!.findViewById<VideoPlayerView>(R.id.video_view).setVideoUri(preViewUri)
            },
            300
        )
    }

    override fun getLayoutRes(): Int = R.layout.fragment_preview_video_player

    companion object {
        const val DATA_TYPE = "data_type"
        const val TYPE_VIDEO = 2
        const val DATA_INDEX = "data_index"
        const val DATA_COUNT = "data_count"
        const val PREVIEW_URI = "preview_uri"
    }
}
