/*
 * Passes one step of a measurement flow between stages as the command type of the reply plus its
 * payload; readers switch on type and cast data to the matching class.
 */
package com.draralor.bean.measure;

/**
 * 测量流程里传递的一步结果：应答的命令类型和它带的数据。
 */
public class CSMeasureResponse {
    private int type;
    private Object data;

    /**
     * The no-argument constructor and setters let a holder be reused or filled in steps.
     */
    public CSMeasureResponse() {
    }

    public CSMeasureResponse(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CSMeasureResponse{type=" + type + ", data=" + data + '}';
    }
}
