/*
 * Gathers an application as an outer envelope of guideKeyID, token and userId plus a nested
 * DataBean of personal, location and picture details. Every member is a plain field with a getter
 * and setter, so the class does no validation: an idcard or phoneNum is stored as given, and unset
 * Strings read back as null. Callers fill the envelope and the DataBean separately and join them
 * with setData.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

public class GuideApplyRequest {

    /**
     * Null until setData is called, so the envelope alone carries no application details.
     */
    private DataBean data;
    private String guideKeyID;
    private String token;
    private String userId;

    public DataBean getData() {
        return data;
    }

    public String getGuideKeyID() {
        return guideKeyID;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setGuideKeyID(String guideKeyID) {
        this.guideKeyID = guideKeyID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Declared static, so instances are created independently of any GuideApplyRequest and
     * attached afterwards.
     */
    public static class DataBean {

        private String details;
        /**
         * Kept as a String, so any characters, including leading zeros, are stored unchanged.
         */
        private String idcard;
        private String cityName;
        private String scenicLocation;
        private String phoneNum;
        private String guideName;
        /**
         * Holds the String given by the caller; nothing here checks that it is a well-formed URL.
         */
        private String guideCardIDURL;
        private String province;
        /**
         * picture and idcardPicture are independent Strings; setting one never touches the other.
         */
        private String picture;
        private String idcardPicture;
        private String tag;
        /**
         * The only int in DataBean, defaulting to 0 when unset; this class assigns no meaning to
         * its values.
         */
        private int sex;

        public String getDetails() {
            return details;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getCityName() {
            return cityName;
        }

        public String getScenicLocation() {
            return scenicLocation;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getGuideName() {
            return guideName;
        }

        public String getGuideCardIDURL() {
            return guideCardIDURL;
        }

        public String getProvince() {
            return province;
        }

        public String getPicture() {
            return picture;
        }

        public String getIdcardPicture() {
            return idcardPicture;
        }

        public String getTag() {
            return tag;
        }

        public int getSex() {
            return sex;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setScenicLocation(String scenicLocation) {
            this.scenicLocation = scenicLocation;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setGuideName(String guideName) {
            this.guideName = guideName;
        }

        public void setGuideCardIDURL(String guideCardIDURL) {
            this.guideCardIDURL = guideCardIDURL;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setIdcardPicture(String idcardPicture) {
            this.idcardPicture = idcardPicture;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
