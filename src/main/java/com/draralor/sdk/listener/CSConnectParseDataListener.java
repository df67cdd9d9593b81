package com.draralor.sdk.listener;

/**
 * 设备连接 接收数据 回调
 * Protocol parseData
 */

public interface CSConnectParseDataListener {

	/**
	 * @param bb (具体数据包)
	 * @param len (数据包长度)
	 * @param mac (设备mac地址)
	 */
	void parseData(byte[] bb, int len,  String mac);

}
