/*
 * Stores a per-account, per-device on/off step setting and its upload flag in a local table keyed
 * by an autoincrement stepSettingId. The class hands CommonDatabase the create SQL, the column
 * values for writes and the row mapping for reads. Its static helpers look up rows by account and
 * MAC, list rows whose upload flag is 0, rewrite a row by its id and flag rows as uploaded.
 * Lookups return null instead of an empty list.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Column names are repeated by hand in the create SQL, getContentValues, mapRow and updateAllInfo,
 * so any column change must be made in each of them.
 */
public class StepSettingTable implements CSSQLiteDataBaseModel<StepSettingTable>, Serializable {

    private String account;
    private String deviceMac;
    private int onOff;
    /**
     * Primary key filled by SQLite AUTOINCREMENT; it is 0 on a new instance and is never put into
     * the written values.
     */
    private long stepSettingId;
    /**
     * 0 means not uploaded to the queries below, and updateUploadSuccess sets it to 1.
     */
    private int isUploadSuccess; //是否上传服务器成功

    @Override
    public String getTableCreateSql() {
        return
                "CREATE TABLE IF NOT EXISTS  " +
                        getTableName() +
                        " (" +
                        " stepSettingId  INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " account    TEXT," +
                        "deviceMac    TEXT," +
                        "onOff    INTEGER," +
                        "tipInterval    INTEGER," +
                        "isUploadSuccess    INTEGER" +
                        ")";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public String getTableKey() {
        return "stepSettingId";
    }

    @Override
    public String getTableKeyValue() {
        // An instance that was never read back from the database yields "0" here.
        return stepSettingId + "";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public ContentValues getContentValues() {
        // stepSettingId is left out so that an insert lets the database assign the key.
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("deviceMac", deviceMac);
        values.put("onOff", onOff);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    @Override
    public StepSettingTable mapRow(Cursor cursor) {
        StepSettingTable item = new StepSettingTable();
        // Each column is found by name, so this mapping depends only on the names, not on their
        // order in the create SQL.
        item.setStepSettingId(cursor.getLong(cursor.getColumnIndex("stepSettingId")));
        item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        item.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        item.setOnOff(cursor.getInt(cursor.getColumnIndex("onOff")));
        item.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        return item;
    }


    /**
     * Doubles as the table name for getTableName and for the direct update calls.
     */
    private static final String TAG = StepSettingTable.class.getSimpleName();

    /**
     * 查找所有
     *
     * @return 记录列表，无记录时返回 null
     */
    public static List<StepSettingTable> findAllItem() {
        // An empty where string with null args is passed to request all rows.
        List<StepSettingTable> beans = CommonDatabase.getInstance().queryForList(new StepSettingTable(), "", null);
        return beans.isEmpty() ? null : beans;
    }

    public static StepSettingTable findAllItemByAccountAndMac(String account, String deviceMac) {
        String where = "  account = ? and deviceMac =?  " ;
        // A null account or MAC becomes the text "null" through the "" concatenation and is bound
        // as that literal.
        String[] param = new String[]{account + "", deviceMac + ""};
        List<StepSettingTable> beans = CommonDatabase.getInstance().queryForList(new StepSettingTable(), where, param);
        // Only the first matching row comes back, and without ORDER BY which one is first is up to
        // the query.
        return beans.isEmpty() ? null : beans.get(0);

    }
        /**
         * 查找所有未上传的记录
         *
         * @return 记录列表，无记录时返回 null
         */
        public static List<StepSettingTable> findAllItemNoUpload() {
            // Rows with a NULL flag are not returned, because NULL = 0 is not true in SQL.
            String where = " isUploadSuccess=0 ";
            List<StepSettingTable> beans = CommonDatabase.getInstance().queryForList(new StepSettingTable(), where, null);
            return beans.isEmpty() ? null : beans;

    }
    /**
     * Built per instance from the table name, giving a statement that drops this table when it
     * exists.
     */
    public final String DELETE_TABLE_SQL = "DROP TABLE IF EXISTS " + getTableName();


    /**
     * 插入或更新 根据key值更新信息
     */
    public static void insert(StepSettingTable model) {

        // The key reaches the database only through getTableKey and getTableKeyValue, since
        // getContentValues omits stepSettingId.
        CommonDatabase.getInstance().insertOrUpdate(model);
    }

    /**
     * 更新数据
     */
    public static void updateAllInfo(StepSettingTable model) {
        // Rewrites the same columns as getContentValues for the single row whose stepSettingId
        // equals the model's; an id of 0 from a fresh instance matches no row.
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("onOff", model.getOnOff());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        String whereClause = "  stepSettingId = ?  ";
        String[] whereArgs = new String[]{model.getStepSettingId() + ""};
        CommonDatabase.getInstance().update(TAG, values, whereClause, whereArgs);

    }

    /**
     * 更新上传状态
     */
    public static void updateUploadSuccess(String account, String mac) {
        ContentValues values = new ContentValues();
        // Marks every row for this account and MAC at once, taking them out of
        // findAllItemNoUpload's results.
        values.put("isUploadSuccess", 1);
        String whereClause = "  account = ? and deviceMac =?  ";
        String[] whereArgs = new String[]{account + "", mac + ""};
        CommonDatabase.getInstance().update(TAG, values, whereClause, whereArgs);

    }

    public String getAccount() {
        return account;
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

    public long getStepSettingId() {
        return stepSettingId;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public void setStepSettingId(long stepSettingId) {
        this.stepSettingId = stepSettingId;
    }

    @Override
    public String toString() {
        return "DynamicAutoNibpHeartTempSettingTable{" +
                "account='" + account + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", onOff=" + onOff +
                ", stepSettingId=" + stepSettingId +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }
}
