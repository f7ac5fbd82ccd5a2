/*
 * Shows a confirmation dialog with two buttons that cannot be dismissed any other way. Each button
 * closes the dialog first and then runs its own callback, so callers learn the choice only through
 * onCancel or onEnsure. The layout is wired in the constructor, and the window width is set in
 * show().
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R

class ConfirmDialog(context: Context, onCancel: () -> Unit, onEnsure: () -> Unit) :
    Dialog(context) {

    init {
        // The back key and touches outside do not close it, so one of the two buttons has to be
        // pressed.
        setCancelable(false)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_confirm_dialog, null)
        dialogView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            onCancel()
        }
        dialogView.findViewById<Button>(R.id.btn_ensure).setOnClickListener {
            dismiss()
            onEnsure()
        }
        setContentView(dialogView)
    }

    override fun show() {
        super.show()

        // The width is applied after super.show(), once the window is up, at 90% of screen width,
        // e.g. 1080 px gives 972.
        window?.attributes = window?.attributes?.apply {
            width = (ScreenUtils.getScreenWidth() * 0.9f).toInt()
        }
    }
}
