/*
 * Empty serializable base type for per-connection data payloads.
 */
package com.draralor.bean.connect;

import java.io.Serializable;

public class CSBaseConnectDataConfig implements Serializable {

}
