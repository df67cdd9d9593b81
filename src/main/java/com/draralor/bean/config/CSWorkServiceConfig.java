/*
 * Holds three int settings, connect type, protocol type and data source. They are filled by the
 * three-argument constructor or by the setters, and the no-arg constructor leaves all three at 0.
 */
package com.draralor.bean.config;

public class CSWorkServiceConfig {
	int connectType;
	int protocolType;
	int dataSource;

	public CSWorkServiceConfig() {

	}

	public int getConnectType() {
		return connectType;
	}

	public int getDataSource() {
		return dataSource;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	@Override
	public String toString() {
		// For values 1, 2 and 3 this yields CSWorkServiceConfig{connectType=1, protocolType=2,
		// dataSource=3}.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("CSWorkServiceConfig{");
		sBuilder.append("connectType=").append(connectType);
		sBuilder.append(", protocolType=").append(protocolType);
		sBuilder.append(", dataSource=").append(dataSource);
		sBuilder.append('}');
		return sBuilder.toString();
	}

	public CSWorkServiceConfig(int connectType, int protocolType, int dataSource) {
		super();
		this.connectType = connectType;
		this.protocolType = protocolType;
		this.dataSource = dataSource;
	}

}
