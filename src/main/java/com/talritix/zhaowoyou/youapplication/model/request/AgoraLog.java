/*
 * Holds a log submission as plain mutable fields: an outer object carrying openID and sessionKey
 * alongside a nested DataBean with the logged details. Nothing here validates or derives values,
 * so each getter returns exactly what its setter last stored, or the field default when it was
 * never set.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

public class AgoraLog {

    /**
     * Stays null until setData is called, so callers reading nested fields must set it or check it
     * first.
     */
    private DataBean data;
    private String openID;
    private String sessionKey;

    public DataBean getData() {
        return data;
    }

    public String getOpenID() {
        return openID;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Declared static, so it can be built without an AgoraLog instance and attached later through
     * setData.
     */
    public static class DataBean {

        /**
         * Defaults to 0 when never set; this class gives no meaning to its values.
         */
        private int source;
        private String phone;
        private String phoneModel;
        private String niceName;
        private String content;

        public int getSource() {
            return source;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoneModel() {
            return phoneModel;
        }

        public String getNiceName() {
            return niceName;
        }

        public String getContent() {
            return content;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPhoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
        }

        public void setNiceName(String niceName) {
            this.niceName = niceName;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
