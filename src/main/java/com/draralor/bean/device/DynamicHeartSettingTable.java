/*
 * Keeps on/off and tip-interval settings with an upload flag in a local WCDB table named after the
 * class, one row per account and device MAC. Static finders and updaters go through the
 * CommonDatabase singleton, passing a throwaway instance so it can read the table name, collect
 * column values with getContentValues and rebuild rows with mapRow. insert first looks up the
 * stored row for the same account and MAC and reuses its id, so saving again replaces that row's
 * values instead of adding a second row. The upload flag starts at 0 on new objects and is set to
 * 1 per account and MAC by updateUploadSuccess.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class DynamicHeartSettingTable implements CSSQLiteDataBaseModel<DynamicHeartSettingTable>, Serializable {
    private static final String TAG = DynamicHeartSettingTable.class.getSimpleName();
    /**
     * AUTOINCREMENT primary key; 0 on objects built in code until insert copies a stored row's id
     * into them.
     */
    private long dynamicHeartSettingId;
    private String account;
    private String deviceMac;
    private int onOff;
    private int tipInterval;
    private int isUploadSuccess;//是否已传送到服务器  0-未传送，1-已传送

    /**
     * All rows, or null instead of an empty list when the table is empty.
     */
    public static List<DynamicHeartSettingTable> findAllItem() {
        List<DynamicHeartSettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicHeartSettingTable(), "", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    /**
     * Null arguments become the text "null" through the empty-string concatenation. Returns the
     * first matching row, or null when none match.
     */
    public static DynamicHeartSettingTable findAllItemByAccountAndMac(String account, String mac) {
        List<DynamicHeartSettingTable> models =
            CommonDatabase.getInstance().queryForList(new DynamicHeartSettingTable(), "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
        if (models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * Only rows with flag 0 match; a NULL flag does not, and an empty result is returned as null.
     */
    public static List<DynamicHeartSettingTable> findAllItemNoUpload() {
        List<DynamicHeartSettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicHeartSettingTable(), " isUploadSuccess=0 ", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    public static void insert(DynamicHeartSettingTable dynamicHeartSettingTable) {
        // one row per account and MAC: a screen's fresh object takes over the stored row
        DynamicHeartSettingTable kept = findAllItemByAccountAndMac(dynamicHeartSettingTable.getAccount(), dynamicHeartSettingTable.getDeviceMac());
        // The stored id replaces whatever id the object had, even a nonzero one: an object with id
        // 3 whose account and MAC match stored row 9 is saved with id 9.
        if (kept != null) {
            dynamicHeartSettingTable.setDynamicHeartSettingId(kept.getDynamicHeartSettingId());
        }
        // With no stored match, the object keeps its own id, which is 0 for a fresh one.
        CommonDatabase.getInstance().insertOrUpdate(dynamicHeartSettingTable);
    }

    /**
     * Overwrites all non-key columns on the row whose id matches; an id no row has, such as 0,
     * leaves the table unchanged.
     */
    public static void updateAllInfo(DynamicHeartSettingTable model) {
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("onOff", model.getOnOff());
        values.put("tipInterval", model.getTipInterval());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        CommonDatabase.getInstance().update(TAG, values, " " + " dynamicHeartSettingId" + " = ?  ",
            new String[] {model.getDynamicHeartSettingId() + ""});
    }

    /**
     * Sets the flag on every row for the account and MAC, leaving other columns as they are.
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

    public long getDynamicHeartSettingId() {
        return dynamicHeartSettingId;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getOnOff() {
        return onOff;
    }

    @Override
    public String getTableCreateSql() {
        // IF NOT EXISTS makes this harmless to run on every start; column order is not relied on
        // because mapRow reads by name.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " (" + " " + "dynamicHeartSettingId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, account" +
            "    TEXT" + ",deviceMac" + "    TEXT" + ",onOff" + "    INTEGER" + ",tipInterval" + "    INTEGER" + ",isUploadSuccess" + "    INTEGER" + ")";
    }

    @Override
    public String getTableIndexSql() {
        // No index is declared for this table.
        return null;
    }

    @Override
    public String getTableKey() {
        return "dynamicHeartSettingId";
    }

    @Override
    public String getTableKeyValue() {
        // Key as decimal text, e.g. id 9 gives "9".
        return dynamicHeartSettingId+"";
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

    public void setDynamicHeartSettingId(long dynamicHeartSettingId) {
        this.dynamicHeartSettingId = dynamicHeartSettingId;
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
            tipInterval + ", dynamicHeartSettingId=" + dynamicHeartSettingId + ", isUploadSuccess=" + isUploadSuccess + '}';
    }

    @Override
    public DynamicHeartSettingTable mapRow(Cursor cursor) {
        DynamicHeartSettingTable table = new DynamicHeartSettingTable();
        table.setDynamicHeartSettingId(cursor.getLong(cursor.getColumnIndex("dynamicHeartSettingId")));
        table.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        table.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        table.setOnOff(cursor.getInt(cursor.getColumnIndex("onOff")));
        table.setTipInterval(cursor.getInt(cursor.getColumnIndex("tipInterval")));
        table.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return table;
    }
}
