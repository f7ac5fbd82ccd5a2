package com.talritix.zhaowoyou.youapplication.model.request;

/** POST app/updatePwd: the guide and the new password's hash. */
public class PwdRequestModel {

    public static class DataBean {
        private String keyID;
        private String password;

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
