package com.draralor.bean;

/**
 * The fields are package-private, so classes in com.draralor.bean can read and write them without
 * the setters. No check ties offset to pageNum.
 */
public class CSPageBean {
    long pid;// 包id
    long time;// 本地包时间
    int pageNum;// 总包数
    int offset;// 包偏移量

    public CSPageBean() {

    }

    public CSPageBean(long pid, long time, int pageNum, int offset) {
        super();
        this.pid = pid;
        this.time = time;
        this.pageNum = pageNum;
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageNum() {
        return pageNum;
    }

    public long getPid() {
        return pid;
    }

    public long getTime() {
        return time;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "CSPageBean{" +
                "pid=" + pid +
                ", time=" + time +
                ", pageNum=" + pageNum +
                ", offset=" + offset +
                '}';
    }
}
