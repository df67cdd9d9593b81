/*
 * Holds a single cadence reading paired with a period value, with two constructors, getters,
 * setters and a toString that prints both fields.
 */
package com.draralor.bean.sport;

public class CadenceChartJsonBean {

	private int cadence;// 步频
	private long period;// 周期

	public CadenceChartJsonBean() {
	}

	public int getCadence() {
		return cadence;
	}

	public long getPeriod() {
		return period;
	}

	public void setCadence(int cadence) {
		this.cadence = cadence;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return "CadenceChartJsonBean{" +
				"cadence=" + cadence +
				", period=" + period +
				'}';
	}

	public CadenceChartJsonBean(int cadence, long period) {
		this.cadence = cadence;
		this.period = period;
	}
}
