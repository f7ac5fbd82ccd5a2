/*
 * Holds one flat message with an int type and four Strings, userid, orderid, channel and token,
 * with no nested bean and no validation.
 */
package com.talritix.zhaowoyou.youapplication.model.response;

public class SocketModel {

    /**
     * Defaults to 0 when unset; this class assigns no meaning to particular values, so callers
     * decide how to branch on it.
     */
    private int type;
    private String userid;
    private String orderid;
    private String channel;
    private String token;

    public int getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
