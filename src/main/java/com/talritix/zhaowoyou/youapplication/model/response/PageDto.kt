package com.talritix.zhaowoyou.youapplication.model.response

/**
 * Paging fields are stored as sent; nothing here checks that they agree.
 */
data class PageDto (
    var offSet:Int//	跳过多少条

    ,var pageIndex:Int//	当前第几页

    ,var pageSize:Int//	每页多少条

    ,var totalNum:Int//	总共多少条

    ,var totalPage:Int//	总共多少页


)
