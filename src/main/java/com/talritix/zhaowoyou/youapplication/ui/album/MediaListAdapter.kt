/*
 * Binds album items to grid cells in one of three ways. A local item shows the add-photo drawable.
 * A photo loads its path into the background image. A video shows the play mask and gets a frame
 * extracted asynchronously. Each video subscription is added to the composite disposable passed
 * in, so its owner can cancel pending extractions.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.model.response.MediaData
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers

class MediaListAdapter(list: List<MediaData>, var disposable: io.reactivex.disposables.CompositeDisposable) :
    BaseQuickAdapter<MediaData, BaseViewHolder>(R.layout.item_view_album_pic, list) {

    override fun convert(holder: BaseViewHolder?, item: MediaData?) {
        // Local cells return early and hide the mask, because a recycled cell may have shown a
        // video before.
        if (item?.isLocal == true) {
            holder?.setImageResource(R.id.btn_add, R.drawable.add_photo)?.setVisible(R.id.video_icon_mask, false)
            return
        } else if (item?.type == PhotoPreviewFragment.TYPE_PHOTO) {
            holder?.itemView!!.context.let {
                CommonUtils.loadImage(it, item.path, holder.getView<ImageView>(R.id.img_background))
            }
            Glide.with(mContext).load(item.path).into(holder.getView<ImageView>(R.id.img_background))
            holder?.setVisible(R.id.video_icon_mask, false)
        } else if (item?.type == VideoPreviewFragment.TYPE_VIDEO) {
            holder?.setVisible(R.id.video_icon_mask, true)
            holder.let {
                // Extraction errors go to ERROR_HANDLER and are dropped, so the cell gets no new
                // bitmap.
                io.reactivex.Observable.create(VideoFrameSubscriber(item))
                    .compose(RxSchedulers.instance.ioToMainTransformer())
                    .subscribe(BitmapConsumer(it), ErrorConsumer.ERROR_HANDLER)
                    .let {
                        disposable.add(it)
                    }
            }

        }


    }

}
