/*
 * Wraps a single int type in a nested DataBean next to a guideKeyID String; both are plain fields,
 * and an unset type reads back as 0.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

public class ServiceRequestModel {

    /**
     * Null until setData runs.
     */
    private DataBean data;
    private String guideKeyID;

    public DataBean getData() {
        return data;
    }

    public String getGuideKeyID() {
        return guideKeyID;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setGuideKeyID(String guideKeyID) {
        this.guideKeyID = guideKeyID;
    }

    public static class DataBean {

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
