/*
 * A serializable value holder for a product time, a creation time and an integer data source.
 * Values come in through setters, and only productTime can be read back directly. toString shows
 * both times as raw numbers and as yyyy-MM-dd HH:mm:ss text.
 */
package com.draralor.test.log;

import com.draralor.utils.CSDateFormatUtil;

import java.io.Serializable;

public class ProductTimeBean implements Serializable {

    private static final String tableName = ProductTimeBean.class.getSimpleName();

    long productTime;


    long createTime;

    int dataSource;

    public long getProductTime() {
        return productTime;
    }

    /** fastjson fills the bean through its setters (the fields are not public). */
    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        // Prints each time twice, raw and formatted with the same pattern, so one log line shows
        // both the stored number and a readable date.
        return "ProductTimeBean{" +
            "data_source=" + dataSource +
            ", product_time=" + productTime +
            ", product_timeDate=" + CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm:ss") +
            ", create_time=" + createTime +
            ", create_timeDate=" + CSDateFormatUtil.format(createTime, "yyyy-MM-dd HH:mm:ss") +
            '}';
    }


}
