/*
 * Classifies the active connection as Wi-Fi, mobile, none or unknown from ConnectivityManager,
 * using the context stored on the SDK singleton.
 */
package com.draralor.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draralor.three.sdk.DraraLorBase;

/**
 * 网络状态工具，使用 SDK 初始化时保存的 appContext。
 */
public class CSVitaNetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    /**
     * 当前网络类型；没有可用连接时为 NETWORK_NO。SDK 未初始化或无法读取状态时为 NETWORK_UNKNOWN，
     * 不拦截请求。
     */
    public static NetworkType getNetworkType() {
        Context context = DraraLorBase.getInstance().appContext;
        if (context == null) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // A network that exists but is not connected, e.g. one still connecting, counts as no
        // network.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_MOBILE;
        }
        // Other transports, e.g. Ethernet or Bluetooth tethering, are reported as unknown.
        return NetworkType.NETWORK_UNKNOWN;
    }
}
