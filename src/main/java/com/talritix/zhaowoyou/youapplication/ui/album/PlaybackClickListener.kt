/*
 * Handles taps on a VideoPreviewFragment's video controls. The mode fixed at construction decides
 * whether a tap pauses the video and shows the play icon, or hides the icon and starts playback.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.talritix.zhaowoyou.youapplication.R

class PlaybackClickListener(private val mode: Int,
                            private val fragment: VideoPreviewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any mode other than the two constants does nothing.
        when (mode) {
            mode_stop -> {
                val video = fragment.view!!.findViewById<VideoView>(R.id.video_view)
                // Pauses only when the video is playing, but shows the play icon either way.
                if (video.isPlaying) {
                    fragment.view!!.findViewById<VideoView>(R.id.video_view).pause()
                }
                fragment.view!!.findViewById<ImageView>(R.id.img_play).visibility = View.VISIBLE
            }
            mode_play -> {
                fragment.view!!.findViewById<ImageView>(R.id.img_play).visibility = View.GONE
                fragment.view!!.findViewById<VideoView>(R.id.video_view).start()
            }
        }
    }

    companion object {
        internal const val mode_stop = 0
        internal const val mode_play = 1
    }

}
