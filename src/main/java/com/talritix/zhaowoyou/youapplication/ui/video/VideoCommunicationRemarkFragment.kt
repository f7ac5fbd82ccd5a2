/*
 * Lets the user write a remark for a video service order and send it with a button through
 * OrderViewModel, toasting the reply's message or a failure text. Text left in the field when the
 * view is destroyed is sent once more, without watching the result.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Observer

import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.base.ViewModelFragment
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils.showToast

class VideoCommunicationRemarkFragment : ViewModelFragment<OrderViewModel>() {

    private var orderId: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_video_communication_remark
    }

    override fun lazyLoading() {
        super.lazyLoading()
        orderId = arguments?.getString(KEY_ORDER_ID)
        requireView().findViewById<Button>(R.id.btn_remark).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val remarkText = requireView().findViewById<EditText>(R.id.et_remark).text
                // Empty text is not sent; a prompt toast is shown instead.
                if (remarkText != null && !remarkText.isEmpty()) {
                    mViewModel?.let {
                        // Each click observes a new result, so every send toasts its own reply
                        // message.
                        it.changeVideoServiceOrderRemark(requireView().findViewById<EditText>(R.id.et_remark).text.toString(), orderId)
                                ?.observe(this@VideoCommunicationRemarkFragment, Observer {
                                    showToast(context, it.message)
                                })
                    };
                }else{
                    showToast(context,"请添加备注信息")
                }

            }

        })

        // The first element of the failure pair is the message; a null one falls back to the
        // default text.
        mViewModel?.requestFailedLiveData?.observe(this, Observer {
            showToast(context,it.first?:"请求失败")
        })
    }




    override fun onDestroyView() {
        // The view is read before super.onDestroyView, while it still exists.
        val remarkStr = requireView().findViewById<EditText>(R.id.et_remark).text?.toString()
        if (!remarkStr.isNullOrEmpty()) {
            mViewModel?.changeVideoServiceOrderRemark(remarkStr, orderId)
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * The same key is written in newInstance and read in lazyLoading.
         */
        const val KEY_ORDER_ID = "orderid"
        public fun newInstance(orderId: String?): VideoCommunicationRemarkFragment {

            val args = Bundle()
            args.putString(KEY_ORDER_ID, orderId)
            val fragment = VideoCommunicationRemarkFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
