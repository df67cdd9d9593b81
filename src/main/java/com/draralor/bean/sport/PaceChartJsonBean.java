/*
 * Holds one pace as an int paired with a period value, unlike the per-distance segment bean whose
 * pace is a string, with accessors and a toString only.
 */
package com.draralor.bean.sport;

public class PaceChartJsonBean {

	private int pace;// 配速
	private long period;// 周期

	public PaceChartJsonBean() {
	}

	public int getPace() {
		return pace;
	}

	public long getPeriod() {
		return period;
	}

	public void setPace(int pace) {
		this.pace = pace;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return "PaceChartJsonBean{" +
				"pace=" + pace +
				", period=" + period +
				'}';
	}

	public PaceChartJsonBean(int pace, long period) {
		this.pace = pace;
		this.period = period;
	}
}
