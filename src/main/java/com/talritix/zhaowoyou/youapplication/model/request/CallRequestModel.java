/*
 * Pairs a guideKeyID with a nested DataBean of orderid, second and type, all plain fields with no
 * checks or conversions.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

public class CallRequestModel {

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

        private String orderid;
        /**
         * Holds whatever int the caller passes, negative values included; when unset it reads back
         * as 0, and so does type.
         */
        private int second;
        private int type;

        public String getOrderid() {
            return orderid;
        }

        public int getSecond() {
            return second;
        }

        public int getType() {
            return type;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
