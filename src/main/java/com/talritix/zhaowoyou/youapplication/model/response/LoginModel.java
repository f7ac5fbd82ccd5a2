/*
 * Holds a login reply: an outer code and message plus a DataBean of profile and account fields, a
 * token and a keyID. Every field is a plain holder except amount, which setAmount stores as a
 * BigDecimal rounded to two places and getAmount turns back into a double, so a caller always
 * reads the rounded value. The field types are mixed and matter when reading: sex, isGuideCard and
 * accountStatus are Strings, while isFull and serviceStatus are ints.
 */
package com.talritix.zhaowoyou.youapplication.model.response;

import java.math.BigDecimal;

public class LoginModel {

    /**
     * Null until setData is called, so reading profile fields requires it to be set first.
     */
    private DataBean data;
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {

        private String cityName;
        private String headPortraitURL;
        private String phone;
        private String picture;
        private String province;
        private String guideName;
        private String sex;
        private int isFull;
        private String guideCardIDURL;
        /**
         * Only setAmount writes it, and always with scale 2; the public accessors expose it only
         * as a double.
         */
        private BigDecimal amount;
        private String workDate;
        /**
         * starLevel and fans are ints that default to 0 when unset, so a missing value reads the
         * same as zero.
         */
        private int starLevel;
        private int fans;
        private String videoURL;
        private String guideCardID;
        private String isGuideCard;
        /**
         * Kept as a String, as is isGuideCard; no parsing to a flag or enum happens here.
         */
        private String accountStatus;
        /**
         * A String with no date parsing or format check.
         */
        private String disabledTime;
        /**
         * An int, unlike the String accountStatus; the class gives no meaning to particular
         * values.
         */
        private int serviceStatus;
        /**
         * token and keyID are stored exactly as set and returned by their getters unchanged.
         */
        private String token;
        private String keyID;

        public String getCityName() {
            return cityName;
        }

        public String getHeadPortraitURL() {
            return headPortraitURL;
        }

        public String getPhone() {
            return phone;
        }

        public String getPicture() {
            return picture;
        }

        public String getProvince() {
            return province;
        }

        public String getGuideName() {
            return guideName;
        }

        public String getSex() {
            return sex;
        }

        public int getIsFull() {
            return isFull;
        }

        public String getGuideCardIDURL() {
            return guideCardIDURL;
        }

        /**
         * Converts back to a double, so setAmount(3.14159) followed by getAmount() gives 3.14, and
         * -2.675 gives -2.68 because HALF_UP rounds halves away from zero. If setAmount was never
         * called, the field is null and doubleValue throws NullPointerException, so set the amount
         * first.
         */
        public double getAmount() {
            return amount.doubleValue();
        }

        public String getWorkDate() {
            return workDate;
        }

        public int getStarLevel() {
            return starLevel;
        }

        public int getFans() {
            return fans;
        }

        public String getVideoURL() {
            return videoURL;
        }

        public String getGuideCardID() {
            return guideCardID;
        }

        public String getIsGuideCard() {
            return isGuideCard;
        }

        public String getAccountStatus() {
            return accountStatus;
        }

        public String getDisabledTime() {
            return disabledTime;
        }

        public int getServiceStatus() {
            return serviceStatus;
        }

        public String getToken() {
            return token;
        }

        public String getKeyID() {
            return keyID;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setHeadPortraitURL(String headPortraitURL) {
            this.headPortraitURL = headPortraitURL;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setGuideName(String guideName) {
            this.guideName = guideName;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setIsFull(int isFull) {
            this.isFull = isFull;
        }

        public void setGuideCardIDURL(String guideCardIDURL) {
            this.guideCardIDURL = guideCardIDURL;
        }

        // Stores the amount rounded to two decimal places
        public void setAmount(double amount) {
            // BigDecimal.valueOf takes the double's decimal form, so 2.675 becomes 2.68 and 0.125
            // becomes 0.13 under HALF_UP. NaN or infinity makes it throw NumberFormatException.
            this.amount = BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        public void setWorkDate(String workDate) {
            this.workDate = workDate;
        }

        public void setStarLevel(int starLevel) {
            this.starLevel = starLevel;
        }

        public void setFans(int fans) {
            this.fans = fans;
        }

        public void setVideoURL(String videoURL) {
            this.videoURL = videoURL;
        }

        public void setGuideCardID(String guideCardID) {
            this.guideCardID = guideCardID;
        }

        public void setIsGuideCard(String isGuideCard) {
            this.isGuideCard = isGuideCard;
        }

        public void setAccountStatus(String accountStatus) {
            this.accountStatus = accountStatus;
        }

        public void setDisabledTime(String disabledTime) {
            this.disabledTime = disabledTime;
        }

        public void setServiceStatus(int serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }
    }
}
