/*
 * Stores per-account, per-device sit-long reminder settings in a local table: a tip window with an
 * on/off flag and interval, a trouble window with its own flag and start/stop times, and an upload
 * flag. Each instance is both a row and the model that CommonDatabase uses to create the table,
 * write columns and map rows, through getTableCreateSql, getContentValues and mapRow. Static
 * helpers look up rows by account and MAC or by upload flag, rewrite a row by sitId, and mark rows
 * uploaded. Lookups return null rather than an empty list when nothing matches, so callers must
 * null-check.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Each field maps onto a column of the same name, and the column names are spelled out by hand in
 * the create SQL, getContentValues, mapRow and updateAllInfo, so a new column has to be added in
 * all four places.
 */
public class SitLongTipsTable implements CSSQLiteDataBaseModel<SitLongTipsTable>, Serializable {

    private String account;
    private String deviceMac;
    private int tipsOnOff;
    private int tipInterval;
    private int tipStartHour;
    private int tipStartMinute;
    private int tipStopHour;
    private int tipStopMinute;
    private int troubleOnOff;
    private int troubleStartHour;
    private int troubleStartMinute;
    private int troubleStopHour;
    private int troubleStopMinute;
    /**
     * The queries treat 0 as not uploaded, and updateUploadSuccess is the only code here that
     * writes 1.
     */
    private int isUploadSuccess; //是否上传服务器成功
    /**
     * Primary key assigned by SQLite AUTOINCREMENT; it stays 0 on a new instance until mapRow or
     * setSitId fills it, and getContentValues leaves it out.
     */
    private long sitId;


    @Override
    public String getTableCreateSql() {
        // IF NOT EXISTS makes the statement harmless to run on every open; the table name comes
        // from TAG, the simple class name, so renaming the class would point the code at a
        // different, empty table.
        return
                "CREATE TABLE IF NOT EXISTS  " +
                        getTableName() +
                        " (" +
                        " sitId  INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " account    TEXT," +
                        "deviceMac    TEXT," +
                        "tipsOnOff    INTEGER," +
                        "tipInterval    INTEGER," +
                        "tipStartHour    INTEGER," +
                        "tipStartMinute    INTEGER," +
                        "tipStopHour    INTEGER," +
                        "tipStopMinute    INTEGER," +
                        "troubleOnOff    INTEGER," +
                        "troubleStartHour    INTEGER," +
                        "troubleStartMinute    INTEGER," +
                        "troubleStopHour    INTEGER," +
                        "troubleStopMinute    INTEGER," +
                        "isUploadSuccess    INTEGER" +
                        ")";
    }

    @Override
    public String getTableIndexSql() {
        // No extra index is declared, so lookups by account and deviceMac cannot use one; only the
        // sitId key is indexed.
        return null;
    }

    @Override
    public String getTableKey() {
        return "sitId";
    }

    @Override
    public String getTableKeyValue() {
        // The key is returned as text, e.g. sitId 7 gives "7", and an instance never read from the
        // database gives "0".
        return sitId + "";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public ContentValues getContentValues() {
        // sitId is not put, so writes built from these values never set the key themselves and an
        // insert lets AUTOINCREMENT choose it.
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("deviceMac", deviceMac);
        values.put("tipsOnOff", tipsOnOff);
        values.put("tipInterval", tipInterval);
        values.put("tipStartHour", tipStartHour);
        values.put("tipStartMinute", tipStartMinute);
        values.put("tipStopHour", tipStopHour);
        values.put("tipStopMinute", tipStopMinute);
        values.put("troubleOnOff", troubleOnOff);
        values.put("troubleStartHour", troubleStartHour);
        values.put("troubleStartMinute", troubleStartMinute);
        values.put("troubleStopHour", troubleStopHour);
        values.put("troubleStopMinute", troubleStopMinute);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    @Override
    public SitLongTipsTable mapRow(Cursor cursor) {
        SitLongTipsTable item = new SitLongTipsTable();
        // Columns are found by name, so the column order in the create SQL does not matter, but
        // each name must match it exactly.
        item.setSitId(cursor.getLong(cursor.getColumnIndex("sitId")));
        item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        item.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        item.setTipsOnOff(cursor.getInt(cursor.getColumnIndex("tipsOnOff")));
        item.setTipInterval(cursor.getInt(cursor.getColumnIndex("tipInterval")));
        item.setTipStartHour(cursor.getInt(cursor.getColumnIndex("tipStartHour")));
        item.setTipStartMinute(cursor.getInt(cursor.getColumnIndex("tipStartMinute")));
        item.setTipStopHour(cursor.getInt(cursor.getColumnIndex("tipStopHour")));
        item.setTipStopMinute(cursor.getInt(cursor.getColumnIndex("tipStopMinute")));
        item.setTroubleOnOff(cursor.getInt(cursor.getColumnIndex("troubleOnOff")));
        item.setTroubleStartHour(cursor.getInt(cursor.getColumnIndex("troubleStartHour")));
        item.setTroubleStartMinute(cursor.getInt(cursor.getColumnIndex("troubleStartMinute")));
        item.setTroubleStopHour(cursor.getInt(cursor.getColumnIndex("troubleStopHour")));
        item.setTroubleStopMinute(cursor.getInt(cursor.getColumnIndex("troubleStopMinute")));
        item.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        return item;
    }


    /**
     * Also serves as the table name, both in getTableName and in the direct update calls below.
     */
    private static final String TAG = SitLongTipsTable.class.getSimpleName();

    /**
     * 查找所有
     *
     * @return 记录列表，无记录时返回 null
     */
    public static List<SitLongTipsTable> findAllItem() {
        // An empty where string and null args are passed to ask for every row with no filter.
        List<SitLongTipsTable> beans = CommonDatabase.getInstance().queryForList(new SitLongTipsTable(), "", null);
        return beans.isEmpty() ? null : beans;
    }

    public static SitLongTipsTable findAllItemByAccountAndMac(String account, String deviceMac) {
        String where = "  account = ? and deviceMac =?  " ;
        // Appending "" turns a null account or MAC into the text "null", so a null argument is
        // bound as that literal and matches only rows stored with it.
        String[] param = new String[]{account + "", deviceMac + ""};
        List<SitLongTipsTable> beans = CommonDatabase.getInstance().queryForList(new SitLongTipsTable(), where, param);
        // Only the first match is returned; with no ORDER BY, if several rows share the account
        // and MAC, which one comes first is left to the query.
        return beans.isEmpty() ? null : beans.get(0);

    }
        /**
         * 查找所有未上传的记录
         *
         * @return 记录列表，无记录时返回 null
         */
        public static List<SitLongTipsTable> findAllItemNoUpload() {
            // Rows holding any other value, including NULL, are left out, because NULL compared
            // with 0 is not true in SQL.
            String where = " isUploadSuccess=0 ";
            List<SitLongTipsTable> beans = CommonDatabase.getInstance().queryForList(new SitLongTipsTable(), where, null);
            return beans.isEmpty() ? null : beans;

    }


    /**
     * 插入或更新 根据key值更新信息
     */
    public static void insert(SitLongTipsTable model) {

        // The row key reaches the database only through getTableKey and getTableKeyValue, since
        // getContentValues carries no sitId.
        CommonDatabase.getInstance().insertOrUpdate(model);
    }

    /**
     * 更新数据
     */
    public static void updateAllInfo(SitLongTipsTable model) {
        // Writes the same column set as getContentValues, taken from the getters, and limits the
        // update to the row whose sitId equals the model's; a fresh instance with sitId 0 matches
        // no row, as AUTOINCREMENT starts at 1.
        ContentValues values = new ContentValues();
        values.put("account", model.getAccount());
        values.put("deviceMac", model.getDeviceMac());
        values.put("tipsOnOff", model.getTipsOnOff());
        values.put("tipInterval", model.getTipInterval());
        values.put("tipStartHour", model.getTipStartHour());
        values.put("tipStartMinute", model.getTipStartMinute());
        values.put("tipStopHour", model.getTipStopHour());
        values.put("tipStopMinute", model.getTipStopMinute());
        values.put("troubleOnOff", model.getTroubleOnOff());
        values.put("troubleStartHour", model.getTroubleStartHour());
        values.put("troubleStartMinute", model.getTroubleStartMinute());
        values.put("troubleStopHour", model.getTroubleStopHour());
        values.put("troubleStopMinute", model.getTroubleStopMinute());
        values.put("isUploadSuccess", model.getIsUploadSuccess());
        String whereClause = "  sitId = ?  ";
        String[] whereArgs = new String[]{model.getSitId() + ""};
        CommonDatabase.getInstance().update(TAG, values, whereClause, whereArgs);

    }

    /**
     * 更新上传状态
     */
    public static void updateUploadSuccess(String account, String mac) {
        ContentValues values = new ContentValues();
        // Flags every row for this account and MAC at once rather than one sitId, which is the 1
        // that the isUploadSuccess=0 filter in findAllItemNoUpload then excludes.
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

    public long getSitId() {
        return sitId;
    }

    public int getTipInterval() {
        return tipInterval;
    }

    public int getTipStartHour() {
        return tipStartHour;
    }

    public int getTipStartMinute() {
        return tipStartMinute;
    }

    public int getTipStopHour() {
        return tipStopHour;
    }

    public int getTipStopMinute() {
        return tipStopMinute;
    }

    public int getTipsOnOff() {
        return tipsOnOff;
    }

    public int getTroubleOnOff() {
        return troubleOnOff;
    }

    public int getTroubleStartHour() {
        return troubleStartHour;
    }

    public int getTroubleStartMinute() {
        return troubleStartMinute;
    }

    public int getTroubleStopHour() {
        return troubleStopHour;
    }

    public int getTroubleStopMinute() {
        return troubleStopMinute;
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

    public void setSitId(long sitId) {
        this.sitId = sitId;
    }

    public void setTipInterval(int tipInterval) {
        this.tipInterval = tipInterval;
    }

    public void setTipStartHour(int tipStartHour) {
        this.tipStartHour = tipStartHour;
    }

    public void setTipStartMinute(int tipStartMinute) {
        this.tipStartMinute = tipStartMinute;
    }

    public void setTipStopHour(int tipStopHour) {
        this.tipStopHour = tipStopHour;
    }

    public void setTipStopMinute(int tipStopMinute) {
        this.tipStopMinute = tipStopMinute;
    }

    public void setTipsOnOff(int tipsOnOff) {
        this.tipsOnOff = tipsOnOff;
    }

    public void setTroubleOnOff(int troubleOnOff) {
        this.troubleOnOff = troubleOnOff;
    }

    public void setTroubleStartHour(int troubleStartHour) {
        this.troubleStartHour = troubleStartHour;
    }

    public void setTroubleStartMinute(int troubleStartMinute) {
        this.troubleStartMinute = troubleStartMinute;
    }

    public void setTroubleStopHour(int troubleStopHour) {
        this.troubleStopHour = troubleStopHour;
    }

    public void setTroubleStopMinute(int troubleStopMinute) {
        this.troubleStopMinute = troubleStopMinute;
    }

    @Override
    public String toString() {
        return "SitLongTipsTable{" +
                "account='" + account + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", tipsOnOff=" + tipsOnOff +
                ", tipInterval=" + tipInterval +
                ", tipStartHour=" + tipStartHour +
                ", tipStartMinute=" + tipStartMinute +
                ", tipStopHour=" + tipStopHour +
                ", tipStopMinute=" + tipStopMinute +
                ", troubleOnOff=" + troubleOnOff +
                ", troubleStartHour=" + troubleStartHour +
                ", troubleStartMinute=" + troubleStartMinute +
                ", troubleStopHour=" + troubleStopHour +
                ", troubleStopMinute=" + troubleStopMinute +
                '}';
    }
}
