package com.talritix.zhaowoyou.youapplication.model.request;

/** A message the guide sends on the socket: its type, the tourist, the guide and a status. */
public class SendMessageModel {
    private int type;
    private String userid;
    private String guidekeyid;
    private int status;

    public void setType(int type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGuidekeyid(String guidekeyid) {
        this.guidekeyid = guidekeyid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
