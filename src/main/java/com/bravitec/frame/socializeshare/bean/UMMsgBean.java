/*
 * Serializable message holder with an UMExtraBean extra and the strings body, msg_id and
 * display_type, whose snake_case names stand as written. The nested UMExtraBean is Serializable
 * too, so the whole object can be serialized.
 */
package com.bravitec.frame.socializeshare.bean;

import java.io.Serializable;

public class UMMsgBean  implements Serializable{
    private UMExtraBean extra;
    private String body;
    private String msg_id;
    private String display_type;

    public String getBody() {
        return body;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public UMExtraBean getExtra() {
        return extra;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public void setExtra(UMExtraBean extra) {
        this.extra = extra;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    @Override
    public String toString() {
        // The extra is printed through its own toString inside single quotes, giving null when no
        // extra is set.
        return "UMMsgBean{" +
                "extra='" + extra + '\'' +
                ", body='" + body + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", display_type='" + display_type + '\'' +
                '}';
    }
}
