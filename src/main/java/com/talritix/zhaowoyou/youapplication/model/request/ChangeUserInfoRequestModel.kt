/*
 * Holds the request body for changing a guide's profile or publishing one picture or video. Every
 * field is nullable, and only the fields a constructor sets are filled; the rest stay null. Both
 * constructors take keyID from GuideInfoManager's userId, so each request names the current user
 * rather than a passed-in id.
 */
package com.talritix.zhaowoyou.youapplication.model.request

import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

/**
 * Desc: 修改导客信息、发布视频、发布图片请求
 * 导客信息：guideName headPortraitURL tag workDate scenicLocation details
 * 视频：videoUrl
 * 图片：picture
 */
class ChangeUserInfoRequestModel {
    var cityName: String? = null
    var guideCardID: String? = null
    var guideCardIDURL: String? = null
    var isCare: String? = null
    var isGuideCard: String? = null
    var phone: String? = null
    var province: String? = null
    var serviceStatus: String? = null
    var sex: String? = null
    var signature: String? = null
    var status: String? = null
    var keyID: String? = null
    var picture: String? = null
    var videoUrl: String? = null
    var guideName: String? = null
    var headPortraitURL: String? = null
    var tag: String? = null
    var workDate: String? = null
    var scenicLocation: String? = null
    var details: String? = null


    /*keyID：用户ID*/
    /*cityName：需要修改成的城市名称*/
    /*signature：签名*/
    /*phone：手机号码*/
    constructor(
        guideName: String?,
        headPortraitURL: String?,
        tag: String?,
        workDate: String?,
        scenicLocation: String?,
        details: String?
    ) {
        this.guideName = guideName
        this.headPortraitURL = headPortraitURL
        // keyID comes from the shared user state, not from a parameter, so GuideInfoManager has to
        // hold the user id before this model is built.
        keyID = GuideInfoManager.getInstance().userId
        this.tag = tag
        this.workDate = workDate
        this.scenicLocation = scenicLocation
        this.details = details
    }

    /**
     * @param urls 图片或者视频uri
     * @param type 图片还是视频
     */
    constructor(urls: String, type: Int) {
        keyID = GuideInfoManager.getInstance().userId
        // Type 1 selects picture; any other value, for example 2, fills videoUrl, so exactly one
        // of the two is set and the other stays null.
        if (type == 1) {
            picture = urls
        } else {
            videoUrl = urls
        }
    }
}
