/*
 * Turns stored measurement rows into objects for the upload JSON and for the local result list,
 * where some entries only mark a day heading. toBeanFromTable is the only way these values are
 * filled: it copies field by field from MeasureUploadTable, and the getters then let fastjson turn
 * each bean into one JSON object. Apart from the date heading flag and sts, nothing can change
 * after the copy, so a maintainer adding a column must extend the field list, the copy loop and a
 * getter together, or the value never reaches the server.
 */
package com.draralor.bean.measure;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量记录上传/列表项: the upload form of a MeasureUploadTable row (serialised as a JSON array
 * by DataUploader), also used as a row of the local result list, where date marks a day header.
 */
public class MeasureUploadListBean {
    private long pid;// 评估ID
    private int sys;// 收缩压
    private int dia;// 舒张压
    private int hr;// 心率
    private int pr;// 脉率
    private int spo2;// 血氧饱和度
    private long sts;// 上传时间 sts时间戳
    private long ets;// 体测时间 ets时间戳
    private float lon;// 经度
    private float lat;// 纬度
    private int locate_id;// 位置信息（对应地址表id）
    private int mposture;// 体位 0立位 1卧位 2坐位
    private int type;// 测量体检类型 0.血压 1.血氧 2.自测心率 3.特色体检 4.自测体检
    private int data_source;// 数据来源 0智能终端 1智能腕表 2 iPad 3 电脑
    private int status;// 测量状态 0：正常 1：量脉中断 2：机器故障 3：压力泄露 4：脉搏不足 5:爬气故障 6：自动中止 7：测量中断
    private long co_id;// 创建服务器ID
    private String pm;// 脉搏波数据
    private int pm_size;// PM大小
    private int size;// SIZE大小
    private int calib_type;// .校准血压值 ‘0’ 0：非校准 1:对比试验 2:校准 3:评估测量 4:PCO短期血压
    private long did;// 设备ID
    private String imei;// 用户体测时设备序列号(仅校准时使用)
    private String appkey;// 用户体测时设备mac地址(仅校准时使用)
    private String sn;// SN(仅校准时使用)
    private int jsyl;// 交感神经与副交感神经的活跃程度
    private int tired;// 疲劳指数
    private int kynl;// 抗压能力
    private int ylzs;// 压力指数
    private String bpTag;// 血压段标识，用于分组，0=默认分组
    private int measureMode;// 测量模式（安心睡、运动----预留）（0为常规测量）默认为0，预留字段
    private int measureWay;// 测量途径(0 手动测量，1 自动测量)
    private int bodyheat;// 体热
    private int temperature;// 环境温度
    private int bodytemp;// 体温
    private int respiratory;// 呼吸率
    private int isHeight;// 测量身高
    private int drug;// 用药情况，0未服药，1 已服药
    private int height;// 身高(cm)
    private int weight;// 体质量(kg)
    private int age;// 年龄
    private int drinkIndex;// 饮酒指数
    private int temptype;// 测温模式 0手动测温 1自动测温 2本地测温 3ECG测温
    /**
     * Kept out of the upload by the serialize=false annotation on isDate, so a heading row's flag
     * never reaches the server.
     */
    private boolean date;// 列表日期标题, 不上传

    /**
     * Copies every measured value of each row; the upload flag stays in the table.
     */
    public static ArrayList<MeasureUploadListBean> toBeanFromTable(List<MeasureUploadTable> tables) {
        // A new ArrayList is always returned, never null, so callers can add heading rows to it
        // directly.
        ArrayList<MeasureUploadListBean> list = new ArrayList<>();
        // A null input gives an empty list instead of an exception.
        if (tables == null) {
            return list;
        }
        for (MeasureUploadTable table : tables) {
            // Null rows are skipped, so the result can be shorter than the input; with rows [a,
            // null, b] it has two entries, and positions no longer match the input.
            if (table == null) {
                continue;
            }
            MeasureUploadListBean bean = new MeasureUploadListBean();
            bean.pid = table.getPid();
            bean.sys = table.getSys();
            bean.dia = table.getDia();
            bean.hr = table.getHr();
            bean.pr = table.getPr();
            bean.spo2 = table.getSpo2();
            bean.sts = table.getSts();
            bean.ets = table.getEts();
            bean.lon = table.getLon();
            bean.lat = table.getLat();
            bean.locate_id = table.getLocate_id();
            bean.mposture = table.getMposture();
            bean.type = table.getType();
            bean.data_source = table.getData_source();
            bean.status = table.getStatus();
            bean.co_id = table.getCo_id();
            bean.pm = table.getPm();
            bean.pm_size = table.getPm_size();
            bean.size = table.getSize();
            bean.calib_type = table.getCalib_type();
            bean.did = table.getDid();
            bean.imei = table.getImei();
            bean.appkey = table.getAppkey();
            bean.sn = table.getSn();
            bean.jsyl = table.getJsyl();
            bean.tired = table.getTired();
            bean.kynl = table.getKynl();
            bean.ylzs = table.getYlzs();
            bean.bpTag = table.getBpTag();
            bean.measureMode = table.getMeasureMode();
            bean.measureWay = table.getMeasureWay();
            bean.bodyheat = table.getBodyheat();
            bean.temperature = table.getTemperature();
            bean.bodytemp = table.getBodytemp();
            bean.respiratory = table.getRespiratory();
            bean.isHeight = table.getIsHeight();
            bean.drug = table.getDrug();
            bean.height = table.getHeight();
            bean.weight = table.getWeight();
            bean.age = table.getAge();
            bean.drinkIndex = table.getDrinkIndex();
            bean.temptype = table.getTemptype();
            // Order follows the input list, since each bean is appended once in the loop.
            list.add(bean);
        }
        return list;
    }

    /**
     * These getters are what fastjson reads to build the JSON, so each getter name sets one key,
     * for example getLocate_id gives "locate_id" and getData_source gives "data_source".
     */
    public long getPid() {
        return pid;
    }

    public int getSys() {
        return sys;
    }

    public int getDia() {
        return dia;
    }

    public int getHr() {
        return hr;
    }

    public int getPr() {
        return pr;
    }

    public int getSpo2() {
        return spo2;
    }

    public long getSts() {
        return sts;
    }

    public long getEts() {
        return ets;
    }

    public float getLon() {
        return lon;
    }

    public float getLat() {
        return lat;
    }

    public int getLocate_id() {
        return locate_id;
    }

    public int getMposture() {
        return mposture;
    }

    public int getType() {
        return type;
    }

    public int getData_source() {
        return data_source;
    }

    public int getStatus() {
        return status;
    }

    public long getCo_id() {
        return co_id;
    }

    public String getPm() {
        return pm;
    }

    public int getPm_size() {
        return pm_size;
    }

    public int getSize() {
        return size;
    }

    public int getCalib_type() {
        return calib_type;
    }

    public long getDid() {
        return did;
    }

    public String getImei() {
        return imei;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getSn() {
        return sn;
    }

    public int getJsyl() {
        return jsyl;
    }

    public int getTired() {
        return tired;
    }

    public int getKynl() {
        return kynl;
    }

    public int getYlzs() {
        return ylzs;
    }

    public String getBpTag() {
        return bpTag;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public int getMeasureWay() {
        return measureWay;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBodytemp() {
        return bodytemp;
    }

    public int getRespiratory() {
        return respiratory;
    }

    public int getIsHeight() {
        return isHeight;
    }

    public int getDrug() {
        return drug;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public int getDrinkIndex() {
        return drinkIndex;
    }

    public int getTemptype() {
        return temptype;
    }

    /**
     * Marking the getter, not the field, keeps the flag readable by list code while fastjson skips
     * it on output.
     */
    @JSONField(serialize = false)
    public boolean isDate() {
        return date;
    }

    public void setDate(boolean date) {
        this.date = date;
    }

    /**
     * Lets a caller stamp the upload time on an already copied bean; the value in the table row is
     * not changed.
     */
    public void setSts(long sts) {
        this.sts = sts;
    }
}
