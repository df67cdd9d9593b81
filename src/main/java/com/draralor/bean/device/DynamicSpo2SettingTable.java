/*
 * Keeps SpO2 on/off and tip-interval settings with an upload flag in a local WCDB table named
 * after the class, looked up by account and device MAC. Static helpers go through the
 * CommonDatabase singleton, giving it a throwaway instance that supplies the table name, the
 * column values from getContentValues and row mapping through mapRow. insert treats an object with
 * id 0 as unsaved: when a stored row has the same account and MAC, it takes that row's id and
 * rewrites it with updateAllInfo; otherwise it goes to insertOrUpdate. updateUploadSuccess later
 * sets the flag to 1 for an account and MAC.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class DynamicSpo2SettingTable implements CSSQLiteDataBaseModel<DynamicSpo2SettingTable>, Serializable {
    private static final String TAG = DynamicSpo2SettingTable.class.getSimpleName();
    /**
     * AUTOINCREMENT key; 0 means the object has not been matched to a stored row.
     */
    private long dynamicSpo2SettingId;
    private String account;
    private String deviceMac;
    private int onOff;
    private int tipInterval;
    private int isUploadSuccess;//是否已传送到服务器  0-未传送，1-已传送

    /**
     * Every row, or null rather than an empty list when there are none.
     */
    public static List<DynamicSpo2SettingTable> findAllItem() {
        List<DynamicSpo2SettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicSpo2SettingTable(), "", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    /**
     * Null arguments turn into the text "null" through the concatenation; only the first matching
     * row is returned, or null when none match.
     */
    public static DynamicSpo2SettingTable findAllItemByAccountAndMac(String account, String mac) {
        List<DynamicSpo2SettingTable> models =
            CommonDatabase.getInstance().queryForList(new DynamicSpo2SettingTable(), "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
        if (models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * Rows still flagged 0; a NULL flag does not match, and no match gives null.
     */
    public static List<DynamicSpo2SettingTable> findAllItemNoUpload() {
        List<DynamicSpo2SettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicSpo2SettingTable(), " isUploadSuccess=0 ", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    public static void insert(DynamicSpo2SettingTable dynamicSpo2SettingTable) {
        // Only objects without an id are matched by account and MAC; an object that already has an
        // id skips the lookup and goes directly to insertOrUpdate.
        if (dynamicSpo2SettingTable.getDynamicSpo2SettingId() == 0) {
            DynamicSpo2SettingTable existing =
                findAllItemByAccountAndMac(dynamicSpo2SettingTable.getAccount(), dynamicSpo2SettingTable.getDeviceMac());
            if (existing != null) {
                // Copying the id first is what lets updateAllInfo find the row: a fresh object for
                // an account and MAC stored as row 7 gets id 7, and the update binds "7".
                dynamicSpo2SettingTable.setDynamicSpo2SettingId(existing.getDynamicSpo2SettingId());
                updateAllInfo(dynamicSpo2SettingTable);
                // Returning here keeps insertOrUpdate from also receiving the object.
                return;
            }
        }
        CommonDatabase.getInstance().insertOrUpdate(dynamicSpo2SettingTable);
    }

    /**
     * Writes every non-key column on the row with the model's id; no row changes when that id is
     * not stored.
     */
    public static void updateAllInfo(DynamicSpo2SettingTable model) {
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("onOff", model.getOnOff());
        values.put("tipInterval", model.getTipInterval());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        CommonDatabase.getInstance().update(TAG, values, " " + " dynamicSpo2SettingId" + " = ?  ",
            new String[] {model.getDynamicSpo2SettingId() + ""});
    }

    /**
     * Flags every row for the account and MAC as sent, leaving other columns alone.
     */
    public static void updateUploadSuccess(String account,String mac) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        CommonDatabase.getInstance().update(TAG, values, "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
    }

    public String getAccount() {
        return account;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("deviceMac", deviceMac);
        values.put("onOff", onOff);
        values.put("tipInterval", tipInterval);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public long getDynamicSpo2SettingId() {
        return dynamicSpo2SettingId;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getOnOff() {
        return onOff;
    }
    @Override
    public String getTableCreateSql() {
        // Safe to run repeatedly because of IF NOT EXISTS; mapRow reads by name, so column order
        // does not matter.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " (" + " " + "dynamicSpo2SettingId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, account" +
            "    TEXT" + ",deviceMac" + "    TEXT" + ",onOff" + "    INTEGER" + ",tipInterval" + "    INTEGER" + ",isUploadSuccess" + "    INTEGER" + ")";
    }

    @Override
    public String getTableIndexSql() {
        // No index is declared for this table.
        return null;
    }

    @Override
    public String getTableKey() {
        return "dynamicSpo2SettingId";
    }

    @Override
    public String getTableKeyValue() {
        // Key as decimal text, e.g. id 7 gives "7".
        return dynamicSpo2SettingId+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    public int getTipInterval() {
        return tipInterval;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDynamicSpo2SettingId(long dynamicSpo2SettingId) {
        this.dynamicSpo2SettingId = dynamicSpo2SettingId;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setTipInterval(int tipInterval) {
        this.tipInterval = tipInterval;
    }

    @Override
    public String toString() {
        return "DynamicHeartSettingTable{" + "account='" + account + '\'' + ", deviceMac='" + deviceMac + '\'' + ", onOff=" + onOff + ", tipInterval=" +
            tipInterval + ", dynamicSpo2SettingId=" + dynamicSpo2SettingId + ", isUploadSuccess=" + isUploadSuccess + '}';
    }

    @Override
    public DynamicSpo2SettingTable mapRow(Cursor cursor) {
        DynamicSpo2SettingTable table = new DynamicSpo2SettingTable();
        table.setDynamicSpo2SettingId(cursor.getLong(cursor.getColumnIndex("dynamicSpo2SettingId")));
        table.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        table.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        table.setOnOff(cursor.getInt(cursor.getColumnIndex("onOff")));
        table.setTipInterval(cursor.getInt(cursor.getColumnIndex("tipInterval")));
        table.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return table;
    }
}
