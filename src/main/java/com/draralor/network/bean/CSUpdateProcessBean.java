/*
 * A progress record for an update: a current value and a total, a state code with its text, a
 * payload and a file type. Three constructors fill different subsets, and anything not given stays
 * 0 or null until a setter is called.
 */
package com.draralor.network.bean;

public class CSUpdateProcessBean {

    /**
     * Stored as two separate ints with no ratio computed here; a caller wanting a percentage must
     * divide, so 30 of 120 gives 25.
     */
    private int processValue;
    private int total;
    private String stateStr;
    private int state;
    private Object data;

    private String fileType;

    /**
     * Sets only state and fileType; the counts stay 0 and the text and payload stay null.
     */
    public CSUpdateProcessBean(int state, String fileType) {
        this.state = state;
        this.fileType = fileType;
    }

    /**
     * Leaves fileType null.
     */
    public CSUpdateProcessBean(int processValue, int total, String stateStr, int state, Object data) {
        this.processValue = processValue;
        this.total = total;
        this.stateStr = stateStr;
        this.state = state;
        this.data = data;
    }

    public CSUpdateProcessBean() {
        super();
    }

    public Object getData() {
        return data;
    }

    public String getFileType() {
        return fileType;
    }

    public int getProcessValue() {
        return processValue;
    }

    public int getState() {
        return state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public int getTotal() {
        return total;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setProcessValue(int processValue) {
        this.processValue = processValue;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Prints every field except fileType.
     */
    @Override
    public String toString() {
        return "UpdateProcessBean{" +
                "processValue=" + processValue +
                ", total=" + total +
                ", stateStr='" + stateStr + '\'' +
                ", state=" + state +
                ", data=" + data +
                '}';
    }
}
