package com.talritix.zhaowoyou.youapplication.model.request

import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager as AppConfig

/**
 * Defaults are read from AppConfig at each construction; guideKeyID and userId both take its
 * userId.
 */
data class ShareProductToOrderRequest(var data: ShareData,
                                      var guideKeyID: String = AppConfig.getInstance().userId,
                                      var token: String = AppConfig.getInstance().token,
                                      var userId: String = AppConfig.getInstance().userId)
