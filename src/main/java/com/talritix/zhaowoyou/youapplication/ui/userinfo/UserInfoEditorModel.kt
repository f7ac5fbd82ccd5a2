/*
 * Holds a guide's editable profile fields, with the user id and account wrapped in a
 * FinalInfoModel. The companion factory fills the fields from the cached guide info when there is
 * any, and from preference keys otherwise; headFilePath starts null either way.
 */
package com.talritix.zhaowoyou.youapplication.ui.userinfo

import android.content.Context

import androidx.annotation.Keep

import com.example.utilslib.PreferenceUtils
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager

@Keep
data class UserInfoEditorModel(
    val finalInfo: FinalInfoModel,
    var nickName: String?, var headPortraitURL: String?,
    var headFilePath: String?, var userTags: String?,
    var workTime: String?, var desc: String?,
    var goodAtScenics: String?
) {

    companion object {

        // Builds the editor state from the cached guide info, falling back to the saved preferences.
        fun fromSavedData(context: Context): UserInfoEditorModel {
            // The id and account are always read from preferences, even when cached guide info
            // exists.
            val id = PreferenceUtils.getStringOrEmpty(context, "user_id")
            val account = PreferenceUtils.getStringOrEmpty(context, "account")
            val finalInfo = FinalInfoModel(id, account)
            val model = GuideInfoManager.getInstance().getGuideInfo()
            // A non-null cached model takes precedence, and no profile preference keys are read in
            // that case.
            if (model != null) {
                return UserInfoEditorModel(
                    finalInfo,
                    model.guideName,
                    model.headPortraitURL,
                    null,
                    model.tag,
                    model.workDate,
                    model.details,
                    model.scenicLocation
                )
            }

            // This fallback runs only when GuideInfoManager returns null.
            val nickName = PreferenceUtils.getStringOrEmpty(context, "name")
            val headPortraitURL = PreferenceUtils.getStringOrEmpty(context, "picture")
            val tag = PreferenceUtils.getStringOrEmpty(context, "tag")
            val workTime = PreferenceUtils.getStringOrEmpty(context, "workDate")
            val desc = PreferenceUtils.getStringOrEmpty(context, "details")
            val goodAtScenics = PreferenceUtils.getStringOrEmpty(context, "SCENICLOCATION")
            // The arguments are positional, so tag fills userTags and workTime comes before desc.
            return UserInfoEditorModel(
                finalInfo,
                nickName, headPortraitURL, null, tag, workTime, desc, goodAtScenics
            )
        }
    }
}
