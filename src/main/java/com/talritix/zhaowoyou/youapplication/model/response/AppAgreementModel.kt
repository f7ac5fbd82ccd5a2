/*
 * Carries one agreement's content and type; only its update time may be null.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class AppAgreementModel(
        var content:String,//	协议内容
        var addTime:String?,//	更新日期
        var type:Int,//	协议类型
        var typeName:String//	协议类型名称
)
