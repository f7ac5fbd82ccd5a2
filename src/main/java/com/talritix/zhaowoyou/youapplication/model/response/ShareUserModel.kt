/*
 * Holds a user's consult date, portrait URL, key ID and name as strings.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class ShareUserModel(
    var consultDate:String,
    var headPortraitURL:String,
    var userKeyID:String,
    var userName:String
)
