package com.talritix.zhaowoyou.youapplication.model.response

/**
 * Times are kept as strings; nothing here parses or checks their format.
 */
data class OfflineProductOrderModel (
    var completeTime:String//	完成时间

    ,var orderAmount:Double//	订单金额

    ,var orderID:String//	订单编号

    ,var orderStatusName:String//	订单状态名称

    ,var productName:String//	行程名称

    ,var touristNumber:Int//	出行总人数

    ,var tripBeginTime:String//	开始时间

    ,var userNickName:String//	导游

    ,var userPhone:String//	手机

)
