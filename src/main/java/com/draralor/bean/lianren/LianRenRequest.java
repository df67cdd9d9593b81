/*
 * Models the JSON body of the signed link request; every value is a string, so numbers such as the
 * timestamp are sent as text.
 */
package com.draralor.bean.lianren;

/**
 * 联仁(我的医生)签名链接请求体, sent as JSON; its fields must carry the same values that were
 * signed into "sign".
 */
public class LianRenRequest {
    /**
     * fastjson takes each JSON key from its getter, so getProduct_id becomes "product_id";
     * renaming a getter changes the key and the server will not match it to the signed fields.
     */
    private String appid;
    private String product_id;
    private String nonce_str;
    private String timestamp;
    private String user_phone;
    private String url_type;
    /**
     * Must be set last, after every other field has its final value; changing a field after
     * signing makes the body disagree with the signature.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUrl_type() {
        return url_type;
    }

    public void setUrl_type(String url_type) {
        this.url_type = url_type;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
