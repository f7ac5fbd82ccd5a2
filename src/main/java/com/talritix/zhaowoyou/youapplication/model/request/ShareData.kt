/*
 * Pairs one route key ID with a list of user key IDs.
 */
package com.talritix.zhaowoyou.youapplication.model.request

data class ShareData(var routeKeyID:String,
                     var userKeyIDs:List<String>)
