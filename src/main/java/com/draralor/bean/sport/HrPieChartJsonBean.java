/*
 * Holds five heart rate zone values (warm-up, fat burning, aerobic, anaerobic and limit) with
 * plain accessors and a toString that prints them in that order. Nothing here computes or checks
 * the values.
 */
package com.draralor.bean.sport;

public class HrPieChartJsonBean {
	private int warmup;// 热身
	private int fatburning;// 燃脂
	private int aerobic;// 有氧
	private long anaerobic;// 无氧
	private long limit;// 极限

	public HrPieChartJsonBean() {
	}

	public int getAerobic() {
		return aerobic;
	}

	public long getAnaerobic() {
		return anaerobic;
	}

	public int getFatburning() {
		return fatburning;
	}

	public long getLimit() {
		return limit;
	}

	public int getWarmup() {
		return warmup;
	}

	public void setAerobic(int aerobic) {
		this.aerobic = aerobic;
	}

	public void setAnaerobic(long anaerobic) {
		this.anaerobic = anaerobic;
	}

	public void setFatburning(int fatburning) {
		this.fatburning = fatburning;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public void setWarmup(int warmup) {
		this.warmup = warmup;
	}

	@Override
	public String toString() {
		return "HrPieChartJsonBean{" +
				"warmup=" + warmup +
				", fatburning=" + fatburning +
				", aerobic=" + aerobic +
				", anaerobic=" + anaerobic +
				", limit=" + limit +
				'}';
	}

	/**
	 * Arguments run in zone order, warm-up first and limit last, so swapping two neighbours of the
	 * same type still compiles.
	 */
	public HrPieChartJsonBean(int warmup, int fatburning, int aerobic, long anaerobic, long limit) {
		this.warmup = warmup;
		this.fatburning = fatburning;
		this.aerobic = aerobic;
		this.anaerobic = anaerobic;
		this.limit = limit;
	}
}
