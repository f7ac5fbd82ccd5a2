/*
 * Full-screen video call screen. It loads the other party's profile through the view model and
 * shows the call duration from timer events on the event bus. Callers add and remove video views
 * through messages to mHandler, so each change runs later on that handler's looper and not inside
 * the caller's stack. Button taps become VideoEvent posts for other subscribers to act on. The
 * fragment registers with EventBus in lazyLoading and unregisters in onDetach. The host activity
 * must be VideoCommunicationActivity, because the voice state is read from it by cast.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.faceunity.ui.CircleImageView
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FullScreenVideoCommunicationFragment : ViewModelFragment<UserInfoViewModel>() {
    private var removeVideoViewMessage: Message? = null
    private var insertVideoViewMessage: Message? = null
    /**
     * Message what 1 adds the View carried in obj and what 2 removes it. Returning true marks the
     * message as handled.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            1 -> {
                insertVideoViewInner(msg.obj as View)
            }
            2 -> {
                removeVideoViewInner(msg.obj as View)
            }
        }
        return@Callback true
    })

    override fun getLayoutRes(): Int {
        return R.layout.fragment_full_screen_video
    }

    /**
     * The order matters: the arguments must be read before bindViewModel, because the user info
     * request uses userId.
     */
    override fun lazyLoading() {
        super.lazyLoading()
        EventBus.getDefault().register(this)
        getDataFromArguments()
        setOnClickListener(
            view!!.findViewById<ImageView>(R.id.img_call_off),
            view!!.findViewById<TextView>(R.id.tv_to_min_screen),
            view!!.findViewById<TextView>(R.id.tv_voice)
        )
        bindViewModel()
    }

    private fun bindViewModel() {
        // A failure whose message is null falls back to a generic user-info error text.
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            MediaUtils.showToast(context, it.first ?: "获取用户信息失败")
        })

        mViewModel?.getUserInfoData()?.observe(this, Observer {
            setGuestsViews(it)
        })

        // A missing user_id argument is sent as an empty id instead of skipping the request.
        mViewModel?.getUserInfo(userId ?: "")
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * 接收视频通话计时事件
     * 取出转换好的可显示通话时长字符串设置到TextView上
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeUpdate(communicationTimerEvent: VideoCommunicationActivity.CommunicationTimerEvent) {
        // Between onDestroyView and onDetach there is no view to show the time in.
        if (view == null) return
        view!!.findViewById<TextView>(R.id.tv_time).text = communicationTimerEvent.timeStr
    }

    private var channelId: String? = null
    private var userId: String? = null
    private var orderId: String? = null

    /**
     * These keys must match the ones newInstance writes. Each missing key leaves its field null.
     */
    private fun getDataFromArguments() {
        channelId = arguments?.getString("channel_id")
        userId = arguments?.getString("user_id")
        orderId = arguments?.getString("order_id")
    }

    /**
     * The inserted view fills the container, measured or not yet. The voice button is then synced
     * to the host activity, which must be VideoCommunicationActivity.
     */
    private fun insertVideoViewInner(view: View) {
        // This requires the fragment's view to exist. If the layout has no frame_video, nothing is
        // added.
        if (this.view!!.findViewById<FrameLayout>(R.id.frame_video) == null) {
            return
        }
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        this.view!!.findViewById<FrameLayout>(R.id.frame_video).addView(view)
        setVideoVoiceViewStatus((activity as VideoCommunicationActivity).voiceIsOpen)
    }

    private fun removeVideoViewInner(view: View) {
        // indexOfChild returns -1 for a view that is not a child, so removing an absent view does
        // nothing.
        if (this.view!!.findViewById<FrameLayout>(R.id.frame_video).indexOfChild(view) > -1) {
            this.view!!.findViewById<FrameLayout>(R.id.frame_video).removeView(view)
        }
    }

    /**
     * The add is queued, not done at once. When frame_video is missing, the message is built but
     * never sent.
     */
    fun insertVideoView(videoView: View) {
        insertVideoViewMessage = Message.obtain(mHandler, 1, videoView)
        if (this.view!!.findViewById<FrameLayout>(R.id.frame_video) != null) {
            insertVideoViewMessage?.sendToTarget()
        }
    }

    /**
     * This mirrors insertVideoView with message what 2. The removal runs when mHandler processes
     * the message.
     */
    fun removeVideoView(videoView: View) {
        removeVideoViewMessage = Message.obtain(mHandler, 2, videoView)
        if (this.view!!.findViewById<FrameLayout>(R.id.frame_video) != null) {
            removeVideoViewMessage?.sendToTarget()
        }
    }

    private fun setGuestsViews(guestsInfo: UserInfoModel) {
        Glide.with(this)
            .load(guestsInfo.data.headPortraitURL)
            .into(view!!.findViewById<CircleImageView>(R.id.img_user_head))
        view!!.findViewById<TextView>(R.id.tv_user_name).text = guestsInfo.data.nickName
        view!!.findViewById<TextView>(R.id.tv_user_phone).text = guestsInfo.data.phone
    }

    /**
     * One listener per view dispatches on the clicked id. Minimising and hanging up only post
     * events and change nothing here.
     */
    private fun setOnClickListener(vararg views: View) {
        views.forEach {
            it.setOnClickListener {
                when (it.id) {
                    R.id.tv_to_min_screen -> {
                        EventBus.getDefault().post(VideoEvent.EVENT_MIN_SCREEN)
                    }
                    R.id.img_call_off -> {
                        EventBus.getDefault().post(VideoEvent.EVENT_CALL_OFF)
                    }
                    R.id.tv_voice -> {
                        // Example: with voice open, the button switches to its closed look and
                        // EVENT_CLOSE_VOICE is posted. voiceIsOpen is only read here, never
                        // written.
                        val isOpen = (activity as VideoCommunicationActivity).voiceIsOpen
                        setVideoVoiceViewStatus(!isOpen)
                        if (isOpen) {
                            EventBus.getDefault().post(VideoEvent.EVENT_CLOSE_VOICE)
                        } else {
                            EventBus.getDefault().post(VideoEvent.EVENT_OPEN_VOICE)
                        }
                    }
                }
            }
        }
    }

    private fun setVideoVoiceViewStatus(voiceIsOpen: Boolean) {
        // The label names the action the tap will take: an open voice shows the open icon with the
        // text to close it.
        val drawableId = if (voiceIsOpen) R.mipmap.communication_voice_open else R.mipmap.communication_voice_close
        val drawable = this.resources.getDrawable(drawableId)
        view!!.findViewById<TextView>(R.id.tv_voice).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        view!!.findViewById<TextView>(R.id.tv_voice).text = if (voiceIsOpen) "关闭声音" else "打开声音"
    }

    companion object {
        /**
         * Null ids are allowed and are stored as null bundle values.
         */
        fun newInstance(channelId: String?, userId: String?, orderId: String?): FullScreenVideoCommunicationFragment {
            val frag = FullScreenVideoCommunicationFragment()
            val args = Bundle()
            args.putString("channel_id", channelId)
            args.putString("user_id", userId)
            args.putString("order_id", orderId)
            frag.arguments = args
            return frag
        }
    }

}
