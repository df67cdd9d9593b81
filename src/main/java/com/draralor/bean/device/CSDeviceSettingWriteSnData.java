/*
 * Serializable pair of a license string and a rewrite flag, filled either through the two-argument
 * constructor or through the setters.
 */
package com.draralor.bean.device;

import java.io.Serializable;

public class CSDeviceSettingWriteSnData implements Serializable {
    /**
     * Read through isRewrite() and written through setRewrite, so bean tools see this as the
     * property rewrite; the flag defaults to false.
     */
    boolean isRewrite;
    String license;

    /**
     * 授权码
     */
    public String getLicense() {
        return license;
    }

    /**
     * 是否强制重写
     */
    public boolean isRewrite() {
        return isRewrite;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setRewrite(boolean rewrite) {
        isRewrite = rewrite;
    }

    public CSDeviceSettingWriteSnData(boolean isReWrite,String licence) {
        this.isRewrite = isReWrite;
        this.license = licence;
    }

    public CSDeviceSettingWriteSnData() {
    }

    @Override
    public String toString() {
        return "CSDeviceSettingWriteSnData{" +
            "isRewrite=" + isRewrite +
            ", license='" + license + '\'' +
            '}';
    }
}
