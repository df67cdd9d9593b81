/*
 * Serializable holder of two strings, notifyType and ext, with plain getters and setters.
 * UMMsgBean nests it as its extra, and toString prints both values in single quotes, with a
 * missing value printed as null.
 */
package com.bravitec.frame.socializeshare.bean;

import java.io.Serializable;

public class UMExtraBean implements Serializable {

    private String notifyType;
    private String ext;

    public String getExt() {
        return ext;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    @Override
    public String toString() {
        return "UMExtraBean{" +
                "notifyType='" + notifyType + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
