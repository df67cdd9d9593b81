/*
 * Pairs a type code with an untyped payload; callers cast data according to type, e.g. to
 * CSNibpData when type is 4.
 */
package com.draralor.three.bean;

/**
 * 标定数据处理结果 from CalibrationManager.handleCalibrateData. type says what data holds:
 * -1 错误 (CSOkHttpError), 0 未完成, 1 / 2 设备状态字节, 3 标定成功 (提示文字), 4 血压值 (CSNibpData).
 */
public class CSMultiNibpResultData {
    private int    type;
    private Object data;

    public CSMultiNibpResultData(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
