/*
 * Pairs an int connection type with a CSBaseConnectDataConfig payload, such as
 * CSBluetoothConnectConfig or CSSerialPortConnectConfig, and inherits initConfig from
 * CSBaseConfig. Constructors set the type alone or the type and data together; the no-arg
 * constructor leaves type 0 and data null.
 */
package com.draralor.bean.connect;

import com.draralor.bean.config.CSBaseConfig;

import java.io.Serializable;

public class CSBaseConnectConfig extends CSBaseConfig implements Serializable {
	protected int type;
	protected CSBaseConnectDataConfig data;

	public CSBaseConnectConfig() {
	}

	public CSBaseConnectDataConfig getData() {
		return this.data;
	}

	public int getType() {
		return this.type;
	}

	public void setData(CSBaseConnectDataConfig data) {
		this.data = data;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "BaseCsConnectConfig{" + "type=" + this.type + ", data=" + this.data + '}';
	}

	public CSBaseConnectConfig(int type) {
		this.type = type;
	}

	public CSBaseConnectConfig(int type, CSBaseConnectDataConfig data) {
		this.type = type;
		this.data = data;
	}
}
