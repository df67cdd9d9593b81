/*
 * Keeps an activation log per device in a SQLite table named after the class, read and written
 * through the CSCommonProductManager singleton. Static helpers build selection strings, and the
 * manager turns the matching rows into objects through mapRow. save and activate write records
 * back. getContentValues, getTableCreateSql and mapRow share one column list, so a column change
 * must be made in all three. Every query helper returns null rather than an empty list when
 * nothing matches, so callers must check for null.
 */
package com.draralor.test.log;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.test.databases.CSCommonProductManager;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProductActiveLogTable implements CSSQLiteDataBaseModel<ProductActiveLogTable>, Serializable {

    /**
     * The table name is the simple class name, so renaming the class points every query at a
     * different table and leaves the old rows behind.
     */
    private final static String tableName = ProductActiveLogTable.class.getSimpleName();
    String activeAccount;//激活账号
    String deviceId;//设备ID
    String license;
    String dataSource;//数据来源
    long activeTime;//激活时间
    int activeStatus;//激活结果
    String note;//用来放其它备注信息的

    public ProductActiveLogTable() {
    }


    //通过设备ID 作为唯一识别码
    public static List<ProductActiveLogTable> findActiveByDevice(String deviceId) {
        // Single quotes are doubled so an id such as a'b becomes 'a''b' inside the SQL literal.
        // String.valueOf turns a null id into the text null, which only matches rows storing that
        // text. Only rows with activeStatus 1 are returned.
        List<ProductActiveLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductActiveLogTable(), " deviceId='" + String.valueOf(deviceId).replace("'", "''") + "' and activeStatus=1 ", null);
        if (list.isEmpty()) {
            return null;
        }
        return list;

    }

    /**
     * Returns one page of logs whose activeTime lies in the inclusive range, newest first; the
     * order and limit clauses ride inside the selection string. SQLite reads limit a,b as offset a
     * and count b, so offset 20 and size 10 yield the 21st to 30th newest rows.
     */
    public static List<ProductActiveLogTable> queryByTimeRange(long startTime, long endTime,
                                                               int offset, int size) {
        List<ProductActiveLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductActiveLogTable(),
                " activeTime>=" + startTime + " and " + " activeTime<=" + endTime + "    order by activeTime desc   limit  " + offset + "," + size, null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }


    /**
     * Same paging as queryByTimeRange, restricted to rows whose activeStatus is 0.
     */
    public static List<ProductActiveLogTable> queryInactiveByTimeRange(long startTime, long endTime,
                                                                       int offset, int size) {
        List<ProductActiveLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductActiveLogTable(),
                " activeTime>=" + startTime + " and " + " activeTime<=" + endTime
                        + "  and activeStatus=0  " +
                        " order by activeTime desc   limit  " + offset + "," + size, null);
        if (list.isEmpty()) {
            return null;
        }
        return list;

    }


    /**
     * Same paging as queryByTimeRange, restricted to rows whose activeStatus is 1, the value
     * activate writes.
     */
    public static List<ProductActiveLogTable> queryActiveByTimeRange(long startTime, long endTime,
                                                                     int offset, int size) {
        List<ProductActiveLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductActiveLogTable(),
                " activeTime>=" + startTime + " and " + " activeTime<=" + endTime
                        + "  and activeStatus=1  " +
                        " order by activeTime desc   limit  " + offset + "," + size, null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }


    /**
     * Hands the whole record, as built by getContentValues, to the manager's insertOrUpdate.
     */
    public static void save(ProductActiveLogTable existUser) {
        CSCommonProductManager.getInstance().insertOrUpdate(existUser);
    }


    /**
     * Marks every row with this device id as activated, so the rows move into the results of
     * findActiveByDevice and queryActiveByTimeRange. activeTime becomes the current epoch
     * milliseconds. The id is bound as a parameter, and a null id is sent as the text null.
     */
    public static void activate(String deviceId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("activeStatus", 1);
        contentValues.put("activeTime", System.currentTimeMillis());
        CSCommonProductManager.getInstance().update(tableName, contentValues, "  deviceId =?  ", new String[]{deviceId + ""});
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ProductActiveLogTable.class != o.getClass()) return false;
        ProductActiveLogTable that = (ProductActiveLogTable) o;
        // Identity is deviceId plus dataSource only, so two logs for the same device and source
        // are equal even when their times or status differ. hashCode hashes the same two fields to
        // keep the contract.
        return Objects.equals(deviceId, that.deviceId) && Objects.equals(dataSource, that.dataSource);
    }

    @Override
    public ContentValues getContentValues() {
        // Keys must match the column names in getTableCreateSql and mapRow. _id is left out so
        // that SQLite assigns it through AUTOINCREMENT.
        ContentValues cv = new ContentValues();
        cv.put("activeAccount", this.activeAccount);
        cv.put("deviceId", this.deviceId);
        cv.put("license", this.license);
        cv.put("dataSource", this.dataSource);
        cv.put("activeTime", this.activeTime);
        cv.put("activeStatus", this.activeStatus);
        return cv;
    }

    @Override
    public String getTableCreateSql() {
        // IF NOT EXISTS leaves an existing table untouched, so a column added here is absent from
        // tables already created on a device.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "activeAccount" + "    TEXT, "
                + "deviceId" + "    TEXT, "
                + "license" + "    TEXT, "
                + "dataSource" + "    TEXT, "
                + "activeTime" + "    INTEGER, "
                + "activeStatus" + "    INTEGER"
                + ")";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public String getTableKey() {
        return "deviceId";
    }

    @Override
    public String getTableKeyValue() {
        // Appending an empty string turns a null deviceId into the text null instead of returning
        // null.
        return this.deviceId + "";
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, dataSource);
    }

    public long getActiveTime() {
        return activeTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLicense() {
        return license;
    }

    @Override
    //将查询的结果映射为ModelDatabase
    public ProductActiveLogTable mapRow(Cursor c) {
        ProductActiveLogTable data = new ProductActiveLogTable();
        data.setActiveAccount(c.getString(c.getColumnIndex("activeAccount")));
        data.setDeviceId(c.getString(c.getColumnIndex("deviceId")));
        data.setLicense(c.getString(c.getColumnIndex("license")));
        data.setDataSource(c.getString(c.getColumnIndex("dataSource")));
        data.setActiveTime(c.getLong(c.getColumnIndex("activeTime")));
        data.setActiveStatus(c.getInt(c.getColumnIndex("activeStatus")));
        return data;
    }

    public void setActiveAccount(String activeAccount) {
        this.activeAccount = activeAccount;
    }


    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "ProductActiveLogTable{" +
                "activeAccount='" + activeAccount + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", license='" + license + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", activeTime=" + activeTime +
                ", activeStatus=" + activeStatus +
                '}';
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Click on a row of the activation log; a log row has no action of its own.
     */
    public void handleClick() {
    }
}
