/*
 * Maps one serial-number record that also carries a license and a product time to a row of a
 * SQLite table named after the class, through the database model interface. getContentValues
 * writes the fields, mapRow reads them back from a cursor, and getTableCreateSql declares the same
 * nine columns plus the _id autoincrement key. The static queries hand a hand-built filter
 * fragment and a blank instance to the shared product manager singleton and return a page of rows
 * ordered by updateTime, newest first, or null when nothing matches.
 */
package com.draralor.test.log;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.test.databases.CSCommonProductManager;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProductSnTimeTempLog implements CSSQLiteDataBaseModel<ProductSnTimeTempLog>, Serializable {

    /**
     * Resolves to ProductSnTimeTempLog, the name getTableName and the create SQL report.
     */
    private static final String tableName = ProductSnTimeTempLog.class.getSimpleName();
    String activeAccount;
    /**
     * 产测 deviceId
     */
    String deviceId;

    /**
     * 设备授权码
     */
    String license;

    String dataSource;


    long updateTime;

    /**
     * Stored as an INTEGER column beside updateTime; the time-range queries filter and sort on
     * updateTime only, never on this value.
     */
    long productTime;

    /**
     * The failed and succeeded queries select 0 and 1 respectively; nothing in this model derives
     * it from the other fields.
     */
    int status;

    int errorCode;

    String errorMsg;


    public ProductSnTimeTempLog() {
    }


    /**
     * Both bounds are inclusive, so a row whose updateTime equals startTime or endTime is
     * returned. currentPage is written as the LIMIT offset in rows, not a page number: 0,50
     * returns the newest 50 rows and 50,50 the next 50.
     */
    public static List<ProductSnTimeTempLog> queryByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductSnTimeTempLog example = new ProductSnTimeTempLog();
        StringBuilder limitPhrase = new StringBuilder();
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "    order by updateTime desc   limit  " + currentPage + "," + pageSize);

        // An empty result is turned into null, so callers must null-check instead of testing for
        // an empty list.
        List<ProductSnTimeTempLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }


    public static List<ProductSnTimeTempLog> queryFailedByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductSnTimeTempLog example = new ProductSnTimeTempLog();

        StringBuilder limitPhrase = new StringBuilder();
        // Only the status=0 clause differs from queryByTimeRange; paging and ordering are the
        // same.
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "  and status=0   order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductSnTimeTempLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }


    public static List<ProductSnTimeTempLog> querySucceededByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductSnTimeTempLog example = new ProductSnTimeTempLog();

        StringBuilder limitPhrase = new StringBuilder();
        // Only the status=1 clause differs; the limit arguments are used the same way.
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "  and status=1   order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductSnTimeTempLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || ProductSnTimeTempLog.class != o.getClass()) {
            return false;
        }
        ProductSnTimeTempLog sourceLog = (ProductSnTimeTempLog) o;
        // Records with the same deviceId and dataSource are equal even if license, times or status
        // differ, which keeps equals consistent with hashCode.
        if (Objects.equals(this.deviceId, sourceLog.deviceId) && Objects.equals(this.dataSource, sourceLog.dataSource)) {
            return true;
        }
        return false;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("activeAccount", activeAccount);
        values.put("deviceId", deviceId);
        // license and productTime are the columns this log has beyond the basic log; adding a
        // field means updating this map, the create SQL and mapRow together.
        values.put("license", license);


        values.put("dataSource", dataSource);

        values.put("productTime", productTime);
        values.put("updateTime", updateTime);

        values.put("status", status);

        values.put("errorCode", errorCode);
        values.put("errorMsg", errorMsg);

        return values;
    }

    @Override
    public String getTableCreateSql() {
        // Column names must match the keys used in getContentValues and mapRow. IF NOT EXISTS
        // leaves an existing table untouched, so a new column added here will not appear in that
        // table.
        String createAppLogSql = "CREATE TABLE IF NOT EXISTS " + " " + getTableName()
            + " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, activeAccount    TEXT, deviceId    TEXT, license    TEXT, dataSource    TEXT, productTime    INTEGER, updateTime    INTEGER, status    INTEGER, errorCode    INTEGER, errorMsg    TEXT)";
        return createAppLogSql;

    }

    @Override
    public String getTableKey() {
        return "deviceId";
    }


    @Override
    public String getTableKeyValue() {
        StringBuffer result = new StringBuffer();
        result.append(deviceId);
        // A null deviceId yields the text null here rather than a null reference.
        return "" + result;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records land in the same hash
        // bucket.
        return Objects.hash(deviceId, dataSource);
    }


    public long getProductTime() {
        return productTime;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public ProductSnTimeTempLog mapRow(Cursor cursor) {
        ProductSnTimeTempLog dog = new ProductSnTimeTempLog();

        // Every column is read by name, so the order in the create SQL does not matter; the _id
        // column is never read.
        dog.setActiveAccount(cursor.getString(cursor.getColumnIndex("activeAccount")));
        dog.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        dog.setLicense(cursor.getString(cursor.getColumnIndex("license")));

        dog.setDataSource(cursor.getString(cursor.getColumnIndex("dataSource")));
        dog.setProductTime(cursor.getLong(cursor.getColumnIndex("productTime")));
        dog.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        dog.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        dog.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
        dog.setErrorMsg(cursor.getString(cursor.getColumnIndex("errorMsg")));
        return dog;
    }


    public void setActiveAccount(String activeAccount) {
        this.activeAccount = activeAccount;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    @Override
    public String toString() {
        return "ProductSnTimeTempLogTable{" +
            "status=" + status +
            ", activeAccount='" + activeAccount + '\'' +
            ", deviceId='" + deviceId + '\'' +
            ", license='" + license + '\'' +
            ", dataSource='" + dataSource + '\'' +
            ", updateTime=" + updateTime +
            ", productTime=" + productTime +
            ", errorCode=" + errorCode +
            ", errorMsg='" + errorMsg + '\'' +
            '}';
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * No index statement is supplied for this table.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

}
