/*
 * Dialog for editing an order's remark. showOrder stores the order, pre-fills the input with its
 * enquiry remark and shows the dialog. Save closes the dialog and hands the stored order and the
 * typed text to the listener. The dialog is sized to 80% of the screen width.
 */
package com.talritix.zhaowoyou.youapplication.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.VideoServiceOrderModel

class RemarkDialog(context: Context, var listener: OnSaveListener?) : Dialog(context, R.style.Dialog) {
    private val remarkInput: EditText
    /**
     * Stays null until showOrder is called, and is passed to the listener as it stands.
     */
    private var order: VideoServiceOrderModel? = null

    init {
        val inflater = LayoutInflater.from(context)

        val layout = inflater.inflate(R.layout.dialog_remark, null)
        remarkInput = layout.findViewById<EditText>(R.id.et_remark)
        // Must run before getScreenWidth below, which reads the size it records.
        ScreenUtils.initScreenSize(context)
        layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.findViewById<ImageView>(R.id.img_close).setOnClickListener { cancel() }
        layout.findViewById<Button>(R.id.btn_save).setOnClickListener {
            // The text is read after cancel, so the listener still receives what was typed.
            cancel()
            listener?.onSaveClick(order, remarkInput.text.toString())
        }
        setContentView(layout)

        val dialogWindow = window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        // On a 1080-pixel-wide screen this gives 864.
        lp?.width = (ScreenUtils.getScreenWidth() * 0.8f).toInt()
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    interface OnSaveListener {
        fun onSaveClick(order: VideoServiceOrderModel?, remark: String)
    }

    fun showOrder(order: VideoServiceOrderModel?) {
        this.order = order
        remarkInput.setText(order?.enquireRemarks)
        show()
    }
}
