/*
 * Response of the tourist profile call. It carries its own code, message and data instead of
 * extending BaseResponseModel, and data is a DataBean holding the nickname, phone and head
 * portrait URL.
 */
package com.talritix.zhaowoyou.youapplication.model.response;

/** A tourist's profile, as admin/getUserInfo gives it. */
public class UserInfoModel {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Only getters, so its fields come only from the deserialized answer.
     */
    public static class DataBean {
        private String nickName;
        private String phone;
        private String headPortraitURL;

        public String getNickName() {
            return nickName;
        }

        public String getPhone() {
            return phone;
        }

        public String getHeadPortraitURL() {
            return headPortraitURL;
        }
    }
}
