/*
 * Keeps a single on/off setting with an upload flag in a local WCDB table named after the class,
 * one row per account and device MAC. Static helpers run their queries through the CommonDatabase
 * singleton, passing a throwaway instance that supplies the table name, column values from
 * getContentValues and row mapping from mapRow. insert looks up the stored row with the same
 * account and MAC and reuses its id, so saving again targets that row. New objects carry upload
 * flag 0 until updateUploadSuccess sets it to 1 for their account and MAC.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class MouseOnOffSettingTable implements CSSQLiteDataBaseModel<MouseOnOffSettingTable>, Serializable {
    private static final String TAG = MouseOnOffSettingTable.class.getSimpleName();
    /**
     * AUTOINCREMENT key; 0 on objects built in code until insert or mapRow fills it.
     */
    private long autoMouseSettingId;
    private String account;
    private String deviceMac;
    private int onOff;
    private int isUploadSuccess;//是否已传送到服务器  0-未传送，1-已传送

    /**
     * Every row, or null instead of an empty list for an empty table.
     */
    public static List<MouseOnOffSettingTable> findAllItem() {
        List<MouseOnOffSettingTable> models = CommonDatabase.getInstance().queryForList(new MouseOnOffSettingTable(), "", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    /**
     * A null account or MAC becomes the text "null" through the concatenation; only the first
     * matching row is returned, or null when none match.
     */
    public static MouseOnOffSettingTable findAllItemByAccountAndMac(String account,String mac) {
        List<MouseOnOffSettingTable> models =
            CommonDatabase.getInstance().queryForList(new MouseOnOffSettingTable(), "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
        if (models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * Rows with flag 0; a NULL flag does not match, and an empty result is null.
     */
    public static List<MouseOnOffSettingTable> findAllItemNoUpload() {
        List<MouseOnOffSettingTable> models = CommonDatabase.getInstance().queryForList(new MouseOnOffSettingTable(), " isUploadSuccess=0 ", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    public static void insert(MouseOnOffSettingTable mouseOnOffSettingTable) {
        // one row per account and MAC: a screen's fresh object takes over the stored row
        MouseOnOffSettingTable kept = findAllItemByAccountAndMac(mouseOnOffSettingTable.getAccount(), mouseOnOffSettingTable.getDeviceMac());
        if (kept != null) {
            // Overrides any id the object already had: an object with id 4 whose account and MAC
            // match stored row 2 ends up with id 2.
            mouseOnOffSettingTable.setAutoMouseSettingId(kept.getAutoMouseSettingId());
        }
        // Without a stored match, the object keeps its own id, 0 when fresh.
        CommonDatabase.getInstance().insertOrUpdate(mouseOnOffSettingTable);
    }

    /**
     * Rewrites all non-key columns on the row with the model's id; an id that is not stored
     * changes nothing.
     */
    public static void updateAllInfo(MouseOnOffSettingTable model) {
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("onOff", model.getOnOff());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        CommonDatabase.getInstance().update(TAG, values, " " + " autoMouseSettingId" + " = ?  ",
            new String[] {model.getAutoMouseSettingId() + ""});
    }
    /**
     * Sets the flag to 1 on every row for the account and MAC.
     */
    public static void updateUploadSuccess(String account,String mac) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        CommonDatabase.getInstance().update(TAG, values, "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
    }

    public String getAccount() {
        return account;
    }

    public long getAutoMouseSettingId() {
        return autoMouseSettingId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("deviceMac", deviceMac);
        values.put("onOff", onOff);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getOnOff() {
        return onOff;
    }

    @Override
    public String getTableCreateSql() {
        // IF NOT EXISTS keeps repeat calls harmless; mapRow reads columns by name, so their order
        // here is free.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " (" + " " + "autoMouseSettingId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, account" +
            "    TEXT" + ",deviceMac" + "    TEXT" + ",onOff" + "    INTEGER" + ",isUploadSuccess" + "    INTEGER" + ")";
    }

    @Override
    public String getTableIndexSql() {
        // No index is declared for this table.
        return null;
    }

    @Override
    public String getTableKey() {
        return "autoMouseSettingId";
    }

    @Override
    public String getTableKeyValue() {
        // Key as decimal text, e.g. id 2 gives "2".
        return autoMouseSettingId+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAutoMouseSettingId(long autoMouseSettingId) {
        this.autoMouseSettingId = autoMouseSettingId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    @Override
    public String toString() {
        return "DynamicMouseOnOffSettingTable{" + "account='" + account + '\'' + ", deviceMac='" + deviceMac + '\'' + ", onOff=" + onOff +
            ", autoMouseSettingId=" + autoMouseSettingId + ", isUploadSuccess=" + isUploadSuccess + '}';
    }

    @Override
    public MouseOnOffSettingTable mapRow(Cursor cursor) {
        MouseOnOffSettingTable table = new MouseOnOffSettingTable();
        table.setAutoMouseSettingId(cursor.getLong(cursor.getColumnIndex("autoMouseSettingId")));
        table.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        table.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        table.setOnOff(cursor.getInt(cursor.getColumnIndex("onOff")));
        table.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return table;
    }
}
