/*
 * One picture slot: its local path, uploaded URL and empty flag.
 */
package com.talritix.zhaowoyou.youapplication.ui.products

data class PickPictureModel(var filePath: String?, var fileUrl: String?, var isEmpty: Boolean)
