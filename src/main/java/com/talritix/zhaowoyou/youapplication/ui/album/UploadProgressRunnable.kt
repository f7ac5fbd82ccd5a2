/*
 * Writes one snapshot of uploaded and total bytes into the upload activity's loading dialog as a
 * percentage.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

internal class UploadProgressRunnable(private val uploadListener: UserMediaAlbumActivity.UploadListener,
                             private val uploadedBytes: Long,
                             private val totalBytes: Long) : Runnable {
    override fun run() {
        uploadListener.activity.loadingDialog.setMessage(buildString {
            append("上传进度")
            // For example, 512 of 2048 bytes gives 25.
            append(((uploadedBytes * 1.0F / totalBytes) * 100).toInt())
            append('%')
        })

        // At completion the video-library message replaces the 100% text.
        if (uploadedBytes == totalBytes) {
            uploadListener.activity.loadingDialog.setMessage("正在更新视频库")
        }
    }

}
