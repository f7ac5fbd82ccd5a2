/*
 * Keeps a list of picked pictures that ends with an empty placeholder tile. Tapping the
 * placeholder asks the listener for a picture. addPicture puts the new picture before the
 * placeholder, or writes it into the placeholder once the list has reached limitCount.
 * deletePicture removes a tile and adds a placeholder back if none is left. Taps reach these
 * methods through PictureClickListener.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.util.MediaUtils

class SelectPictureListAdapter(val limitCount: Int, var list: MutableList<PickPictureModel>, var listener: OnPictureActionListener, var paragraphIndex: Int = -1): BaseQuickAdapter<PickPictureModel, BaseViewHolder>(R.layout.item_detail_photo, list) {

    /**
     * If the removed tile was the last filled one at the limit, no placeholder remains, so one is
     * appended.
     */
    fun deletePicture(index: Int, model: PickPictureModel?) {
        remove(index)

        val empty = data.find { it.isEmpty }
        if(empty == null)
            addData(PickPictureModel(null, null, true))
    }

    fun addPicture(filePath: String, pictureUrl: String){
        val list = super.getData()
        // A limitCount of 0 or less means there is no limit. Example with limitCount 3: [a, b,
        // empty] fills the placeholder and refreshes row 2, while [a, b, c] shows a toast naming
        // the limit and changes nothing.
        if(limitCount > 0 && list.size == limitCount) {
            //最后一个item是空白占位时，修改它的空白属性，更新
            val item = list.last()
            if (!item.isEmpty) {
                MediaUtils.showToast(mContext, "已经选择了" + limitCount + "张图片，不能再添加了")
                return
            }
            item.filePath = filePath
            item.fileUrl = pictureUrl
            item.isEmpty = false
            notifyItemChanged(limitCount - 1)
        }else {
            val model = PickPictureModel(filePath, pictureUrl, false)
            // The picture goes before the last item, taken as the placeholder, so [a, empty]
            // becomes [a, new, empty].
            addData(if (list.isNotEmpty()) list.size - 1 else 0, model)
        }
    }

    /**
     * At most limitCount items are exposed, as a view backed by the full list.
     */
    override fun getData(): MutableList<PickPictureModel> {
        val list = super.getData()
        if(limitCount > 0 && list.size > limitCount) {
            return list.subList(0, limitCount)
        }

        return super.getData()
    }

    override fun convert(helper: BaseViewHolder?, item: PickPictureModel?) {
        // The close icon shows only on real pictures, never on the placeholder.
        helper?.setGone(R.id.img_close, item != null && !item.isEmpty)
        if(item == null || item.isEmpty) {
            helper?.setImageResource(R.id.picture, R.drawable.greyjia)
        }else {
            Glide.with(mContext).load(item.fileUrl).into(helper?.getView<ImageView>(R.id.picture)!!)
        }
        // New listeners are made on each bind, tied to this item's model.
        helper?.setOnClickListener(R.id.img_close, PictureClickListener(0, this, item))
        helper?.setOnClickListener(R.id.picture, PictureClickListener(1,this, item))
    }

    fun interface OnPictureActionListener {
        fun onPictureAction(adapter: RecyclerView.Adapter<*>, paragraphIndex: Int?)
    }
}
