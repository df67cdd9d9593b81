/*
 * Stores do-not-disturb settings per account and device MAC in a SQLite table named after the
 * class, through the CommonDatabase singleton. Static helpers query, insert and update rows. The
 * instance methods give CommonDatabase the CREATE statement, key column, content values and
 * mapRow, which turns cursor rows back into objects. The isUploadSuccess column tracks cloud sync:
 * rows saved with 0 are picked up by findAllItemNoUpload, and updateUploadSuccess sets them to 1
 * for an account and device pair.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * 免打扰模式设置表
 */
public class DontDisturbModeTable implements CSSQLiteDataBaseModel<DontDisturbModeTable>, Serializable {

    /**
     * Serves as the table name through getTableName and as the table argument to update, so
     * renaming the class renames the table.
     */
    private static final String TAG = DontDisturbModeTable.class.getSimpleName();

    private String account; //账号
    private String deviceMac; //设备mac地址

    /**
     * Switches and the start and stop hour and minute are plain ints; nothing here checks ranges
     * or that the stop time follows the start time.
     */
    private int tipsOnOff; //提醒开关
    private int tipStartHour; //提醒开始时间 小时
    private int tipStartMinute;//提醒开始时间 分钟
    private int tipStopHour;//提醒结束时间 小时
    private int tipStopMinute;//提醒结束时间 分钟
    private int messageOnOff; //消息开关
    private int vibrateOnOff; //震动开关
    /**
     * Primary key assigned by AUTOINCREMENT; it stays 0 on objects not read from the table.
     */
    private long sitId;
    private int isUploadSuccess; //是否已经上传到云端,0:没有, 1:已上传


    /**
     * 查询全部数据，没有数据时返回null
     * @return
     */
    public static List<DontDisturbModeTable> findAllItem(){
        // An empty selection string with null arguments fetches every row; an empty result is
        // turned into null, so callers must null-check rather than test isEmpty.
        List<DontDisturbModeTable> list = CommonDatabase.getInstance().queryForList(
            new DontDisturbModeTable(), "", null);
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * 根据账号和设备mac查一条数据，没有数据时返回null
     * @return
     */
    public static DontDisturbModeTable findAllItemByAccountAndMac( String account,String deviceMac){
        // Both arguments are concatenated with an empty string, so a null account or MAC becomes
        // the text null and only matches rows storing that text. When several rows match, the
        // first returned wins, and the query sets no order.
        List<DontDisturbModeTable> list = CommonDatabase.getInstance().queryForList(
            new DontDisturbModeTable(), "  account = ? and deviceMac =?  ", new String[]{""+account, ""+deviceMac});
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static List<DontDisturbModeTable> findAllItemNoUpload(){
        List<DontDisturbModeTable> list = CommonDatabase.getInstance().queryForList(
            new DontDisturbModeTable(), " isUploadSuccess=0 ", null);
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * 插入或更新一条数据
     */
    public static void insert(DontDisturbModeTable model) {
        CommonDatabase.getInstance().insertOrUpdate(model);
    }



    /**
     * 更新所有字段信息,除sitId，按sitId匹配
     *
     * @param model
     */
    public static void updateAllInfo(DontDisturbModeTable model) {
        // Writes every column except sitId and matches rows by sitId. A model never loaded from
        // the table keeps sitId 0, which AUTOINCREMENT does not hand out, so the update then
        // changes no row.
        ContentValues c = new ContentValues();
        c.put("account",model.getAccount());
        c.put("deviceMac",model.getDeviceMac());

        c.put("tipsOnOff",model.getTipsOnOff());
        c.put("tipStartHour",model.getTipStartHour());
        c.put("tipStartMinute",model.getTipStartMinute());
        c.put("tipStopHour",model.getTipStopHour());
        c.put("tipStopMinute",model.getTipStopMinute());
        c.put("isUploadSuccess",model.getIsUploadSuccess());
        c.put("messageOnOff",model.getMessageOnOff());
        c.put("vibrateOnOff",model.getVibrateOnOff());
        CommonDatabase.getInstance().update(TAG, c, "  sitId = ?  ",
                                            new String[]{"" + model.getSitId()});
    }


    /**
     * Marks every row for the account and MAC pair as uploaded, not only the one
     * findAllItemByAccountAndMac returns; null arguments again become the text null.
     */
    public static void updateUploadSuccess( String account,String deviceMac) {
        ContentValues c = new ContentValues();
        c.put("isUploadSuccess",1);
        CommonDatabase.getInstance().update(TAG, c, "  account = ? and deviceMac =?  ",
            new String[]{""+ account, ""+deviceMac});
    }

    public String getAccount() {
        return account;
    }

    @Override
    public ContentValues getContentValues() {
        // Omits sitId, so a row inserted from these values gets its key from AUTOINCREMENT; the
        // column names here must match getTableCreateSql and mapRow.
        ContentValues cv = new ContentValues();
        cv.put("account", this.account);
        cv.put("deviceMac", this.deviceMac);
        cv.put("tipsOnOff", this.tipsOnOff);
        cv.put("tipStartHour", this.tipStartHour);
        cv.put("tipStartMinute", this.tipStartMinute);
        cv.put("tipStopHour", this.tipStopHour);
        cv.put("tipStopMinute", this.tipStopMinute);
        cv.put("messageOnOff", this.messageOnOff);
        cv.put("vibrateOnOff", this.vibrateOnOff);
        cv.put("isUploadSuccess", this.isUploadSuccess);
        return cv;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getMessageOnOff() {
        return messageOnOff;
    }

    public long getSitId() {
        return sitId;
    }

    @Override
    public String getTableCreateSql() {
        return "CREATE TABLE IF NOT EXISTS  "
            + getTableName()
            + " ( sitId  INTEGER PRIMARY KEY AUTOINCREMENT, account    TEXT,deviceMac    "
            + "TEXT,tipsOnOff    INTEGER,tipStartHour    INTEGER,tipStartMinute    "
            + "INTEGER,tipStopHour    INTEGER,tipStopMinute    "
            + "INTEGER,messageOnOff    INTEGER,vibrateOnOff    INTEGER,isUploadSuccess    INTEGER)";
    }


    @Override
    public String getTableIndexSql() {
        // Supplies no index statement, and the CREATE statement declares no index on account or
        // deviceMac.
        return null;
    }



    @Override
    public String getTableKey() {
        return "sitId";
    }

    @Override
    public String getTableKeyValue() {
        // Returns the key as text: for example, sitId 7 gives "7", and an unsaved model gives "0".
        return ""+sitId;
    }

    @Override
    public String getTableName() {
        return TAG;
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

    public int getVibrateOnOff() {
        return vibrateOnOff;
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

    public void setMessageOnOff(int messageOnOff) {
        this.messageOnOff = messageOnOff;
    }

    public void setSitId(long sitId) {
        this.sitId = sitId;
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

    public void setVibrateOnOff(int vibrateOnOff) {
        this.vibrateOnOff = vibrateOnOff;
    }

    @Override
    public String toString() {
        return "DontDisturbModeTable{" +
            "account='" + account + '\'' +
            ", deviceMac='" + deviceMac + '\'' +
            ", tipsOnOff=" + tipsOnOff +
            ", tipStartHour=" + tipStartHour +
            ", tipStartMinute=" + tipStartMinute +
            ", tipStopHour=" + tipStopHour +
            ", tipStopMinute=" + tipStopMinute +
            ", messageOnOff=" + messageOnOff +
            ", vibrateOnOff=" + vibrateOnOff +
            ", sitId=" + sitId +
            ", isUploadSuccess=" + isUploadSuccess +
            '}';
    }

    @Override
    public DontDisturbModeTable mapRow(Cursor cursor) {
        // Looks up each column by name, so the cursor must include all eleven columns; a missing
        // one makes getColumnIndex return -1, and that -1 is passed to the next get call.
        DontDisturbModeTable model = new DontDisturbModeTable();
        model.setSitId(cursor.getLong(cursor.getColumnIndex("sitId")));
        model.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        model.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        model.setTipsOnOff(cursor.getInt(cursor.getColumnIndex("tipsOnOff")));
        model.setTipStartHour(cursor.getInt(cursor.getColumnIndex("tipStartHour")));
        model.setTipStartMinute(cursor.getInt(cursor.getColumnIndex("tipStartMinute")));
        model.setTipStopHour(cursor.getInt(cursor.getColumnIndex("tipStopHour")));
        model.setTipStopMinute(cursor.getInt(cursor.getColumnIndex("tipStopMinute")));
        model.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        model.setMessageOnOff(cursor.getInt(cursor.getColumnIndex("messageOnOff")));
        model.setVibrateOnOff(cursor.getInt(cursor.getColumnIndex("vibrateOnOff")));
        return model;
    }

}
