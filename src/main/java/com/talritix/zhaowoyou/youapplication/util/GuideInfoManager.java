/*
 * Holds the signed-in guide's session state in one lazily created instance: user id, token,
 * connection flag, and the profile model with its parsed tag, scenic, picture and video lists.
 * setGuideInfo and updateGuideInfo change the model and then write the profile to shared
 * preferences through the Application given to setApplication, so setApplication has to run before
 * either. The list getters hand out the live lists, which each setter clears and refills in place,
 * so a caller holding a list sees later changes.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.app.Application;
import android.text.TextUtils;

import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.model.response.GuideUserInfoModel;
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoEditorModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GuideInfoManager {
    private static GuideInfoManager instance;
    private String headPortraitUrl;
    private String userId;
    private List<String> tagList = new ArrayList<>();
    private List<String> scenicList = new ArrayList<>();
    private final List<String> pictureUrls = new ArrayList<>();
    private final List<String> videoUrls = new ArrayList<>();
    private GuideUserInfoModel guideInfo;
    private Application application;
    private boolean enabled = true;
    /**
     * Written by SystemStateReceiver whenever a connectivity broadcast reports a state different
     * from this one.
     */
    private boolean connected;
    private String userName;

    public static GuideInfoManager getInstance() {
        if (instance == null) {
            instance = new GuideInfoManager();
        }
        return instance;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public GuideUserInfoModel getGuideInfo() {
        return guideInfo;
    }

    public void setGuideInfo(GuideUserInfoModel guideInfo) {
        // A server value with a time part keeps only its yyyy-MM-dd part.
        String workDate = guideInfo.getWorkDate();
        // If the value is null or does not match the pattern, parsing throws, the exception is
        // swallowed and the original string is stored unchanged.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(workDate);
            workDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception ignored) {
        }
        guideInfo.setWorkDate(workDate);
        // Stored before saving because saveGuideInfo reads this field, not the argument.
        this.guideInfo = guideInfo;
        saveGuideInfo();
    }

    /**
     * Writes seven profile fields to preferences under fixed keys; with no model yet it does
     * nothing.
     */
    private void saveGuideInfo() {
        if (guideInfo == null) {
            return;
        }
        PreferenceUtils.putString(this.application, "name", guideInfo.getGuideName());
        PreferenceUtils.putString(this.application, "picture", guideInfo.getHeadPortraitURL());
        PreferenceUtils.putString(this.application, "tag", guideInfo.getTag());
        PreferenceUtils.putString(this.application, "workDate", guideInfo.getWorkDate());
        PreferenceUtils.putString(this.application, "SCENICLOCATION", guideInfo.getScenicLocation());
        PreferenceUtils.putString(this.application, "details", guideInfo.getDetails());
        PreferenceUtils.putInt(this.application, "fans", guideInfo.getFans());
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(String tagsList) {
        // Cleared first so an empty or null input leaves an empty list rather than the old tags.
        tagList.clear();
        if (TextUtils.isEmpty(tagsList)) {
            return;
        }
        // The pipe is escaped because split takes a regex: "a|b" gives [a, b], and trailing empty
        // pieces are dropped, so "a|" gives [a].
        List<String> tags = Arrays.asList(tagsList.split("\\|"));
        // Input made only of separators, such as "||", splits to nothing.
        if (!tags.isEmpty()) {
            tagList.addAll(tags);
        }
    }

    public List<String> getScenicList() {
        return scenicList;
    }

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }

    public void setScenicList(String scenicList) {
        // Same clear-then-split rule as setTagList, on the pipe separator.
        this.scenicList.clear();
        if (TextUtils.isEmpty(scenicList)) {
            return;
        }
        List<String> scenics = Arrays.asList(scenicList.split("\\|"));
        if (!scenics.isEmpty()) {
            this.scenicList.addAll(scenics);
        }
    }

    /**
     * Copies the edited fields into the stored model, keeps headPortraitUrl in step, and saves
     * them; before setGuideInfo has supplied a model it does nothing. The work time is stored as
     * given, without the date trimming setGuideInfo applies.
     */
    public void updateGuideInfo(UserInfoEditorModel info) {
        if (guideInfo == null) {
            return;
        }
        guideInfo.setGuideName(info.getNickName());
        headPortraitUrl = info.getHeadPortraitURL();
        guideInfo.setHeadPortraitURL(headPortraitUrl);
        guideInfo.setTag(info.getUserTags());
        guideInfo.setWorkDate(info.getWorkTime());
        guideInfo.setScenicLocation(info.getGoodAtScenics());
        guideInfo.setDetails(info.getDesc());
        saveGuideInfo();
    }

    /** The session token; the request headers read it as the user name. */
    public String getToken() {
        return userName;
    }

    public void setToken(String token) {
        // Writes the same field as setUserName, so a token replaces the user name and the reverse.
        this.userName = token;
    }

    /** The album's picture URLs, kept in order; the server lists them comma-separated. */
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(String urls) {
        fill(pictureUrls, urls, ",");
    }

    public void setPicture(String urls) {
        // Same as setPictureUrls.
        setPictureUrls(urls);
    }

    /** The album's video URLs, comma-separated like the pictures. */
    public List<String> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(String urls) {
        fill(videoUrls, urls, ",");
    }

    public void setVideoUrl(String urls) {
        // Same as setVideoUrls.
        setVideoUrls(urls);
    }

    /**
     * Clears the list, then adds each piece of text split on separator, which is a regex; null or
     * empty text leaves the list empty. For example "a,b" with "," gives [a, b].
     */
    private static void fill(List<String> list, String text, String separator) {
        list.clear();
        if (!TextUtils.isEmpty(text)) {
            list.addAll(Arrays.asList(text.split(separator)));
        }
    }
}
