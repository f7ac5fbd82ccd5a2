/*
 * Holds a key id paired with a phone number that may be absent.
 */
package com.talritix.zhaowoyou.youapplication.ui.userinfo

data class FinalInfoModel(val keyId: String, val phone: String?)
