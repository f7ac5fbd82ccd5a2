package com.talritix.zhaowoyou.youapplication.model.request;

/** POST app/login: the account and the hashed password. */
public class LoginRequestModel {
    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
