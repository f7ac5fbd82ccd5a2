/*
 * Runs on subscription. It reads the item's path, opens it with MediaMetadataRetriever and emits
 * either one bitmap or an error, without calling onComplete.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import com.talritix.zhaowoyou.youapplication.model.response.MediaData

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.Hashtable

// Emits a frame near the start of the video, used as its thumbnail.
class VideoFrameSubscriber (private val data:MediaData): ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emmit: ObservableEmitter<Bitmap>) {
        val path = data.path!!
        val bitmap = try {
            val media = MediaMetadataRetriever()
            media.setDataSource(path, Hashtable())
            // The 10 is in microseconds. OPTION_CLOSEST_SYNC returns the sync frame nearest that
            // time, and the result may be null.
            val bitmap = media.getFrameAtTime(10, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            media.release()
            bitmap
        } catch (e: Exception) {
            null
        }

        if (bitmap != null) {
            emmit.onNext(bitmap)
        } else {
            // tryOnError does not throw if the observer is already disposed.
            emmit.tryOnError(IllegalStateException("can't get video frames from ${data.path}"))
        }
    }
}
