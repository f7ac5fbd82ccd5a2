/*
 * Plain media item record: path, type code and local flag.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class MediaData(
    var path: String?,
    val type: Int,
    @get:JvmName("local") var isLocal: Boolean
) {
    /**
     * The property getter is renamed local(), so this isLocal() avoids a JVM signature clash.
     */
    fun isLocal() = isLocal
}
