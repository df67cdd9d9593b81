/*
 * Holds one sleep test sample: a type, an int ts, three int readings x, y and z, a long sts and
 * ets pair, and optional index and testNum values. It is filled by one of two constructors or by
 * setters and read through getters. toString also formats sts and ets through CSDateFormatUtil
 * with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import com.draralor.utils.CSDateFormatUtil;

import java.io.Serializable;

public class ZFSleepTestResponse implements Serializable {
	private int index;
	private int type;
	private int ts;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or write them
	 * without the setters.
	 */
	int x, y, z;
	private long sts;
	private long ets;
	private int testNum;

	public long getEts() {
		return ets;
	}

	public int getIndex() {
		return index;
	}

	public long getSts() {
		return sts;
	}

	public int getTestNum() {
		return testNum;
	}

	public int getTs() {
		return ts;
	}

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setTestNum(int testNum) {
		this.testNum = testNum;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setZ(int z) {
		this.z = z;
	}

	/**
	 * index is left out of this output, while testNum is printed last.
	 */
	@Override
	public String toString() {
		return "ZFSleepTestResponse{" +
				"type=" + type +
				", ts=" + ts +
				", x=" + x +
				", y=" + y +
				", z=" + z +
				", sts=" + sts +
				", ets=" + ets +
				", stsTime=" + CSDateFormatUtil.format(sts,"yyyy-MM-dd HH:mm:ss") +
				", etsTime=" + CSDateFormatUtil.format(ets,"yyyy-MM-dd HH:mm:ss")+
				", testNum=" + testNum +
				'}';
	}

	public ZFSleepTestResponse() {
	}

	public ZFSleepTestResponse(int index, int type, int ts, int x, int y, int z, long sts, long ets) {
		this.index = index;
		this.type = type;
		this.ts = ts;
		this.x = x;
		this.y = y;
		this.z = z;
		this.sts = sts;
		this.ets = ets;
	}

	/**
	 * Same as the eight-argument form but leaves index at 0. Neither constructor sets testNum,
	 * which stays 0 until setTestNum is called.
	 */
	public ZFSleepTestResponse(int type, int ts, int x, int y, int z, long sts, long ets) {
		this.type = type;
		this.ts = ts;
		this.x = x;
		this.y = y;
		this.z = z;
		this.sts = sts;
		this.ets = ets;
	}
}
