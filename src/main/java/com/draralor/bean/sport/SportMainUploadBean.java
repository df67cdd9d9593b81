/*
 * Represents one sport session summary in the form sent for upload, with the session report held
 * as a parsed SportReport object rather than as text. The static converter copies each value from
 * a SportMainUploadTable one to one, and the only value it transforms is the report, whose JSON
 * string it parses through CSJSONParseUtil. The converter and the all-args constructor fill the
 * same thirteen instance fields. Java serialization of an instance with a non-null report also
 * requires SportReport to be serializable.
 */
package com.draralor.bean.sport;

import com.draralor.utils.CSJSONParseUtil;

import java.io.Serializable;

public class SportMainUploadBean implements Serializable{
     private static final String TAG = SportMainUploadBean.class.getSimpleName();

     private long pid;//用户ID
     private int data_source;//数据来源
     private String sn;//固件的sn
     private String imei;//设备号码
     private int stepNumber;//总计的步数值
     private int avghr;//平均心率
     private String image  ;//图片
     private int csysType;//设备类型
     private int sportsType;//运动类型
     private long ts;
     private long sts;//         	sports ts
     private long ets;//         	sports ets
     /**
      * Held here as an object while the table keeps it as a JSON string; whatever
      * CSJSONParseUtil.fromJson returns is stored unchanged.
      */
     private SportReport sportsReport;//运动结果

     /**
      * A null table argument throws NullPointerException at the first getter call. The copy order
      * mirrors the all-args constructor, so a field added to one should be added to the other.
      */
     public static  SportMainUploadBean SportMainTableToBean(SportMainUploadTable sportMainTable){
          SportMainUploadBean sportMainUploadBean=new SportMainUploadBean();
          sportMainUploadBean.setPid(sportMainTable.getPid());
          sportMainUploadBean.setData_source(sportMainTable.getData_source());
          sportMainUploadBean.setSn(sportMainTable.getSn());
          sportMainUploadBean.setImei(sportMainTable.getImei());
          sportMainUploadBean.setStepNumber(sportMainTable.getStepNumber());
          sportMainUploadBean.setAvghr(sportMainTable.getAvghr());
          sportMainUploadBean.setImage(sportMainTable.getImage());
          sportMainUploadBean.setCsysType(sportMainTable.getCsysType());
          sportMainUploadBean.setSportsType(sportMainTable.getSportsType());
          sportMainUploadBean.setTs(sportMainTable.getTs());
          sportMainUploadBean.setSts(sportMainTable.getSts());
          sportMainUploadBean.setEts(sportMainTable.getEts());
          // The only step that transforms data: the stored report text is parsed into a
          // SportReport, and how empty or malformed text is handled depends on CSJSONParseUtil.
          sportMainUploadBean.setSportsReport(CSJSONParseUtil.fromJson(sportMainTable.getSportsReport(),SportReport.class));
          return sportMainUploadBean;
     }

     public int getAvghr() {
          return avghr;
     }

     public int getCsysType() {
          return csysType;
     }

     public int getData_source() {
          return data_source;
     }

     public long getEts() {
          return ets;
     }

     public String getImage() {
          return image;
     }

     public String getImei() {
          return imei;
     }

     public long getPid() {
          return pid;
     }

     public String getSn() {
          return sn;
     }

     public SportReport getSportsReport() {
          return sportsReport;
     }

     public int getSportsType() {
          return sportsType;
     }

     public int getStepNumber() {
          return stepNumber;
     }

     public long getSts() {
          return sts;
     }

     public long getTs() {
          return ts;
     }

     public void setAvghr(int avghr) {
          this.avghr = avghr;
     }

     public void setCsysType(int csysType) {
          this.csysType = csysType;
     }

     public void setData_source(int data_source) {
          this.data_source = data_source;
     }

     public void setEts(long ets) {
          this.ets = ets;
     }

     public void setImage(String image) {
          this.image = image;
     }

     public void setImei(String imei) {
          this.imei = imei;
     }

     public void setPid(long pid) {
          this.pid = pid;
     }

     public void setSn(String sn) {
          this.sn = sn;
     }

     public void setSportsReport(SportReport sportsReport) {
          this.sportsReport = sportsReport;
     }

     public void setSportsType(int sportsType) {
          this.sportsType = sportsType;
     }

     public void setStepNumber(int stepNumber) {
          this.stepNumber = stepNumber;
     }

     public void setSts(long sts) {
          this.sts = sts;
     }

     public void setTs(long ts) {
          this.ts = ts;
     }

     /**
      * Takes the report already parsed. The argument order follows the field declarations, and ts,
      * sts and ets are adjacent longs, so they compile in any order.
      */
     public SportMainUploadBean(long pid, int data_source, String sn, String imei, int stepNumber, int avghr, String image, int csysType, int sportsType, long ts, long sts, long ets, SportReport sportsReport) {
          this.pid = pid;
          this.data_source = data_source;
          this.sn = sn;
          this.imei = imei;
          this.stepNumber = stepNumber;
          this.avghr = avghr;
          this.image = image;
          this.csysType = csysType;
          this.sportsType = sportsType;
          this.ts = ts;
          this.sts = sts;
          this.ets = ets;
          this.sportsReport = sportsReport;
     }

     /**
      * Starts with every field at its default of zero or null; the converter builds on this and
      * fills the fields through the setters.
      */
     public SportMainUploadBean() {
     }
}
