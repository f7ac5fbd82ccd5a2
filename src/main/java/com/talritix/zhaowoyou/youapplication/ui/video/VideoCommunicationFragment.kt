/*
 * Shows one side of a video call: a container for a video view handed in from outside, the other
 * party's avatar, name and phone, a running call time, and buttons for voice, hang-up and window
 * switching. insertVideoView and removeVideoView wrap each request in a Handler message, sending
 * it at once if the view exists or holding it until onViewCreated. The handler then adds or
 * removes the view in the container. lazyLoading registers with EventBus, reads the arguments,
 * wires the buttons and asks the view model for user info, whose result fills the guest views.
 * Clicks become VideoEvent posts, and timer events from the activity update the time until
 * onDestroy unregisters.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.faceunity.ui.CircleImageView
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCommunicationFragment : ViewModelFragment<UserInfoViewModel>(), View.OnClickListener {


    private var channelId: String? = null

    private var userId: String? = null

    private var orderId: String? = null

    private var insertVideoViewMessage: Message? = null

    private var removeVideoViewMessage: Message? = null


    /**
     * The handler treats what 1 as add and what 2 as remove, with obj as the video view; other
     * codes are ignored. Returning true marks every message as handled.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            1 -> { // insert
                insertVideoViewInner(msg.obj as View)
            }
            2 -> { // remove
                removeVideoViewInner(msg.obj as View)
            }
            else -> {
            }
        }
        true
    });

    override fun getLayoutRes(): Int {
        return R.layout.fragment_video_communication
    }


    // Without a view yet the message stays pending and is sent from onViewCreated; a later
    // request replaces the pending one of the other kind
    public fun insertVideoView(videoView: View) {
        // Message.obtain binds the target handler, the code and the view, so sendToTarget needs
        // nothing more.
        insertVideoViewMessage = Message.obtain(mHandler, 1, videoView)
        removeVideoViewMessage = null
        // A found container shows the fragment's view exists, so the message is sent now;
        // otherwise it stays pending for onViewCreated.
        if (view?.findViewById<FrameLayout>(R.id.video_container) != null) {
            insertVideoViewMessage?.sendToTarget()
            insertVideoViewMessage = null
        }
    }

    public fun removeVideoView(videoView: View) {
        removeVideoViewMessage = Message.obtain(mHandler, 2, videoView)
        // Clearing the pending insert makes the latest request win: an insert and then a remove
        // before the view exists leaves only the remove to send.
        insertVideoViewMessage = null
        if (view?.findViewById<FrameLayout>(R.id.video_container) != null) {
            removeVideoViewMessage?.sendToTarget()
            removeVideoViewMessage = null
        }
    }


    private fun insertVideoViewInner(view: View) {
        if (requireView().findViewById<FrameLayout>(R.id.video_container) != null) {
            // The video fills the container, measured or not yet.
            val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            view.layoutParams = lp
            requireView().findViewById<FrameLayout>(R.id.video_container).addView(view)
            // The host must be VideoCommunicationActivity, or the cast throws; the voice icon is
            // synced to its voiceIsOpen whenever a video view is added.
            val videoActivity = (requireActivity() as VideoCommunicationActivity)
            updateVideoVioceStatus(videoActivity.voiceIsOpen)
        }
    }

    private fun removeVideoViewInner(view: View) {
        // indexOfChild returns -1 for a view that is not a child, so only a view this container
        // holds is removed.
        if (requireView().findViewById<FrameLayout>(R.id.video_container).indexOfChild(view) > -1) {
            requireView().findViewById<FrameLayout>(R.id.video_container).removeView(view)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // At most one of them is pending; once sent, a message is not kept for a later view.
        insertVideoViewMessage?.sendToTarget()
        removeVideoViewMessage?.sendToTarget()
        insertVideoViewMessage = null
        removeVideoViewMessage = null

    }

    override fun lazyLoading() {
        super.lazyLoading()
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        getDataFromArguments()
        setOnClickListener(requireView().findViewById(R.id.img_voice_channel_switch),
                requireView().findViewById(R.id.img_close),
                requireView().findViewById(R.id.img_window_switch))

        bindViewModel()
        // A missing user id is sent as an empty string.
        mViewModel?.getUserInfo(userId ?: "")
        val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tag)
        // The tag row stays hidden until the first timer event shows it.
        relativeLayout.visibility = View.INVISIBLE
    }


    private fun bindViewModel() {
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        mViewModel?.getUserInfoData()?.observe(this, Observer {
            setGuestsViews(it)
        })
    }

    private fun setGuestsViews(guestsInfo: UserInfoModel?) {
        // A null model emitted here throws on the non-null assertion.
        Glide.with(this)
                .load(guestsInfo!!.data.headPortraitURL)
                .into(requireView().findViewById<CircleImageView>(R.id.img_user_head))
        requireView().findViewById<TextView>(R.id.tv_user_name).text = guestsInfo.data.nickName
        requireView().findViewById<TextView>(R.id.tv_user_phone).text = guestsInfo.data.phone
    }

    private fun getDataFromArguments() {
        channelId = arguments?.getString("channel_id")
        userId = arguments?.getString("user_id")
        orderId = arguments?.getString("order_id")
    }

    private fun setOnClickListener(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_voice_channel_switch -> {
                val videoActivity = (requireActivity() as VideoCommunicationActivity)
                // The icon shows the toggled state, while the event is chosen from the activity's
                // current value: if voice is open, the icon turns to closed and EVENT_CLOSE_VOICE
                // is posted.
                updateVideoVioceStatus(!videoActivity.voiceIsOpen)
                if (videoActivity.voiceIsOpen) {
                    EventBus.getDefault().post(VideoEvent.EVENT_CLOSE_VOICE)
                } else {
                    EventBus.getDefault().post(VideoEvent.EVENT_OPEN_VOICE)
                }
            }
            R.id.img_close -> {
                EventBus.getDefault().post(VideoEvent.EVENT_CALL_OFF)
            }
            R.id.img_window_switch -> {
                EventBus.getDefault().post(VideoEvent.EVENT_FULL_SCREEN)
            }
        }
    }

    private fun updateVideoVioceStatus(voiceIsOpen: Boolean) {
        requireView().findViewById<ImageView>(R.id.img_voice_channel_switch)
                .setImageResource(if (voiceIsOpen) R.mipmap.video_voice_open_small else R.mipmap.video_voice_close_small)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeUpdate(time: VideoCommunicationActivity.CommunicationTimerEvent) {
        // Between onDestroyView and onDestroy there is no view to show the time in.
        if (view == null) return
        val timeView = requireView().findViewById<TextView>(R.id.tv_time)
        // An empty time field marks the first tick: only then is the tag row shown and the calling
        // image loaded, not on every update.
        if (timeView.text == null || timeView.text.isEmpty()) {
            val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tag)
            relativeLayout.visibility = View.VISIBLE
            Glide.with(this)
                    .load(R.mipmap.video_calling)
                    .into(requireView().findViewById<ImageView>(R.id.img_gif))
        }
        requireView().findViewById<TextView>(R.id.tv_time).text = time.timeStr
    }

    companion object {
        /**
         * The keys must match those read in getDataFromArguments; null values are stored as given.
         */
        public fun newInstance(channelId: String?, userId: String?, orderId: String?): VideoCommunicationFragment {
            val fragment = VideoCommunicationFragment()
            val args = Bundle()
            args.putString("channel_id", channelId)
            args.putString("user_id", userId)
            args.putString("order_id", orderId)
            fragment.arguments = args
            return fragment
        }
    }
}
