/*
 * Shows a video on a SurfaceView inflated from the view_player layout, through one MediaPlayer
 * held in a field. Setting a source resets the player, loads the URL and prepares it
 * asynchronously, and the prepared listener starts playback. Surface callbacks control the
 * player's lifetime: destroying the surface releases the player and marks it released, and the
 * next creation rebuilds it and reattaches the display.
 */
package com.talritix.zhaowoyou.youapplication.customview.video

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController

import com.talritix.zhaowoyou.youapplication.R

/**
 * Desc:视频播放
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr), SurfaceHolder.Callback {

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var playerController: MediaController.MediaPlayerControl
    /**
     * Set by freePlayer and cleared in surfaceCreated, which rebuilds mediaPlayer while it is
     * true.
     */
    private var released = false
    /**
     * Last URL given to setVideoUri, kept so a rebuilt player can load it again; null before the
     * first call.
     */
    private var videoUri: String? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_player, null)
        setViews(view)
        addView(view)
        initMediaPlayer(view)
    }

    /**
     * 释放视频播放实例
     */
    private fun freePlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
        released = true
    }

    /**
     * 初始化播放器
     * @param view 播放器显示的view
     */
    private fun initMediaPlayer(view: View) {
        mediaPlayer = MediaPlayer()

        mediaPlayer.setOnBufferingUpdateListener { _, _ ->
        }
        // Starts playback as soon as prepareAsync in setVideoUri completes, so callers never call
        // start themselves.
        mediaPlayer.setOnPreparedListener {
            it.start()
        }

        // Resets the player as soon as playback reaches the end, so a new source can be set.
        mediaPlayer.setOnCompletionListener {
            it.reset()
        }
    }

    /**
     * 控件初始化
     * @param view 播放器显示的view
     */
    private fun setViews(view: View) {
        val surfaceView = view.findViewById<SurfaceView>(R.id.video_view)
        surfaceView.holder.addCallback(this)
    }

    /**
     * 设置播放源
     * @param url 播放源
     */
    fun setVideoUri(url: String) {
        videoUri = url
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        // 停止后需回到空闲状态才能设置新的播放源
        mediaPlayer.reset()
        mediaPlayer.setDataSource(url)
        //网络视频需要prepareAsync
        mediaPlayer.prepareAsync()
    }


    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A surface back after surfaceDestroyed gets a new player, which plays the last source.
        if (released) {
            released = false
            initMediaPlayer(this)
            videoUri?.let { setVideoUri(it) }
        }
        // Runs on each surface creation, after any rebuild, so the current player draws to the new
        // holder.
        mediaPlayer.setDisplay(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        freePlayer()
    }

}
