package com.renletro.model;

/**
 * 结果头：code 0 表示成功
 */
public class Header {
    private int code;
    private String msg;

    public Header(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
