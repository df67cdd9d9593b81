/*
 * Mutable holder with no constructor arguments: every field starts at null or 0 and is filled
 * through its setter, so a caller sets the request fields and the ids before sending.
 */
package com.draralor.bean.device;

/**
 * WIFI设备电量及在线状态同步参数: the payload of a CSDeviceSyncDataConfig with type 12009.
 * pid and did select the battery record; thridloginname, appkey, sn, imei, type, level and ext
 * are sent as the find-device request; battery is filled in from the reply.
 */
public class CSWifiDeviceInfoSyncDataConfig {
    private String thridloginname;
    private String appkey;
    private String sn;
    private String imei;
    private int    type;
    private int    level;
    private String ext;
    /**
     * pid and did read 0 until set, so an unset id is indistinguishable from an id of 0.
     */
    private long   pid;
    private long   did;
    /**
     * Stays 0 until the reply is applied, so 0 alone cannot tell an empty battery from one not yet
     * read.
     */
    private int    battery;

    public String getThridloginname() {
        return thridloginname;
    }

    public void setThridloginname(String thridloginname) {
        this.thridloginname = thridloginname;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
