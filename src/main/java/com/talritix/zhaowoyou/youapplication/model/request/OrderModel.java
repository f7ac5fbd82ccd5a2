/*
 * Holds a paged order listing: an outer code and message with a DataBean that pairs paging numbers
 * in PageDtoBean with a list of BizListInfoBean entries, one per order. All types are plain field
 * holders, and getters return the stored references directly, so the list a caller gets from
 * getBizListInfo is the same object that was set and changes to it show through. No member
 * computes or cross-checks another, so paging totals, statuses and amounts are only as consistent
 * as whoever filled them.
 */
package com.talritix.zhaowoyou.youapplication.model.request;

import java.util.List;

public class OrderModel {

    /**
     * Null until setData runs, so callers should check it before reading paging or order fields.
     */
    private DataBean data;
    /**
     * Defaults to 0 when unset; this class attaches no meaning to particular codes.
     */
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

        private PageDtoBean pageDto;
        /**
         * Null if never set, which differs from an empty list; callers iterating it need to handle
         * both cases.
         */
        private List<BizListInfoBean> bizListInfo;

        public PageDtoBean getPageDto() {
            return pageDto;
        }

        public List<BizListInfoBean> getBizListInfo() {
            return bizListInfo;
        }

        public void setPageDto(PageDtoBean pageDto) {
            this.pageDto = pageDto;
        }

        public void setBizListInfo(List<BizListInfoBean> bizListInfo) {
            this.bizListInfo = bizListInfo;
        }

        /**
         * totalNum, totalPage, pageIndex and pageSize are stored independently; for example,
         * totalNum 45 with pageSize 10 is not turned into a totalPage of 5 here, so totalPage is
         * whatever was set.
         */
        public static class PageDtoBean {

            private int totalNum;
            private int totalPage;
            /**
             * Nothing here fixes whether counting starts at 0 or 1; the value is stored as given.
             */
            private int pageIndex;
            private int pageSize;

            public int getTotalNum() {
                return totalNum;
            }

            public int getTotalPage() {
                return totalPage;
            }

            public int getPageIndex() {
                return pageIndex;
            }

            public int getPageSize() {
                return pageSize;
            }

            public void setTotalNum(int totalNum) {
                this.totalNum = totalNum;
            }

            public void setTotalPage(int totalPage) {
                this.totalPage = totalPage;
            }

            public void setPageIndex(int pageIndex) {
                this.pageIndex = pageIndex;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }
        }

        /**
         * Each field is independent, and the String times and both amount fields are kept raw,
         * with no parsing, formatting or rounding.
         */
        public static class BizListInfoBean {

            /**
             * visitTime, bookingDateTime, tripBeginTime, payTime, completeTime and serviceTime are
             * all Strings, so no date format is checked, and comparing them as text orders them
             * correctly only if the sender used a sortable format.
             */
            private String visitTime;
            private String bookingDateTime;
            /**
             * payType and payTypeName are kept separately; setting one never updates the other, so
             * the two can disagree.
             */
            private int payType;
            private String payTypeName;
            /**
             * A double, so amounts are binary floating point: adding 0.1 and 0.2 from two entries
             * gives 0.30000000000000004, unlike the two-place BigDecimal amount in LoginModel.
             */
            private double payAmount;
            private int timeType;
            private String meetingPlace;
            private String productName;
            private String tripBeginTime;
            private String payTime;
            private String completeTime;
            private String serviceTime;
            private String orderStatusName;
            /**
             * Defaults to 0 when unset, which reads the same as an explicit zero.
             */
            private int touristNumber;
            private String userName;
            private double orderAmount;
            private String contactsPhone;
            private String userKeyID;
            private String scenicLocation;
            /**
             * orderID and outOrderID are separate Strings, and nothing here links one to the
             * other.
             */
            private String orderID;
            private String outOrderID;
            /**
             * As with payType, the numeric status and orderStatusName are stored apart and are not
             * kept in step.
             */
            private int orderStatusID;

            public String getVisitTime() {
                return visitTime;
            }

            public String getBookingDateTime() {
                return bookingDateTime;
            }

            public int getPayType() {
                return payType;
            }

            public String getPayTypeName() {
                return payTypeName;
            }

            public double getPayAmount() {
                return payAmount;
            }

            public int getTimeType() {
                return timeType;
            }

            public String getMeetingPlace() {
                return meetingPlace;
            }

            public String getProductName() {
                return productName;
            }

            public String getTripBeginTime() {
                return tripBeginTime;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getCompleteTime() {
                return completeTime;
            }

            public String getServiceTime() {
                return serviceTime;
            }

            public String getOrderStatusName() {
                return orderStatusName;
            }

            public int getTouristNumber() {
                return touristNumber;
            }

            public String getUserName() {
                return userName;
            }

            public double getOrderAmount() {
                return orderAmount;
            }

            public String getContactsPhone() {
                return contactsPhone;
            }

            public String getUserKeyID() {
                return userKeyID;
            }

            public String getScenicLocation() {
                return scenicLocation;
            }

            public String getOrderID() {
                return orderID;
            }

            public String getOutOrderID() {
                return outOrderID;
            }

            public int getOrderStatusID() {
                return orderStatusID;
            }

            public void setVisitTime(String visitTime) {
                this.visitTime = visitTime;
            }

            public void setBookingDateTime(String bookingDateTime) {
                this.bookingDateTime = bookingDateTime;
            }

            public void setPayType(int payType) {
                this.payType = payType;
            }

            public void setPayTypeName(String payTypeName) {
                this.payTypeName = payTypeName;
            }

            public void setPayAmount(double payAmount) {
                this.payAmount = payAmount;
            }

            public void setTimeType(int timeType) {
                this.timeType = timeType;
            }

            public void setMeetingPlace(String meetingPlace) {
                this.meetingPlace = meetingPlace;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setTripBeginTime(String tripBeginTime) {
                this.tripBeginTime = tripBeginTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public void setCompleteTime(String completeTime) {
                this.completeTime = completeTime;
            }

            public void setServiceTime(String serviceTime) {
                this.serviceTime = serviceTime;
            }

            public void setOrderStatusName(String orderStatusName) {
                this.orderStatusName = orderStatusName;
            }

            public void setTouristNumber(int touristNumber) {
                this.touristNumber = touristNumber;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setOrderAmount(double orderAmount) {
                this.orderAmount = orderAmount;
            }

            public void setContactsPhone(String contactsPhone) {
                this.contactsPhone = contactsPhone;
            }

            public void setUserKeyID(String userKeyID) {
                this.userKeyID = userKeyID;
            }

            public void setScenicLocation(String scenicLocation) {
                this.scenicLocation = scenicLocation;
            }

            public void setOrderID(String orderID) {
                this.orderID = orderID;
            }

            public void setOutOrderID(String outOrderID) {
                this.outOrderID = outOrderID;
            }

            public void setOrderStatusID(int orderStatusID) {
                this.orderStatusID = orderStatusID;
            }
        }
    }
}
