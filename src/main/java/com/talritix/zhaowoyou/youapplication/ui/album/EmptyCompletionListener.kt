/*
 * A MediaPlayer completion callback that ignores the end of playback.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.media.MediaPlayer

internal object EmptyCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        //播放完成
    }

}
