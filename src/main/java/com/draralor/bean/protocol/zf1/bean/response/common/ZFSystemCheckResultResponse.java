/*
 * Carries the outcome of a device self-check as seven int status codes: cpuStatus, gSensorStatus,
 * temp1Status to temp3Status, aw3201Status and cs1262Status. It is built by the no-argument
 * constructor plus setters, or by one of two constructors. Values are read back through getters
 * and printed field by field by toString.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

public class ZFSystemCheckResultResponse{
	/**
	 * All seven fields are package-private ints that default to 0. The code gives no meaning to
	 * particular values and only stores and returns them.
	 */
	int cpuStatus, gSensorStatus, temp1Status, temp2Status, temp3Status,aw3201Status,cs1262Status;
	public ZFSystemCheckResultResponse() {
	}
	public int getAw3201Status() {
		return aw3201Status;
	}
	public int getCpuStatus() {
		return cpuStatus;
	}
	public int getCs1262Status() {
		return cs1262Status;
	}
	public int getTemp1Status() {
		return temp1Status;
	}
	public int getTemp2Status() {
		return temp2Status;
	}
	public int getTemp3Status() {
		return temp3Status;
	}
	/**
	 * The getter and setter keep the lowercase g of the field name directly after get and set.
	 */
	public int getgSensorStatus() {
		return gSensorStatus;
	}
	public void setAw3201Status(int aw3201Status) {
		this.aw3201Status = aw3201Status;
	}
	public void setCpuStatus(int cpuStatus) {
		this.cpuStatus = cpuStatus;
	}
	public void setCs1262Status(int cs1262Status) {
		this.cs1262Status = cs1262Status;
	}
	public void setTemp1Status(int temp1Status) {
		this.temp1Status = temp1Status;
	}
	public void setTemp2Status(int temp2Status) {
		this.temp2Status = temp2Status;
	}
	public void setTemp3Status(int temp3Status) {
		this.temp3Status = temp3Status;
	}
	public void setgSensorStatus(int gSensorStatus) {
		this.gSensorStatus = gSensorStatus;
	}
	@Override
	public String toString() {
		return "ZFSystemCheckResultResponse{" +
				"cpuStatus=" + cpuStatus +
				", gSensorStatus=" + gSensorStatus +
				", temp1Status=" + temp1Status +
				", temp2Status=" + temp2Status +
				", temp3Status=" + temp3Status +
				", aw3201Status=" + aw3201Status +
				", cs1262Status=" + cs1262Status +
				'}';
	}
	/**
	 * Five-argument form for the first five statuses. aw3201Status and cs1262Status are not set
	 * and stay 0, so a reader cannot tell them apart from a reported 0.
	 */
	public ZFSystemCheckResultResponse(int cpuStatus, int gSensorStatus, int temp1Status, int temp2Status, int temp3Status) {
		this.cpuStatus = cpuStatus;
		this.gSensorStatus = gSensorStatus;
		this.temp1Status = temp1Status;
		this.temp2Status = temp2Status;
		this.temp3Status = temp3Status;
	}

	/**
	 * Sets all seven statuses in declaration order, which is also the order toString prints them.
	 */
	public ZFSystemCheckResultResponse(int cpuStatus, int gSensorStatus, int temp1Status, int temp2Status, int temp3Status, int aw3201Status, int cs1262Status) {
		this.cpuStatus = cpuStatus;
		this.gSensorStatus = gSensorStatus;
		this.temp1Status = temp1Status;
		this.temp2Status = temp2Status;
		this.temp3Status = temp3Status;
		this.aw3201Status = aw3201Status;
		this.cs1262Status = cs1262Status;
	}
}
