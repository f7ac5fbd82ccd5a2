/*
 * Request body for the guide's order list: guideKeyID sits at the top level, and a nested DataBean
 * carries the order type and the page wanted. Callers fill both through the setters before
 * sending.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

/** POST app/getGuideOrderList: the guide and the page of orders of a type. */
public class OrderRequestModel {
    private String guideKeyID;
    private DataBean data;

    public String getGuideKeyID() {
        return guideKeyID;
    }

    public DataBean getData() {
        return data;
    }

    public void setGuideKeyID(String guideKeyID) {
        this.guideKeyID = guideKeyID;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The nested object; data stays null unless setData is called.
     */
    public static class DataBean {
        private String type;
        /**
         * pageIndex and pageSize together pick one page of orders of the given type.
         */
        private int pageIndex;
        private int pageSize;

        public String getType() {
            return type;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
