/*
 * Holds an activation status reply: an integer active state and data source plus license and UUID
 * strings. A caller builds it through a constructor or through the setters.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

public class ZFActivateStateSNUUIDStateResponse {
    private int dataSource;
    private int activeState;
    private String license;
    private String activeUuid;

    public ZFActivateStateSNUUIDStateResponse() {
    }

    public int getActiveState() {
        return activeState;
    }

    public String getActiveUuid() {
        return activeUuid;
    }

    public int getDataSource() {
        return dataSource;
    }

    public String getLicense() {
        return license;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public void setActiveUuid(String activeUuid) {
        this.activeUuid = activeUuid;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    @Override
    public String toString() {
        return "ZFActivateStateSNUUIDStateResponse{" +
                "activeState=" + activeState +
                ", dataSource=" + dataSource +
                ", license='" + license + '\'' +
                ", activeUuid='" + activeUuid + '\'' +
                '}';
    }

    /**
     * dataSource stays 0 in this form. license and activeUuid keep whatever reference is passed,
     * including null, which toString prints as null inside the quotes.
     */
    public ZFActivateStateSNUUIDStateResponse(int activeState, String license, String activeUuid) {
        this.activeState = activeState;
        this.license = license;
        this.activeUuid = activeUuid;
    }

    /**
     * activeState comes before dataSource here, unlike the field declaration order. Both are ints,
     * so swapping them compiles without error.
     */
    public ZFActivateStateSNUUIDStateResponse(int activeState, int dataSource, String license, String activeUuid) {
        this.activeState = activeState;
        this.dataSource = dataSource;
        this.license = license;
        this.activeUuid = activeUuid;
    }
}
