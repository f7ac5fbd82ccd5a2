/*
 * Wraps a list of MediaData entries as a single model object.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class UserMediaModel(
    val list: List<MediaData>
)
