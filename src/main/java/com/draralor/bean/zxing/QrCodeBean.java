/*
 * Holds a single url string, read and written through a plain getter and setter, with no other
 * state.
 */
package com.draralor.bean.zxing;

/**
 * 二维码信息 returned by the server (parsed with fastjson); url is the text encoded into the QR
 * code.
 */
public class QrCodeBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
