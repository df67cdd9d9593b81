// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class CSBPDevicePmInfo {
    private String csbpPmData;

    /** A calibration record as the watch reports it: its PM data as a hex string. */
    public CSBPDevicePmInfo(String csbpPmData) {
        this.csbpPmData = csbpPmData;
    }

    public String getCsbpPmData() {
        return csbpPmData;
    }

    @Override
    public String toString() {
        return "CSBPDevicePmInfo{"
                + "csbpPmData=" + csbpPmData
                + '}';
    }
}
