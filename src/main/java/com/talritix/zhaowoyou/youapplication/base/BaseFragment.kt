/*
 * Base fragment that inflates the layout a subclass returns and owns one loading dialog. The
 * dialog is built in onViewCreated, so showLoadingDialog does nothing before then, and onDetach
 * dismisses the dialog before the fragment leaves.
 */
package com.talritix.zhaowoyou.youapplication.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.util.TipDialog

abstract class BaseFragment: Fragment() {

    @LayoutRes
    abstract fun getLayoutRes():Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(),container,false)
    }

    private var loadingDialog: TipDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = TipDialog(context,R.style.DialogStyle)
    }

    override fun onDetach() {
        dismissLoadingDialog()
        super.onDetach()
    }
    /**
     * 显示 loading progress dialog
     * */
    fun showLoadingDialog(msg:String? = null) {
        loadingDialog?.showMessage(msg)
    }
    /**
     * dismiss loading progress dialog
     * */
    protected fun dismissLoadingDialog() {
        loadingDialog?.let {
            // Dismiss only while showing; with no dialog built yet this is a no-op.
            if (it.isShowing) {
                loadingDialog?.dismiss()
            }
        }
    }
}
