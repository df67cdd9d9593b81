/*
 * Wraps a payload with an int type tag and a boolean flag, plus an optional list of
 * SingleNibpChartDataBean trend entries. None of the constructors sets trendData, so it stays null
 * until setTrendData is called. Java serialization of an instance succeeds only if the object held
 * in data is itself serializable at runtime.
 */
package com.draralor.bean.measure;

import java.io.Serializable;
import java.util.ArrayList;

public class UteBaseBean implements Serializable {

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    int type;                           //类型
    /**
     * Untyped, so reading it back through getData needs a cast to whatever type was stored.
     */
    private Object data;                //数据
    private boolean flag;

    private ArrayList<SingleNibpChartDataBean> trendData;

    public Object getData() {
        return data;
    }

    public ArrayList<SingleNibpChartDataBean> getTrendData() {
        return trendData;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTrendData(ArrayList<SingleNibpChartDataBean> trendData) {
        this.trendData = trendData;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // Labels the output BaseBean and leaves out trendData.
        return "BaseBean{" +
                "type=" + type +
                ", data=" + data +
                ", flag=" + flag +
                '}';
    }

    public UteBaseBean() {
    }

    public UteBaseBean(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public UteBaseBean(int type, Object data, boolean flag) {
        this.type = type;
        this.data = data;
        this.flag = flag;
    }
}
