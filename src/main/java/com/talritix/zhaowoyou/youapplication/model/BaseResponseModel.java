package com.talritix.zhaowoyou.youapplication.model;

/** The server's answer: code 1 is success, message the text to show otherwise, data the payload. */
public class BaseResponseModel<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
