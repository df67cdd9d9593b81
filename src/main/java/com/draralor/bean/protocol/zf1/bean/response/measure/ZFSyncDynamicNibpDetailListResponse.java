/*
 * Wraps a list of ZFSyncDynamicNibpDetailResponse entries together with an int index. Both fields
 * are package-private, so code in this package can set them without the setters. getDetails
 * returns the stored list itself, so changes made through it show in this object. The no-argument
 * constructor leaves details null, which toString prints as details=null.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.util.ArrayList;

public class ZFSyncDynamicNibpDetailListResponse {

    ArrayList<ZFSyncDynamicNibpDetailResponse>  details;
    int index;

    public ZFSyncDynamicNibpDetailListResponse() {
    }

    public ArrayList<ZFSyncDynamicNibpDetailResponse> getDetails() {
        return details;
    }

    public int getIndex() {
        return index;
    }

    public void setDetails(ArrayList<ZFSyncDynamicNibpDetailResponse> details) {
        this.details = details;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "ZFSyncDynamicNibpDetailListResponse{" +
                "details=" + details +
                ", index=" + index +
                '}';
    }

    public ZFSyncDynamicNibpDetailListResponse(ArrayList<ZFSyncDynamicNibpDetailResponse> details, int index) {
        this.details = details;
        this.index = index;
    }
}
