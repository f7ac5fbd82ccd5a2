/*
 * Holds a list of BizListInfo items alongside a PageDto; both mutable.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class OfflineProductModel(
    var bizListInfo: List<BizListInfo>,
    var pageDto: PageDto
)
