/*
 * Data holder for a video service order; @Keep stops shrinking from removing or renaming its
 * fields.
 */
package com.talritix.zhaowoyou.youapplication.model.response

import androidx.annotation.Keep

@Keep
data class VideoServiceOrderModel (
        var addTime:String,
        var enquireRemarks:String,
        var keyID:String,
        var second:Int,
        var userHeadPortraitURL:String,
        var userKeyID:String,
        var nickName:String
)
