/*
 * Gathers the inputs for a device update: data source, update type, license, version, local
 * directory and file paths, and an Android Handler for status callbacks. Instances come either
 * from CSDeviceUpdateConfigBuilder, whose build() passes the builder to the copying constructor,
 * or from the no-argument constructor plus setters.
 */
package com.draralor.bean.device;

import android.os.Handler;

/**
 * 升级配置
 */
public class CSDeviceUpdateConfig {
    private int dataSource;
    /**
     * The builder has no update type, so a built config keeps 0 here until setUpdateType is called
     * afterwards.
     */
    private int    updateType;
    private String  license;
    private String  version;
    /**
     * Holds the Handler reference as passed; messages sent through it run on whichever thread that
     * Handler's Looper belongs to.
     */
    private Handler handler;// 升级状态回调

    //文件路径
    private String localDirPath;
    private String localFilePath;

    /**
     * Copies each builder field once, so later builder changes don't reach this instance, though
     * the Handler object itself is shared.
     */
    public CSDeviceUpdateConfig(CSDeviceUpdateConfigBuilder configBuilder) {
        this.version = configBuilder.version;
        this.license = configBuilder.license;
        this.handler = configBuilder.handler;
        this.dataSource = configBuilder.dataSource;
        this.localDirPath = configBuilder.localDirPath;
        this.localFilePath = configBuilder.localFilePath;
    }

    /**
     * Leaves every field null or 0; the setters must fill in whatever the update needs.
     */
    public CSDeviceUpdateConfig() {
    }

    public int getDataSource() {
        return dataSource;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getLicense() {
        return license;
    }

    public String getLocalDirPath() {
        return localDirPath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersion() {
        return version;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLocalDirPath(String localDirPath) {
        this.localDirPath = localDirPath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class CSDeviceUpdateConfigBuilder {


        private Handler handler;
        private String    version;
        private String    license;
        private int dataSource;
        private String localDirPath;
        private String localFilePath;


        public CSDeviceUpdateConfigBuilder() {

        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs. For example, build, then setVersion, then build gives two
         * configs with different versions.
         */
        public CSDeviceUpdateConfig build() {
            return new CSDeviceUpdateConfig(this);
        }

        public CSDeviceUpdateConfigBuilder setDataSource(int dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public CSDeviceUpdateConfigBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public CSDeviceUpdateConfigBuilder setLicense(String license) {
            this.license = license;
            return this;
        }

        public CSDeviceUpdateConfigBuilder setLocalDirPath(String localDirPath) {
            this.localDirPath = localDirPath;
            return this;
        }

        public CSDeviceUpdateConfigBuilder setLocalFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
            return this;
        }

        public CSDeviceUpdateConfigBuilder setVersion(String version) {
            this.version = version;
            return this;
        }
    }


}
