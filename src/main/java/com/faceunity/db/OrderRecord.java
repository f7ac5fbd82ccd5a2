/*
 * Plain holder for one order exception row, with one field per table column except _id;
 * OrderExceptionDao fills it from a cursor and copies it into ContentValues.
 */
package com.faceunity.db;

public class OrderRecord {
    /**
     * Kept as int here although the column is declared text.
     */
    private int second;
    private String guideKeyId;
    /**
     * OrderExceptionDao.save uses this key to choose update over insert.
     */
    private String orderId;

    private String remark;

    public void setSecond(int second) {
        this.second = second;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }
    private String userId;

    public String getGuideKeyId() {
        return guideKeyId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSecond() {
        return second;
    }

    public void setGuideKeyId(String guideKeyId) {
        this.guideKeyId = guideKeyId;
    }
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
