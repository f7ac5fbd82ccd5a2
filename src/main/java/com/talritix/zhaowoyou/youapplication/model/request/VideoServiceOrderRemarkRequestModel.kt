/*
 * Pairs an invitation remark string with the key of its invitation task.
 */
package com.talritix.zhaowoyou.youapplication.model.request

data class VideoServiceOrderRemarkRequestModel(
        var enquireRemarks:String,//	邀约备注
        var keyID:String//	邀约任务主键
)
