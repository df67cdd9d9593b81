// Stand-in for Realtek's com.realsil.sdk.dfu.model.DfuConfig (Realsil DFU SDK, vendor AAR not
// served by Maven Central): what to upload to which device, and how.
package com.realsil.sdk.dfu.model;

public class DfuConfig {

    String address;
    boolean automaticActiveEnabled;
    int channelType;
    ConnectionParameters connectionParameters;
    String filePath;
    String fileSuffix;
    boolean icCheckEnabled;
    int lowBatteryThreshold;
    int otaWorkMode;
    boolean sectionSizeCheckEnabled;
    boolean versionCheckEnabled;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** Activate the new image as soon as it is written. */
    public void setAutomaticActiveEnabled(boolean enabled) {
        this.automaticActiveEnabled = enabled;
    }

    /** 0 = GATT. */
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setConnectionParameters(ConnectionParameters parameters) {
        this.connectionParameters = parameters;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileSuffix(String suffix) {
        this.fileSuffix = suffix;
    }

    public void setIcCheckEnabled(boolean enabled) {
        this.icCheckEnabled = enabled;
    }

    /** Battery percent under which the device refuses an upload. */
    public void setLowBatteryThreshold(int percent) {
        this.lowBatteryThreshold = percent;
    }

    /** 0 = normal, 0x10 = silent (the device keeps working during the upload). */
    public void setOtaWorkMode(int mode) {
        this.otaWorkMode = mode;
    }

    public void setSectionSizeCheckEnabled(boolean enabled) {
        this.sectionSizeCheckEnabled = enabled;
    }

    public void setVersionCheckEnabled(boolean enabled) {
        this.versionCheckEnabled = enabled;
    }
}
