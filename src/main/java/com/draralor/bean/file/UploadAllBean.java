/*
 * Holds one pending upload: its type code and state code, plus the file record and the measurement
 * table that go with it. It also defines the constant sets those codes come from. The object only
 * stores and returns what it is given, and nothing here checks that type or state is one of the
 * listed constants.
 */
package com.draralor.bean.file;

import com.draralor.bean.measure.MeasureUploadTable;

public class UploadAllBean {
    /**
     * 上传类型
     * 测量结果
     */
    public static final int UPLOAD_TYPE_MEASURE_FILE = 0;
    /**
     * Shares the value 99 with the next constant, so a type of 99 matches both names and a
     * comparison on type cannot tell them apart.
     */
    public static final int UPLOAD_TYPE_MULTI_CALIBRATE = 99;
    public static final int UPLOAD_TYPE_PCO_MEASURE_TO_CALIBRATE = 99;
    /**
     * 测量对比上传
     */
    public static final int UPLOAD_TYPE_MEASURE_CONSTTRAST = 2;
    /**
     * 校准轮廓
     */
    public static final int UPLOAD_TYPE_PROFILE = 3;
    /**
     * 基础数据
     */
    public static final int UPLOAD_TYPE_BASIC = 4;

    /**
     * 血压数据
     */
    public static final int UPLOAD_TYPE_NIBP = 5;
    /**
     * 体检前练习上传数据
     */
    public static final int UPLOAD_TYPE_BEFORE = 6;

    /**
     * 动态数据文件
     */
    public static final int UPLOAD_TYPE_DYNAMIC_FILE = 7;

    /**
     * 动态报告
     */
    public static final int UPLOAD_TYPE_DYNAMIC_REPORT = 8;
    /**
     * 校准psg参数
     */
    public static final int UPLOAD_TYPE_CALIBRATE_FILE = 1;

    /**
     * 校准文件
     */
    public static final int UPLOAD_TYPE_CALIBRATE_MEASURE_FILE = 12;

    /**
     * 校准文件
     */
    public static final int UPLOAD_TYPE_CALIBRATE_PCO_FILE = 13;
    /**
     * 连续测量解析文件
     */
    public static final int UPLOAD_TYPE_CONTINUE_PARSE_FILE = 9;
    /**
     * 连续测量健康报告
     */
    public static final int UPLOAD_TYPE_CONTINUE_REPORT = 10;
    /**
     * 连续测量波形图
     */
    public static final int UPLOAD_TYPE_CONTINUE_WAVE_FILE = 11;

    /**
     * 开启任务
     */
    public static final int SYSN_NOT = 1;
    /**
     * 任务进行中
     */
    public static final int SYSN_ING = 2;
    /**
     * 任务成功
     */
    public static final int SYSN_OK = 3;
    /**
     * 任务失败
     */
    public static final int SYSN_ERROR = 101;
    /**
     * 上传状态 无上传事件
     */
    public static final int UPLOAD_STATE_NONE = 0;
    /**
     * 上传状态 上传失败
     */
    public static final int UPLOAD_STATE_ERROR = 1;
    /**
     * 上传状态 上传成功
     */
    public static final int UPLOAD_STATE_SUCCESS = 2;
    /**
     * 上传状态 上传中
     */
    public static final int UPLOAD_STATE_ING = 3;
    /**
     * 上传状态 未上传
     */
    public static final int UPLOAD_STATE_NOT = 4;
    /**
     * 上传类型
     */
    private int type;
    /**
     * 上传状态
     */
    private int uploadState = UPLOAD_STATE_NONE;
    /**
     * 文件信息
     */
    private UploadFileBean uploadFileBean;
    /**
     * 测量结果
     */
    private MeasureUploadTable measureResultTable;

    /**
     * Stores all four values as given, and accepts null file or measure references.
     */
    public UploadAllBean(int type, int uploadState, UploadFileBean uploadFileBean, MeasureUploadTable measureResultTable) {
        this.type = type;
        this.uploadState = uploadState;
        this.uploadFileBean = uploadFileBean;
        this.measureResultTable = measureResultTable;
    }

    /**
     * Leaves type at 0, which equals UPLOAD_TYPE_MEASURE_FILE. uploadState is UPLOAD_STATE_NONE
     * from its initializer, and both references stay null until the setters are called.
     */
    public UploadAllBean() {
    }

    public MeasureUploadTable getMeasureResultTable() {
        return measureResultTable;
    }

    public int getType() {
        return type;
    }

    public UploadFileBean getUploadFileBean() {
        return uploadFileBean;
    }

    public int getUploadState() {
        return uploadState;
    }


    public void setMeasureResultTable(MeasureUploadTable measureResultTable) {
        this.measureResultTable = measureResultTable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadFileBean(UploadFileBean uploadFileBean) {
        this.uploadFileBean = uploadFileBean;
    }

    /**
     * Accepts any int. The UPLOAD_STATE_ constants here have the same values, 0 to 4, as those in
     * UploadFileBean, so a state read from either class can be stored.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    @Override
    public String toString() {
        // Nested beans are printed through their own toString, and a null reference appears as the
        // text null.
        return "UploadAllBean{" +
                "type=" + type +
                ", uploadState=" + uploadState +
                ", uploadFileBean=" + uploadFileBean +
                ", measureResultTable=" + measureResultTable +
                '}';
    }
}
