/*
 * Serializable type with no fields or methods; instances carry nothing beyond their class.
 */
package com.draralor.bean.device;

import java.io.Serializable;

public class CSDeviceSettingSportData implements Serializable {

}
