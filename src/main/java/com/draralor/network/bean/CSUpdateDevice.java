/*
 * Holds the details of one file update: an is-new flag, file type, a partial flag stored as an
 * int, several number and hash strings, file name, divisor, update timestamp and a local file
 * path. Four constructors fill different subsets of these, and any field a constructor skips stays
 * at 0, false or null until its setter is called. Apart from that, the class only offers getters,
 * setters and toString, with no checks on any value.
 */
package com.draralor.network.bean;

public class CSUpdateDevice {

    //更新信息
    private boolean isNew;
    /**
     * Set only by the two-argument and ten-argument constructors or by setFileType; otherwise 0.
     */
    private int fileType;
    private int dnum;
    private String hnum;
    private String fnum;
    private String filehash;
    private String filename;
    private String divisor;
    private long updatets;
    /**
     * Package-private, unlike the other fields, so classes in the same package can read or write
     * it without the accessors.
     */
    String realFilePath;
    /**
     * An int rather than a boolean; set only by the ten-argument constructor or setIspart,
     * otherwise 0.
     */
    private int ispart;

    //新文件版本
    public CSUpdateDevice(boolean isNew,int fileType) {
        this.isNew = isNew;
        this.fileType = fileType;
    }


    public CSUpdateDevice() {
        super();
    }


    /**
     * Leaves isNew false, fileType and ispart 0, and realFilePath null.
     */
    public CSUpdateDevice(int dnum, String hnum, String fnum, String filehash, String filename, String divisor, long updatets) {
        this.dnum = dnum;
        this.hnum = hnum;
        this.fnum = fnum;
        this.filehash = filehash;
        this.filename = filename;
        this.divisor = divisor;
        this.updatets = updatets;
    }


    /**
     * Sets every field except isNew, which stays false.
     */
    public CSUpdateDevice(int fileType, int ispart, int dnum, String hnum, String fnum, String filehash, String filename, String divisor, long updatets, String realFilePath) {
        this.fileType = fileType;
        this.ispart = ispart;
        this.dnum = dnum;
        this.hnum = hnum;
        this.fnum = fnum;
        this.filehash = filehash;
        this.filename = filename;
        this.divisor = divisor;
        this.updatets = updatets;
        this.realFilePath = realFilePath;
    }

    public String getDivisor() {
        return divisor;
    }

    public int getDnum() {
        return dnum;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFilehash() {
        return filehash;
    }

    public String getFilename() {
        return filename;
    }

    public String getFnum() {
        return fnum;
    }

    public String getHnum() {
        return hnum;
    }

    public int getIspart() {
        return ispart;
    }

    public String getRealFilePath() {
        return realFilePath;
    }

    public long getUpdatets() {
        return updatets;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setDivisor(String divisor) {
        this.divisor = divisor;
    }

    public void setDnum(int dnum) {
        this.dnum = dnum;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFnum(String fnum) {
        this.fnum = fnum;
    }

    public void setHnum(String hnum) {
        this.hnum = hnum;
    }

    public void setIspart(int ispart) {
        this.ispart = ispart;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setRealFilePath(String realFilePath) {
        this.realFilePath = realFilePath;
    }

    public void setUpdatets(long updatets) {
        this.updatets = updatets;
    }


    /**
     * Lists every field, including isNew and the package-private realFilePath.
     */
    @Override
    public String toString() {
        return "CSUpdateDevice{" +
                "isNew=" + isNew +
                ", fileType=" + fileType +
                ", dnum=" + dnum +
                ", hnum='" + hnum + '\'' +
                ", fnum='" + fnum + '\'' +
                ", filehash='" + filehash + '\'' +
                ", filename='" + filename + '\'' +
                ", divisor='" + divisor + '\'' +
                ", updatets=" + updatets +
                ", realFilePath='" + realFilePath + '\'' +
                ", ispart=" + ispart +
                '}';
    }
}
