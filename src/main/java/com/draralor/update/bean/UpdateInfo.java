/*
 * Plain serializable record of one app update: the package and its location, version name and
 * code, minimum API, device, change log, checksum, a force flag, an optional third-party URL and a
 * local progress state. All fields start at Java defaults and are filled only through setters,
 * with no validation. Callers read them through getters, and updateState is meant to hold one of
 * the three constants below.
 */
package com.draralor.update.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    private String appname;
    private String apkpath;
    private String apkname;
    private String lang;
    private String apptype;
    private String vername;
    private int vercode;
    private int minapi;
    private String device;
    private String log;
    private String checksum;
    private boolean isforce;
    private String thirdpartyurl;
    private int updateState;


    /**
     * updateState values run 0, 1, 2; a freshly built instance reads 0 because the int field
     * defaults to zero, not because anything assigns it.
     */
    public final static int UPDATE_STATE_NOT_NEW=0;//未检查来更新
    public final static int UPDATE_STATE_NEW =1;//检测到最新更新
    public final static int UPDATE_STATE_DOWNLOAD_ING =2;//更新进行中；



    public String getApkname() {
        return apkname;
    }

    public String getApkpath() {
        return apkpath;
    }

    public String getAppname() {
        return appname;
    }

    public String getApptype() {
        return apptype;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getDevice() {
        return device;
    }

    public String getLang() {
        return lang;
    }

    public String getLog() {
        return log;
    }

    public int getMinapi() {
        return minapi;
    }

    public String getThirdpartyurl() {
        return thirdpartyurl;
    }

    public int getUpdateState() {
        return updateState;
    }

    public int getVercode() {
        return vercode;
    }

    public String getVername() {
        return vername;
    }

    /**
     * The getter is named from the boolean field, so the accessor reads isIsforce rather than
     * isForce.
     */
    public boolean isIsforce() {
        return isforce;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public void setApkpath(String apkpath) {
        this.apkpath = apkpath;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIsforce(boolean isforce) {
        this.isforce = isforce;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setMinapi(int minapi) {
        this.minapi = minapi;
    }

    public void setThirdpartyurl(String thirdpartyurl) {
        this.thirdpartyurl = thirdpartyurl;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }

    public void setVername(String vername) {
        this.vername = vername;
    }

    /**
     * Lists every field in one line for logging; updateState appears before thirdpartyurl, not in
     * declaration order.
     */
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "appname='" + appname + '\'' +
                ", apkpath='" + apkpath + '\'' +
                ", apkname='" + apkname + '\'' +
                ", lang='" + lang + '\'' +
                ", apptype='" + apptype + '\'' +
                ", vername='" + vername + '\'' +
                ", vercode=" + vercode +
                ", minapi=" + minapi +
                ", device='" + device + '\'' +
                ", log='" + log + '\'' +
                ", checksum='" + checksum + '\'' +
                ", isforce=" + isforce +
                ", updateState=" + updateState +
                ", thirdpartyurl='" + thirdpartyurl + '\'' +
                '}';
    }
}
