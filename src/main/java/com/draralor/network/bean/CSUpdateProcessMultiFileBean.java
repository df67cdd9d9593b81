/*
 * Holds three counts for a multi-file send: fileNeedNum, fileNum and fileSendProgress. They are
 * stored exactly as given, with no check that fileNum stays within fileNeedNum or that the
 * progress stays within any range.
 */
package com.draralor.network.bean;

public class CSUpdateProcessMultiFileBean {

    private int fileNeedNum;
    private int fileNum;
    private int fileSendProgress;

    public CSUpdateProcessMultiFileBean(int fileNeedNum, int fileNum, int fileSendProgress) {
        this.fileNeedNum = fileNeedNum;
        this.fileNum = fileNum;
        this.fileSendProgress = fileSendProgress;
    }

    /**
     * Leaves all three counts at 0.
     */
    public CSUpdateProcessMultiFileBean() {
        super();
    }

    public int getFileNeedNum() {
        return fileNeedNum;
    }

    public int getFileNum() {
        return fileNum;
    }

    public int getFileSendProgress() {
        return fileSendProgress;
    }

    public void setFileNeedNum(int fileNeedNum) {
        this.fileNeedNum = fileNeedNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setFileSendProgress(int fileSendProgress) {
        this.fileSendProgress = fileSendProgress;
    }

    @Override
    public String toString() {
        return "CSUpdateProcessMultiFileBean{" +
                "fileNeedNum=" + fileNeedNum +
                ", fileNum=" + fileNum +
                ", fileSendProgress=" + fileSendProgress +
                '}';
    }
}
