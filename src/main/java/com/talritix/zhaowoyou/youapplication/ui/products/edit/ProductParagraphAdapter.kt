/*
 * Binds each product body paragraph to a row with an editable title and description, a delete
 * button and a picture list. Text edits are written straight back into the paragraph objects
 * through watchers, so the list passed in is the live data. Each row's picture adapter gets
 * pickPictureListener and that paragraph's position. addPicture takes that position back as fIndex
 * to fill a slot in the same paragraph.
 */
package com.talritix.zhaowoyou.youapplication.ui.products.edit

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.customview.GridLayoutDivider
import com.talritix.zhaowoyou.youapplication.ui.products.PickPictureModel
import com.talritix.zhaowoyou.youapplication.ui.products.SelectPictureListAdapter

class ProductParagraphAdapter(val list: List<ProductParagraphModel>, var pickPictureListener: SelectPictureListAdapter.OnPictureActionListener) : BaseQuickAdapter<ProductParagraphModel, BaseViewHolder>(R.layout.item_offline_product_paragraph, list) {

    /**
     * indexOf uses data-class equality, so this removes the first paragraph equal to baseItem. A
     * null or absent item gives -1 and leaves the list unchanged.
     */
    private fun removeParagraph(baseItem: ProductParagraphModel?) {

        val index = list.indexOf(baseItem)
        if (index >= 0 && list.size > index) {
            remove(index)
        }
    }

    /**
     * fIndex must be a valid paragraph position, or list[fIndex] throws. If the paragraph has no
     * empty slot, nothing changes.
     */
    fun addPicture(filePath: String, pictureUrl: String, fIndex: Int) {
        val paragraph = list[fIndex]
        val pictureModel = paragraph.pictureList.find { it.isEmpty }
        val pictureIndex = pictureModel?.let { paragraph.pictureList.indexOf(it) } ?: -1
        if (pictureIndex == -1)
            return
        // An empty slot at position 2 is filled in place. Anywhere earlier, a filled model is
        // inserted before it and the placeholder shifts right. For example, [filled, empty]
        // becomes [filled, new, empty], while [filled, filled, empty] becomes three filled slots,
        // so later calls find no empty slot and return.
        if (pictureIndex == 2) {
            pictureModel?.isEmpty = false
            pictureModel?.fileUrl = pictureUrl
            pictureModel?.filePath = filePath

        } else {
            val pc = PickPictureModel(filePath, pictureUrl, false)
            paragraph.pictureList.add(pictureIndex, pc)
        }
        // Rebinding the row makes convert build a fresh picture adapter over the changed list.
        notifyItemChanged(fIndex)
    }

    override fun convert(holder: BaseViewHolder?, baseItem: ProductParagraphModel?) {
        val index = list.indexOf(baseItem)
        // The first paragraph cannot be deleted, so its delete button is hidden.
        holder?.setVisible(R.id.deleteView, index != 0)
        holder?.setOnClickListener(R.id.deleteView, object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeParagraph(baseItem)
            }
        })
        if (index == 0) {
            holder?.setText(R.id.numView,"* 第一段（不可删除）")
        } else {
            // Labels are 1-based, so index 2 shows 第3段.
            holder?.setText(R.id.numView,"第${index + 1}段" )
        }
        // A reused row still carries the watchers of the paragraph it showed before; they go before
        // its texts are set, so those reach no other paragraph.
        for (id in intArrayOf(R.id.titleView, R.id.desView)) {
            val view = holder!!.getView<EditText>(id)
            (view.tag as? TextWatcher)?.let { view.removeTextChangedListener(it) }
        }
        // Old watchers are already removed and new ones are not yet attached, so setting these
        // texts writes nothing back into any paragraph.
        holder?.setText(R.id.titleView, baseItem?.title)?.setText(R.id.desView, baseItem?.desc)
        val pictureList = baseItem!!.pictureList
        // The adapter gets the paragraph's own pictureList reference, the same list addPicture
        // edits.
        val adapter = SelectPictureListAdapter(3, pictureList, pickPictureListener, index)
        val recyclerView = holder?.getView<RecyclerView>(R.id.pictures)!!
        val space = ScreenUtils.dpToPx(mContext.resources, 6f)
        // The divider is added only once per RecyclerView, so reused rows don't stack extra
        // spacing.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(GridLayoutDivider(space))
        recyclerView.adapter = adapter
        val titleView = holder.getView<EditText>(R.id.titleView)
        // The watcher is stored in the view's tag so the next bind of this row can find and remove
        // it.
        titleView.addTextChangedListener(TitleWatcher(baseItem, titleView).also { titleView.tag = it })
        val desView = holder.getView<EditText>(R.id.desView)
        desView.addTextChangedListener(DescriptionWatcher(baseItem, desView).also { desView.tag = it })
    }

    /**
     * Copies the field's whole text into paragraph.title after every edit; the other two callbacks
     * do nothing.
     */
    class TitleWatcher(private val paragraph: ProductParagraphModel, private val text: EditText?) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            paragraph.title = text?.text?.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Copies the field's whole text into paragraph.desc after every edit.
     */
    class DescriptionWatcher(private val paragraph: ProductParagraphModel, private val text: EditText?) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            paragraph.desc = text?.text?.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}
