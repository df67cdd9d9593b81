/*
 * Keeps one settings record per row in a local WCDB table named after the class (an on/off flag, a
 * tip interval, a type and an upload flag), looked up by account and device MAC. The static
 * helpers go through the CommonDatabase singleton and hand it a throwaway instance, which supplies
 * the table name, builds column values with getContentValues and turns each cursor row back into
 * an object with mapRow. A new object starts with upload flag 0 because int fields default to
 * zero. findAllItemNoUpload lists rows still at 0, and updateUploadSuccess sets them to 1 for an
 * account and MAC.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class DynamicAutoNibpHeartTempSettingTable implements CSSQLiteDataBaseModel<DynamicAutoNibpHeartTempSettingTable>, Serializable {
    private static final String TAG = DynamicAutoNibpHeartTempSettingTable.class.getSimpleName();
    /**
     * Built per instance from getTableName, so it drops the same table that getTableCreateSql
     * creates.
     */
    public final String DELETE_TABLE_SQL = "DROP TABLE IF EXISTS " + getTableName();

    /**
     * Adds the type column with default 0 to a table created without it; on a table that already
     * has the column, SQLite rejects it as a duplicate column.
     */
    public static String INSERT_TYPE_SQL = "ALTER TABLE `DynamicAutoNibpHeartTempSettingTable` ADD `type` INTEGER default 0;";
    /**
     * Primary key assigned by SQLite AUTOINCREMENT; stays 0 on objects built in code and not read
     * back from the table.
     */
    private long autoNibpHeartTempSettingId;
    private int type;
    private String account;
    private String deviceMac;
    private int onOff;
    private int tipInterval;
    private int isUploadSuccess;//是否已传送到服务器  0-未传送，1-已传送

    /**
     * An empty filter with null args selects every row; an empty result comes back as null rather
     * than an empty list, so callers must null-check.
     */
    public static List<DynamicAutoNibpHeartTempSettingTable> findAllItem() {
        List<DynamicAutoNibpHeartTempSettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicAutoNibpHeartTempSettingTable(), "", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    /**
     * Concatenating with an empty string turns a null account or MAC into the text "null", which
     * only matches rows storing that text. If several rows share the pair, only the first one the
     * query yields is returned, and null when none match.
     */
    public static DynamicAutoNibpHeartTempSettingTable findAllItemByAccountAndMac(String account, String mac) {
        List<DynamicAutoNibpHeartTempSettingTable> models =
            CommonDatabase.getInstance().queryForList(new DynamicAutoNibpHeartTempSettingTable(), "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
        if (models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * A row whose flag column holds SQL NULL does not match isUploadSuccess=0; an empty result is
     * returned as null.
     */
    public static List<DynamicAutoNibpHeartTempSettingTable> findAllItemNoUpload() {
        List<DynamicAutoNibpHeartTempSettingTable> models = CommonDatabase.getInstance().queryForList(new DynamicAutoNibpHeartTempSettingTable(), " isUploadSuccess=0 ", null);
        if (models.isEmpty()) {
            return null;
        }
        return models;
    }

    /**
     * The object goes straight on without looking for a stored row with the same account and MAC,
     * so the row affected depends only on its id and on insertOrUpdate.
     */
    public static void insert(DynamicAutoNibpHeartTempSettingTable dynamicAutoNibpHeartTempSettingTable) {
        CommonDatabase.getInstance().insertOrUpdate(dynamicAutoNibpHeartTempSettingTable);
    }

    /**
     * Rewrites every column except the key on the row whose id equals the model's; a fresh object
     * binds "0", which no AUTOINCREMENT-assigned id equals, so nothing changes.
     */
    public static void updateAllInfo(DynamicAutoNibpHeartTempSettingTable model) {
        ContentValues values = new ContentValues();
        values.put("type", model.getType());
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("onOff", model.getOnOff());
        values.put("tipInterval", model.getTipInterval());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        // TAG doubles as the table name here, the same string getTableName returns.
        CommonDatabase.getInstance().update(TAG, values, " " + " autoNibpHeartTempSettingId" + " = ?  ",
            new String[] {model.getAutoNibpHeartTempSettingId() + ""});
    }

    /**
     * Marks every row for the account and MAC as sent, not just the first one
     * findAllItemByAccountAndMac would return, and leaves the other columns untouched.
     */
    public static void updateUploadSuccess(String account,String mac) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        CommonDatabase.getInstance().update(TAG, values, "  account = ? and deviceMac =?  ", new String[] {""+account,""+mac});
    }

    public String getAccount() {
        return account;
    }

    public long getAutoNibpHeartTempSettingId() {
        return autoNibpHeartTempSettingId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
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

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getOnOff() {
        return onOff;
    }

    @Override
    public String getTableCreateSql() {
        // mapRow looks columns up by name, so their order here does not matter. IF NOT EXISTS
        // leaves an existing table unchanged, including one that lacks the type column;
        // INSERT_TYPE_SQL adds that column.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " (" + " " + "autoNibpHeartTempSettingId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, type" + "    INTEGER" + ", account" +
            "    TEXT" + ",deviceMac" + "    TEXT" + ",onOff" + "    INTEGER" + ",tipInterval" + "    INTEGER" + ",isUploadSuccess" + "    INTEGER" + ")";
    }

    @Override
    public String getTableIndexSql() {
        // No index is declared, so queries by account and MAC have no index to use.
        return null;
    }

    @Override
    public String getTableKey() {
        return "autoNibpHeartTempSettingId";
    }

    @Override
    public String getTableKeyValue() {
        // Key as decimal text: id 12 gives "12", and an unsaved object gives "0".
        return autoNibpHeartTempSettingId+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    public int getTipInterval() {
        return tipInterval;
    }

    public int getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAutoNibpHeartTempSettingId(long autoNibpHeartTempSettingId) {
        this.autoNibpHeartTempSettingId = autoNibpHeartTempSettingId;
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

    public void setTipInterval(int tipInterval) {
        this.tipInterval = tipInterval;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DynamicAutoNibpHeartTempSettingTable{" + "account='" + account + '\'' + ", deviceMac='" + deviceMac + '\'' + ", onOff=" + onOff + ", tipInterval=" + tipInterval + ", autoNibpHeartTempSettingId=" + autoNibpHeartTempSettingId + ", isUploadSuccess=" + isUploadSuccess + '}';
    }

    @Override
    public DynamicAutoNibpHeartTempSettingTable mapRow(Cursor cursor) {
        DynamicAutoNibpHeartTempSettingTable table = new DynamicAutoNibpHeartTempSettingTable();
        table.setAutoNibpHeartTempSettingId(cursor.getLong(cursor.getColumnIndex("autoNibpHeartTempSettingId")));
        table.setType(cursor.getInt(cursor.getColumnIndex("type")));
        table.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        table.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        table.setOnOff(cursor.getInt(cursor.getColumnIndex("onOff")));
        table.setTipInterval(cursor.getInt(cursor.getColumnIndex("tipInterval")));
        table.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return table;
    }
}
