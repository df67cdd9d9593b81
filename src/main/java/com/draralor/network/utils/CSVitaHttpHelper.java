/*
 * Resolves the base URLs that relative request paths are prefixed with, and also offers URL
 * encoding, string-resource lookup and TLS socket setup for HttpsURLConnection. Six process-wide
 * static host slots can be set through the setters, and appendHost picks a slot by index and reads
 * it through the getters. For slots 0 to 2, an unset value falls back to a built-in address chosen
 * from DraraLorBase's release flag and HTTP type. Slots 3 and 4 return only what was set. Setting
 * a slot back to null restores its fallback.
 */
package com.draralor.network.utils;

import android.content.res.Resources;

import com.draralor.three.sdk.DraraLorBase;

import java.io.UnsupportedEncodingException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * httpUtils获取地址编码等辅助类
 */
public class CSVitaHttpHelper {

	private static String host = null;
	private static String host1 = null;
	private static String host2 = null;
	private static String host3 = null;
	private static String host4 = null;
	private static String host5 = null;
	public static final int HOST = 0;
	public static final int HOST1 = 1;
	public static final int HOST2 = 2;

	public static final int HOST3 = 3;

	public static final int HOST4 = 4;

	public static final int HOST5 = 5;

	/**
	 * Any URL that already starts with "http" in any letter case is returned unchanged. For
	 * example, appendHost("/api/a", 7) matches no slot and gets getHost() prepended. HOST5 does
	 * the same while host5 is unset.
	 */
	public static String appendHost(String url, int hostIndex) {
		if (!url.toLowerCase().startsWith("http")
				&& !url.toLowerCase().startsWith("https")) {
			if (HOST1 == hostIndex) {
				url = getHost1() + url;
			} else if (HOST2 == hostIndex) {
				url = getHost2() + url;
			} else if (HOST3 == hostIndex) {
				url = getHost3() + url;
			} else if (HOST4 == hostIndex) {
				url = getHost4() + url;
			} else if (HOST5 == hostIndex && host5 != null) {
				url = host5 + url;
			} else {
				url = getHost() + url;
			}
		}

		return url;
	}
	public static String getHost() {
		if (host != null) return host; // set by setHost (e.g. a local server), else the built-in hosts below
		// A release build with HTTP type 1 picks the first address, a release build with any other
		// type picks the second, and a non-release build picks the test address.
		if(DraraLorBase.getInstance().isReleaseServer()) {
			if (DraraLorBase.getInstance().getHttpType() == 1) {
				return "https://health.service-one.example";
			}
			return "https://health.service-two.example";
		} else {
			return "https://test-health.service-two.example";
		}
	}

	public static String getHost1() {
		if (host1 != null) return host1; // set by setHost1 (e.g. a local server), else the built-in hosts below
		if(DraraLorBase.getInstance().isReleaseServer()) {
			if (DraraLorBase.getInstance().getHttpType() == 1) {
				return "https://apk.service-one.example";
			}
			return "https://apk.service-two.example";
		} else {
			return "https://test-health.service-two.example";
		}
	}

	public static String getHost2() {
		if (host2 != null) return host2; // set by setHost2 (e.g. a local server), else the built-in hosts below
			if(DraraLorBase.getInstance().isReleaseServer()) {
				if (DraraLorBase.getInstance().getHttpType() == 1) {
					return "https://apk.service-one.example";
				}
				return "https://apk.service-two.example";
			} else {
				return "https://test-health.service-two.example";
			}
	}

	public static String getHost3() {
		return host3;
	}

	public static String getHost4() {
		return host4;
	}


	/**
	 * With non-null params, the resource is formatted with them as arguments; with null params,
	 * the raw string is returned.
	 */
	public static String getUrlStrByResId(Resources resources, int resId, Object[] params) {
		String urlStr = null;
		if (params != null) {
			urlStr = resources.getString(resId, params);
		} else {
			urlStr = resources.getString(resId);
		}
		return urlStr;
	}

	public static void setHost(String host) {
		CSVitaHttpHelper.host = host;
	}

	public static void setHost1(String host1) {
		CSVitaHttpHelper.host1 = host1;
	}

	public static void setHost2(String host2) {
		CSVitaHttpHelper.host2 = host2;
	}

	public static void setHost3(String host3) {
		CSVitaHttpHelper.host3 = host3;
	}

	public static void setHost4(String host4) {
		CSVitaHttpHelper.host4 = host4;
	}

	public static void setHost5(String host5) {
		CSVitaHttpHelper.host5 = host5;
	}

	public static void trustAllHosts() {
		// Install a TLS socket factory that keeps the platform's default certificate validation
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			// The new default affects only HttpsURLConnection instances created after this call.
			// If anything fails, the stack trace is printed and the previous default stays in
			// place.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将空格及非ASCII字符按UTF-8转为%XX形式
	 */
	public static String urlEncode(String str) {
		StringBuffer out = new StringBuffer();
		int i = 0, len = str.length();
		for (; i < len; i++) {
			char ch = str.charAt(i);
			if (ch == ' ') {
				out.append("%20");
			} else if (ch < 0x80) {
				out.append(ch);
			} else {
				String tstr = String.valueOf(ch);
				byte[] source = new byte[0];
				try {
					source = tstr.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				int sz = source.length;
				// Each UTF-8 byte becomes '%' plus two uppercase hex digits, and the masks drop
				// the sign extension of negative bytes. For example, 'é' gives the bytes 0xC3
				// 0xA9: (0xC3 & 0xF0) >> 4 = 12 picks 'C' and 0xC3 & 0x0F = 3 picks '3', so the
				// output is "%C3%A9".
				for (int ii = 0; ii < sz; ii++) {
					out.append('%');
					out.append("0123456789ABCDEF".charAt((source[ii] & 0xF0) >> 4));
					out.append("0123456789ABCDEF".charAt((source[ii] & 0x0F)));
				}
			}
		}
		return out.toString();
	}
}
