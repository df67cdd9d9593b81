/*
 * Holds sport data in two shapes. One is a session summary (sportType, sts, ets, timeSecond,
 * stepCount, aveHr, locationType, maxHr, minHr, calories, distance). The other is a single track
 * point (index, addStep, hr, addSecond, lon, lat). Each constructor fills one of these subsets,
 * and any field it skips keeps its default of 0, 0.0f or null. Two helpers translate UTE codes:
 * getSportByUTESportType maps a UTE sport code to the sport type used here, and getUTEIntervalTime
 * turns a UTE interval code into milliseconds.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;

public class ZFSportDataResponse implements Serializable{
	/**
	 * Package-private like index, so code in this package can set it directly. Only the
	 * eight-argument constructor and setUserId fill it otherwise.
	 */
	String userId;
	private int sportType;
	private long sts;
	private long ets;
	private long timeSecond;
	/**
	 * Kept apart from timeSecond. No constructor sets it and toString leaves it out, so it is only
	 * written and read through setTime and getTime.
	 */
	private long time;
	//运动步数
	private int stepCount;
	private int aveHr;
	private int locationType;
	private int maxHr;
	private int minHr;
	private float  calories;
	private float distance;

	private int addStep;
	private int hr;
	//累计时间
	private int addSecond;
	//经度
	private float lon;
	//纬度
	private float lat;
	
	int index;
	
	public ZFSportDataResponse() {
	}
	public int getAddSecond() {
		return addSecond;
	}
	public int getAddStep() {
		return addStep;
	}
	public int getAveHr() {
		return aveHr;
	}
	public float getCalories() {
		return calories;
	}
	public float getDistance() {
		return distance;
	}
	public long getEts() {
		return ets;
	}
	public int getHr() {
		return hr;
	}
	public int getIndex() {
		return index;
	}
	public float getLat() {
		return lat;
	}
	public int getLocationType() {
		return locationType;
	}
	public float getLon() {
		return lon;
	}
	public int getMaxHr() {
		return maxHr;
	}
	public int getMinHr() {
		return minHr;
	}
	public int getSportType() {
		return sportType;
	}
	public int getStepCount() {
		return stepCount;
	}
	public long getSts() {
		return sts;
	}
	public long getTime() {
		return time;
	}
	public long getTimeSecond() {
		return timeSecond;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setAddSecond(int addSecond) {
		this.addSecond = addSecond;
	}
	public void setAddStep(int addStep) {
		this.addStep = addStep;
	}
	public void setAveHr(int aveHr) {
		this.aveHr = aveHr;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public void setEts(long ets) {
		this.ets = ets;
	}
	public void setHr(int hr) {
		this.hr = hr;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
	public void setLon(float lon) {
		this.lon = lon;
	}
	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}
	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}
	public void setSportType(int sportType) {
		this.sportType = sportType;
	}
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
	public void setSts(long sts) {
		this.sts = sts;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setTimeSecond(long timeSecond) {
		this.timeSecond = timeSecond;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public String toString() {
		return "ZFSportDataResponse{" +
				"index=" + index +
				", userId='" + userId + '\'' +
				", sportType=" + sportType +
				", sts=" + sts +
				", ets=" + ets +
				", timeSecond=" + timeSecond +
				", stepCount=" + stepCount +
				", aveHr=" + aveHr +
				", locationType=" + locationType +
				", maxHr=" + maxHr +
				", minHr=" + minHr +
				", calories=" + calories +
				", distance=" + distance +
				", addStep=" + addStep +
				", hr=" + hr +
				", addSecond=" + addSecond +
				", lon=" + lon +
				", lat=" + lat +
				'}';
	}

	/**
	 * Mixes summary and point fields in one record. userId, maxHr, minHr, calories, distance, time
	 * and index are left at their defaults.
	 */
	public ZFSportDataResponse(int sportType, long sts, long ets, long timeSecond, int stepCount, int aveHr, int locationType, int addStep, int hr, int addSecond, float lon, float lat) {
		this.sportType = sportType;
		this.sts = sts;
		this.ets = ets;
		this.timeSecond = timeSecond;
		this.stepCount = stepCount;
		this.aveHr = aveHr;
		this.locationType = locationType;
		this.addStep = addStep;
		this.hr = hr;
		this.addSecond = addSecond;
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Summary-only form that also sets userId. Point fields such as hr, addStep, lon and lat stay
	 * 0.
	 */
	public ZFSportDataResponse(String userId, int sportType, long sts, long ets, long timeSecond, int stepCount, int aveHr, int locationType) {
		this.userId = userId;
		this.sportType = sportType;
		this.sts = sts;
		this.ets = ets;
		this.timeSecond = timeSecond;
		this.stepCount = stepCount;
		this.aveHr = aveHr;
		this.locationType = locationType;
	}
	/**
	 * Point-only form with arguments in the order index, addStep, hr, addSecond, lon, lat. Summary
	 * fields such as sportType, sts and ets stay 0.
	 */
	public ZFSportDataResponse(int index, int addStep, int hr,  int addSecond, float lon, float lat) {
		this.index = index;
		this.addSecond = addSecond;
		this.addStep = addStep;
		this.hr = hr;
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Maps a UTE sport code to a sport type through a fixed table. 1 gives 1, 2 gives 5, 4 gives
	 * 7, 8 gives 9, 9 gives 10, 21 gives 2 and 23 gives 18. Codes 3, 5, 6 and 7 give 19, 20, 21
	 * and 22, codes 10 to 20 give 23 to 33 in order, 22 gives 34 and 24 gives 35. Any code outside
	 * 1 to 24, including 0 and negatives, reaches the default and returns 0.
	 */
	public static int getSportByUTESportType(int uteSportType) {
		int sportType = 0;
		switch (uteSportType) {
			case 1:
				sportType=1;
				break;
			case 2:
				sportType=5;
				break;
			case 3:
				sportType=19;
				break;
			case 4:
				sportType=7;
				break;
			case 5:
				sportType=20;
				break;
			case 6:
				sportType=21;
				break;
			case 7:
				sportType=22;
				break;
			case 8:
				sportType=9;
				break;
			case 9:
				sportType=10;
				break;
			case 10:
				sportType=23;
				break;
			case 11:
				sportType=24;
				break;
			case 12:
				sportType=25;
				break;
			case 13:
				sportType=26;
				break;
			case 14:
				sportType=27;
				break;
			case 15:
				sportType=28;
				break;
			case 16:
				sportType=29;
				break;
			case 17:
				sportType=30;
				break;
			case 18:
				sportType=31;
				break;
			case 19:
				sportType=32;
				break;
			case 20:
				sportType=33;
				break;
			case 21:
				sportType=2;
				break;
			case 22:
				sportType=34;
				break;
			case 23:
				sportType=18;
				break;
			case 24:
				sportType=35;
				break;
			default:
				sportType=0;
				break;
		}
		return sportType;
	}


	/**
	 * Converts a UTE interval code into milliseconds. Codes 2 to 8 give 20, 30, 60, 120, 180, 240
	 * and 300 seconds, so code 5 returns 120*1000 = 120000. Any other code, including 1, matches
	 * no case because the switch has no default, and it keeps the initial 10000, which is 10
	 * seconds.
	 */
	public long getUTEIntervalTime(int uteSportType){
		long timeInterVal = 10*1000;

		switch (uteSportType){
			case 2:
				timeInterVal = 20*1000;
				break;
			case 3:
				timeInterVal = 30*1000;
				break;
			case 4:
				timeInterVal = 60*1000;
				break;
			case 5:
				timeInterVal = 120*1000;
				break;
			case 6:
				timeInterVal = 180*1000;
				break;
			case 7:
				timeInterVal = 240*1000;
				break;
			case 8:
				timeInterVal = 300*1000;
				break;
		}
		return timeInterVal;
	}
}
