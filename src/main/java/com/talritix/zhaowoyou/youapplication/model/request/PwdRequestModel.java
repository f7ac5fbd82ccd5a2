package com.talritix.zhaowoyou.youapplication.model.request;

/** POST app/updatePwd: the guide, the old password's hash the server checks and the new one's. */
public class PwdRequestModel {

    public static class DataBean {
        private String keyID;
        private String oldPassword;
        private String password;

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
