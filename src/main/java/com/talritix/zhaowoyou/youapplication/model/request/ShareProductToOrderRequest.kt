package com.talritix.zhaowoyou.youapplication.model.request

import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

/**
 * Defaults are read from GuideInfoManager at each construction; guideKeyID and userId both take its
 * userId.
 */
data class ShareProductToOrderRequest(var data: ShareData,
                                      var guideKeyID: String = GuideInfoManager.getInstance().userId,
                                      var token: String = GuideInfoManager.getInstance().token,
                                      var userId: String = GuideInfoManager.getInstance().userId)
