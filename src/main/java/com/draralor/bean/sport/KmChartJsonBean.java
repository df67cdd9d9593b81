/*
 * Describes one distance segment: distance and pace as ready-made strings, the pace again as whole
 * seconds, an end flag and a percent. It has only accessors and a toString, and computes nothing.
 */
package com.draralor.bean.sport;

public class KmChartJsonBean {

	private String distance;// 距离
	private String pace;// 配速
	private int paceTimeSecond;// 配速秒数
	private boolean isEnd;// 是否结束
	private int percent;// 百分比

	public KmChartJsonBean() {
	}

	public String getDistance() {
		return distance;
	}

	public String getPace() {
		return pace;
	}

	public int getPaceTimeSecond() {
		return paceTimeSecond;
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * The accessors are isEnd and setEnd, so in getter and setter terms the property is "end"
	 * while the field is isEnd.
	 */
	public boolean isEnd() {
		return isEnd;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setEnd(boolean end) {
		isEnd = end;
	}

	public void setPace(String pace) {
		this.pace = pace;
	}

	public void setPaceTimeSecond(int paceTimeSecond) {
		this.paceTimeSecond = paceTimeSecond;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public String toString() {
		return "KmChartJsonBean{" +
				"distance='" + distance + '\'' +
				", pace='" + pace + '\'' +
				", paceTimeSecond=" + paceTimeSecond +
				", isEnd=" + isEnd +
				", percent=" + percent +
				'}';
	}

	/**
	 * Percent is not a constructor argument, so it stays 0 until setPercent is called.
	 */
	public KmChartJsonBean(String distance, String pace, boolean isEnd, int paceTimeSecond) {
		this.distance = distance;
		this.pace = pace;
		this.isEnd = isEnd;
		this.paceTimeSecond = paceTimeSecond;
	}
}
