/*
 * Static helpers that derive a device's serial and production time from its MAC text. plainMac
 * normalises the MAC for both parseMacToLong and getProductionTimeFromMac. buildSerialNumber
 * combines the serial from parseMacToLong with a production time that the caller passes in.
 */
package com.draralor.device.control5;

import com.draralor.utils.CSHex;

import java.util.Calendar;

/**
 * Factory-line helpers of the control5 driver: the serial number and the production date are
 * derived from the device MAC address. Only the static members the factory tests use
 * (ProductRingTestActivity, ProductX3TestActivity) are here; the driver itself is missing.
 */
public class DeviceCommandController {

    public static final String TAG = "DeviceCommandController";

    /**
     * Strips the separators of a MAC ("AA:BB:CC:DD:EE:FF" or "AABBCCDDEEFF"); null when it does
     * not hold six bytes.
     */
    private static String plainMac(String mac) {
        if (mac == null) {
            return null;
        }
        // Only ':' and '-' are removed, and case is kept. Any other separator leaves the length
        // different from 12, and the result is null.
        String plain = mac.replaceAll("[:\\-]", "");
        return plain.length() == 12 ? plain : null;
    }

    /**
     * The last three bytes of the MAC as one number (same reading as ProductRingTestActivity.buildSn);
     * it is the serial part of the SN, which has room for six digits. -1 when the MAC is invalid.
     */
    public static long parseMacToLong(String mac) {
        String plain = plainMac(mac);
        if (plain == null) {
            return -1L;
        }
        // Characters 6 to 11, which are the last three bytes, go to CSHex.hexStringToLong.
        return CSHex.hexStringToLong(plain.substring(6));
    }

    /**
     * Production date taken from the MAC: the 3rd and 4th bytes are read as decimal year (of the
     * century) and month, e.g. xx:xx:24:03:xx:xx gives 2024-03-01 00:00. Returns 0 when those bytes
     * are no valid date, and callers then fall back to the current time.
     */
    public static long getProductionTimeFromMac(String mac) {
        String plain = plainMac(mac);
        if (plain == null) {
            return 0L;
        }
        try {
            // The bytes are parsed as decimal, so a byte holding a hex letter throws
            // NumberFormatException and gives 0.
            int year = Integer.parseInt(plain.substring(4, 6));
            int month = Integer.parseInt(plain.substring(6, 8));
            if (month < 1 || month > 12) {
                return 0L;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // A year byte yy becomes 2000 + yy. The month is lowered by 1 because Calendar months
            // start at 0, and seconds and milliseconds are already zero after clear().
            calendar.set(2000 + year, month - 1, 1, 0, 0, 0);
            // A month later than now is rejected, so bytes that read as a future month also give
            // 0.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                return 0L;
            }
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The 14-character X3 SN shown as "VMS3XXXXXXXXXX": "VMS3", month (2 digits), year of the
     * century (2 digits) and the MAC serial padded to 6 digits. Empty when the MAC is invalid or
     * its serial does not fit in 6 digits.
     */
    public static String buildSerialNumber(String mac, long productTime) {
        long serial = parseMacToLong(mac);
        // The check keeps the serial within the six-digit field and rejects the -1 from an invalid
        // MAC.
        if (serial < 0 || serial > 999999L) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(productTime);
        // Month and year are taken from productTime in the default time zone.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR) % 100;
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        return String.format(java.util.Locale.US, "VMS3%02d%02d%06d", month, year, serial);
    }
}
