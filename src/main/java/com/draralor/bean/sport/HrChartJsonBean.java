/*
 * Holds one heart rate value paired with a period value, set through the constructor or the
 * setters, with a toString that prints both fields.
 */
package com.draralor.bean.sport;

public class HrChartJsonBean {

	private int hr;// 心率
	private long period;// 周期

	public HrChartJsonBean() {
	}

	public int getHr() {
		return hr;
	}

	public long getPeriod() {
		return period;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return "HrChartJsonBean{" +
				"hr=" + hr +
				", period=" + period +
				'}';
	}

	public HrChartJsonBean(int hr, long period) {
		this.hr = hr;
		this.period = period;
	}
}
