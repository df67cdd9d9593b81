/*
 * Maps one serial-number log record to a row of its own SQLite table through the database model
 * interface. getContentValues and getTableCreateSql define the columns, mapRow rebuilds an object
 * from a cursor, and the static queries ask the shared product manager singleton for time-filtered
 * pages. The table name is the class's simple name, and _id is an autoincrement key the object
 * never stores. Equality and hashing use deviceId together with dataSource, so two records with
 * the same deviceId but different sources are distinct in hash-based collections.
 */
package com.draralor.test.log;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.test.databases.CSCommonProductManager;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProductSnBasicLog implements CSSQLiteDataBaseModel<ProductSnBasicLog>, Serializable {

    /**
     * Resolves to the text ProductSnBasicLog, so renaming the class changes the table name this
     * model reports.
     */
    private static final String tableName = ProductSnBasicLog.class.getSimpleName();
    String activeAccount;
    /**
     * 产测 deviceId
     */
    String deviceId;




    String dataSource;




    long updateTime;

    /**
     * The failed query selects 0 and the succeeded query selects 1; rows with any other value show
     * up only in the unfiltered query.
     */
    int status;

    int errorCode;

    String errorMsg;


    public ProductSnBasicLog() {
    }


    /**
     * Builds a WHERE-and-LIMIT fragment with both ends of the range inclusive, newest first.
     * currentPage is spliced in as the SQL row offset, so 20 with pageSize 10 skips 20 rows and
     * returns up to 10. An empty result comes back as null, not as an empty list.
     */
    public static List<ProductSnBasicLog> queryByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        // A blank instance serves as the model argument; the filter is the phrase built below, not
        // this object's fields.
        ProductSnBasicLog example = new ProductSnBasicLog();
        StringBuilder limitPhrase = new StringBuilder();
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "    order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductSnBasicLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }


    public static List<ProductSnBasicLog> queryFailedByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductSnBasicLog example = new ProductSnBasicLog();

        StringBuilder limitPhrase = new StringBuilder();
        // Same range, paging and ordering as queryByTimeRange, narrowed to status 0 rows.
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "  and status=0   order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductSnBasicLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }


    public static List<ProductSnBasicLog> querySucceededByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductSnBasicLog example = new ProductSnBasicLog();

        StringBuilder limitPhrase = new StringBuilder();
        // Same range and paging, narrowed to status 1 rows.
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "  and status=1   order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductSnBasicLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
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
        if (o == null || ProductSnBasicLog.class != o.getClass()) {
            return false;
        }
        ProductSnBasicLog sourceLog = (ProductSnBasicLog) o;
        // Fields other than deviceId and dataSource, such as status or updateTime, do not affect
        // equality; two nulls in the same field count as equal.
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
        values.put("dataSource", dataSource);

        values.put("updateTime", updateTime);

        values.put("status", status);

        values.put("errorCode", errorCode);
        values.put("errorMsg", errorMsg);

        return values;
    }

    @Override
    public String getTableCreateSql() {
        // Column names here must match the keys in getContentValues and mapRow. IF NOT EXISTS lets
        // this run against an existing table without error, but it will not add a missing column
        // to that table.
        String createAppLogSql = "CREATE TABLE IF NOT EXISTS " + " " + getTableName() +
            " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, activeAccount    TEXT, deviceId    TEXT, dataSource    TEXT, updateTime    INTEGER, status    INTEGER, errorCode    INTEGER, errorMsg    TEXT)";
        return createAppLogSql;

    }

    @Override
    public String getTableKey() {
        // Names the deviceId column as the model's key, while equality also looks at dataSource.
        return "deviceId";
    }


    @Override
    public String getTableKeyValue() {
        // A null deviceId is appended as the four letters null, so the key value is never a null
        // reference.
        StringBuffer result = new StringBuffer();
        result.append(deviceId);
        return "" + result;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, dataSource);
    }



    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public ProductSnBasicLog mapRow(Cursor cursor) {
        ProductSnBasicLog dog = new ProductSnBasicLog();

        // Columns are looked up by name, so their order in the create SQL does not matter; _id is
        // not read.
        dog.setActiveAccount(cursor.getString(cursor.getColumnIndex("activeAccount")));
        dog.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        dog.setDataSource(cursor.getString(cursor.getColumnIndex("dataSource")));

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


    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "ProductSnTimeTempLogTable{" +
            "status=" + status +
            ", activeAccount='" + activeAccount + '\'' +
            ", deviceId='" + deviceId + '\'' +

            ", dataSource='" + dataSource + '\'' +
            ", updateTime=" + updateTime +

            ", errorCode=" + errorCode +
            ", errorMsg='" + errorMsg + '\'' +
            '}';
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

}
