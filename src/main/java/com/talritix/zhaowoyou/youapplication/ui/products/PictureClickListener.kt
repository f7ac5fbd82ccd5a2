package com.talritix.zhaowoyou.youapplication.ui.products

import android.view.View

class PictureClickListener(private val kind : Int, private val adapter: SelectPictureListAdapter, private val model: PickPictureModel?) : View.OnClickListener {

    /**
     * Kind 0 removes the model from the adapter. Kind 1 asks the listener for a picture, but only
     * for the empty placeholder. Any other kind throws.
     */
    override fun onClick(v: View?) {
        when(kind){
            0 -> adapter.deletePicture(adapter.list.indexOf(model), model)
            1 -> if(model != null && model.isEmpty) adapter.listener.onPictureAction(adapter, adapter.paragraphIndex)
            else -> throw NullPointerException()
        }
    }
}
