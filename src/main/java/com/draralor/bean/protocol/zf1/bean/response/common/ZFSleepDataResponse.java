/*
 * Holds one sleep record as a mutable bean: identity fields (pid, data_source, sn, imei), a set of
 * long timestamps, an int soberNumber, a score and a list of detail entries. Callers fill it
 * through the no-argument constructor and setters, or through the multi-argument constructor. They
 * then read it through getters or log it with toString. Because it implements Serializable, every
 * field travels with the object when it is serialized, including the detail list and its elements.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;
import java.util.ArrayList;

public class ZFSleepDataResponse implements Serializable{
	
	private long pid;
	private int data_source;
	private String sn;
	private String imei;
	private long ts;
	private long srts;
	private long qrts;
	private long ydts;
	private int soberNumber;
	private long sts;
	private long ets;
	private long sleepDate;
	
	/**
	 * Not taken by the multi-argument constructor, so it stays 0 until setScore is called.
	 */
	private int score;
	
	/**
	 * The list reference is stored and returned as is, with no copy. Changes a caller makes
	 * through getSleepDetails therefore show up in this object. The field stays null until it is
	 * set.
	 */
	private ArrayList<ZFBatchDataResponse> sleepDetails;
	public ZFSleepDataResponse() {
	}
	public int getData_source() {
		return data_source;
	}
	
	public long getEts() {
		return ets;
	}
	
	public String getImei() {
		return imei;
	}
	
	public long getPid() {
		return pid;
	}
	public long getQrts() {
		return qrts;
	}
	public int getScore() {
		return score;
	}
	
	public long getSleepDate() {
		return sleepDate;
	}
	
	public ArrayList<ZFBatchDataResponse> getSleepDetails() {
		return sleepDetails;
	}
	public String getSn() {
		return sn;
	}
	public int getSoberNumber() {
		return soberNumber;
	}
	public long getSrts() {
		return srts;
	}
	public long getSts() {
		return sts;
	}
	public long getTs() {
		return ts;
	}
	public long getYdts() {
		return ydts;
	}
	public void setData_source(int data_source) {
		this.data_source = data_source;
	}
	public void setEts(long ets) {
		this.ets = ets;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setPid(long pid) {
		this.pid = pid;
	}
	public void setQrts(long qrts) {
		this.qrts = qrts;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSleepDate(long sleepDate) {
		this.sleepDate = sleepDate;
	}
	public void setSleepDetails(ArrayList<ZFBatchDataResponse> sleepDetails) {
		this.sleepDetails = sleepDetails;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setSoberNumber(int soberNumber) {
		this.soberNumber = soberNumber;
	}
	public void setSrts(long srts) {
		this.srts = srts;
	}
	public void setSts(long sts) {
		this.sts = sts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	public void setYdts(long ydts) {
		this.ydts = ydts;
	}
	/**
	 * Joins every field into one string. Null strings and a null detail list print as null, and
	 * the list part uses each element's own toString.
	 */
	@Override
	public String toString() {
		return "ZFSleepDataResponse{" +
				"pid=" + pid +
				", data_source=" + data_source +
				", sn='" + sn + '\'' +
				", imei='" + imei + '\'' +
				", ts=" + ts +
				", srts=" + srts +
				", qrts=" + qrts +
				", ydts=" + ydts +
				", soberNumber=" + soberNumber +
				", sts=" + sts +
				", ets=" + ets +
				", sleepDate=" + sleepDate +
				", score=" + score +
				", sleepDetails=" + sleepDetails +
				'}';
	}
	/**
	 * Copies each argument straight into its field with no checks, so null sn, imei or
	 * sleepDetails are kept as null; score is left at its default of 0.
	 */
	public ZFSleepDataResponse(long pid, int data_source, String sn, String imei, long ts, long srts, long qrts, long ydts, int soberNumber, long sts, long ets, long sleepDate, ArrayList<ZFBatchDataResponse> sleepDetails) {
		this.pid = pid;
		this.data_source = data_source;
		this.sn = sn;
		this.imei = imei;
		this.ts = ts;
		this.srts = srts;
		this.qrts = qrts;
		this.ydts = ydts;
		this.soberNumber = soberNumber;
		this.sts = sts;
		this.ets = ets;
		this.sleepDate = sleepDate;
		this.sleepDetails = sleepDetails;
	}
}
