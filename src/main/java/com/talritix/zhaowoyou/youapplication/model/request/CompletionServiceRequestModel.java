/*
 * Carries three String fields, data, guideKeyID and userId, with plain accessors; unlike the other
 * request models here, data is a String rather than a nested bean.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

public class CompletionServiceRequestModel {

    private String data;
    private String guideKeyID;
    private String userId;


    public String getData() {
        return data;
    }

    public String getGuideKeyID() {
        return guideKeyID;
    }

    public String getUserId() {
        return userId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setGuideKeyID(String guideKeyID) {
        this.guideKeyID = guideKeyID;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
