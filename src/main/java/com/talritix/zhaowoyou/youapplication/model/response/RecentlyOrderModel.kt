package com.talritix.zhaowoyou.youapplication.model.response

/**
 * Every field is non-null, and the times stay as unparsed strings.
 */
data class RecentlyOrderModel(
    var meetingPlace:String//	集合地

    , var orderID:String//	订单编号

    , var productName:String//	行程名称

    ,var tripBeginTime:String//	开始时间

    ,var visitTime:String//	出游时间

    ,var addUser:String//	游客联系人

    ,var contactsPhone:String//	游客手机号

    ,var touristNumber:Int
)
