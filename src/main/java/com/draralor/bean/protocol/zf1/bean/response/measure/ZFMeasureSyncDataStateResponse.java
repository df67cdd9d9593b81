/*
 * Pairs a sync state code with a file count, as described in the class comment, in a mutable
 * holder with getters, setters and a toString that prints both values.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 同步带出来的数据状态
 * syncState 同步状态
 * fileNum 同步的个数
 */

public class ZFMeasureSyncDataStateResponse {

    public ZFMeasureSyncDataStateResponse() {
    }

    public int getFileNum() {
        return fileNum;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    /**
     * Both fields are package-private ints, so code in this package may read or write them without
     * the accessors; the no-argument constructor leaves both at 0.
     */
    int syncState;

    @Override
    public String toString() {
        return "ZFMeasureSyncDataStateResponse{" +
                "syncState=" + syncState +
                ", fileNum=" + fileNum +
                '}';
    }

    int fileNum;

    public ZFMeasureSyncDataStateResponse(int syncState, int fileNum) {
        this.syncState = syncState;
        this.fileNum = fileNum;
    }

}
