/*
 * Models one alarm row and stores it through the shared CommonDatabase instance, in a table named
 * after this class. The static helpers each build a condition string with ? placeholders and bind
 * their arguments as strings. Queries pass a blank instance to queryForList, which uses mapRow to
 * turn each result row back into an object. getTableCreateSql, getContentValues, mapRow and
 * updateByAlarmId each spell out the same column names, so a column added to one must be added to
 * all four. List queries return null rather than an empty list, so callers must check for null.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class AlarmSettingTable implements Serializable, CSSQLiteDataBaseModel<AlarmSettingTable> {
    /**
     * Also returned by getTableName, so the simple class name is the SQL table name; renaming the
     * class points every helper at a different table.
     */
    private static final String TAG = AlarmSettingTable.class.getSimpleName();

    /**
     * Values stored in alarmType: normal alarm, medication alarm and measurement reminder.
     */
    public static final int ALARM_TYPE_NORMAL=1;
    public static final int ALARM_TYPE_DRUG=2;
    public static final int ALARM_TYPE_MEASURE_TIP=3;

    /**
     * Bits for the reType mask, one per weekday starting with Sunday at the lowest bit; a repeat
     * set is the OR of its days.
     */
    public static final int ALARM_RETYPE_SUN =0x01;
    public static final int ALARM_RETYPE_MON =0x02;
    public static final int ALARM_RETYPE_TUE =0x04;
    public static final int ALARM_RETYPE_WED =0x08;
    public static final int ALARM_RETYPE_THU =0x10;
    public static final int ALARM_RETYPE_FRI =0x20;
    public static final int ALARM_RETYPE_SAT =0x40;
    /**
     * 0x3E is MON|TUE|WED|THU|FRI = 0x02+0x04+0x08+0x10+0x20, the five weekdays.
     */
    public static final int ALARM_RETYPE_WORK =0x3E;
    /**
     * 0x41 is SUN|SAT = 0x01+0x40, the two weekend days.
     */
    public static final int ALARM_RETYPE_WEEKEND =0x41;


    /**
     * Deletes by primary key; the id is turned into a string so it can be bound to the
     * placeholder.
     */
    public static  void deleteAlarmById(long alarmId){
        String where = "   alarmId = ?  ";
        CommonDatabase.getInstance().deleteByCondition(TAG,where,new String[]{alarmId+""});
    }


    /**
     * Filters by account and alarm type only. The ORDER BY rides at the end of the condition
     * string, so rows come back newest alarmTime first. Returns null when nothing matches.
     */
    public static List<AlarmSettingTable> findAlarmByAccountAndMac(String account,String deviceMac,int alarmType) {
        String where = "  account = ? and alarmType=?  order by alarmTime desc ";
       List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                where, new String[]{account+"",alarmType+""});
        if(alarmSettingTables.isEmpty())return null;
        return alarmSettingTables;
    }

    /**
     * Same account and type filter as the overload above but without ordering, so row order is
     * whatever the database returns.
     */
    public static List<AlarmSettingTable> findAlarmByAccountAndMac(String account,int alarmType) {
        String where = "  account = ? and alarmType=?  ";
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                where, new String[]{account+"",alarmType+""});
        if(alarmSettingTables.isEmpty())return null;
        return alarmSettingTables;
    }

    /**
     * Adds the alarmOnOff column to the filter, so passing 1 returns only enabled alarms for the
     * account and type.
     */
    public static List<AlarmSettingTable> findAlarmByAccountAndMacAndSwitch(String account,int alarmType,int onOff) {
        String where = "  account = ? and alarmType=? and alarmOnOff= ?  ";
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                where, new String[]{account+"",alarmType+"",onOff+""});
        if(alarmSettingTables.isEmpty())return null;
        return alarmSettingTables;
    }

    /**
     * The hour argument is compared with hourAddMintue, which holds hour*60+minute, so callers
     * pass that combined value: 8:30 is 8*60+30 = 510. Returns true when at least one alarm of
     * this type for the account already uses that time.
     */
    public static boolean findAlarmUniqueTime(String account,int alarmType,int hour) {
        String where = "  account = ? and alarmType=?  and hourAddMintue=? ";
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                where, new String[]{account+"",alarmType+"",hour+""});
        if(alarmSettingTables.isEmpty())return false;
        return true;
    }

    /**
     * Same time-taken check as findAlarmUniqueTime, but scoped by device MAC instead of account.
     */
    public static boolean findAlarmUniqueTimeByMac(String deviceMac,int alarmType,int hour) {
        String where = "  deviceMac = ? and alarmType=?  and hourAddMintue=? ";
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                where, new String[]{deviceMac+"",alarmType+"",hour+""});
        if(alarmSettingTables.isEmpty())return false;
        return true;
    }

    /**
     * An empty condition with no arguments selects every row across all accounts; returns null
     * when the table is empty.
     */
    public static List<AlarmSettingTable> findAllItem() {
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                "", null);
        if(alarmSettingTables.isEmpty())
            return null;
        else return alarmSettingTables;
    }

    /**
     * The literal condition isUploadSuccess=0 needs no bound arguments; returns null when every
     * row has been uploaded.
     */
    public static List<AlarmSettingTable> findAllItemNoUpload() {
        List<AlarmSettingTable> alarmSettingTables= CommonDatabase.getInstance().queryForList(new AlarmSettingTable(),
                " isUploadSuccess=0 ", null);
        if(alarmSettingTables.isEmpty())
            return null;
        else return alarmSettingTables;
    }

    /**
     * The whole row goes through getContentValues, which has no alarmId, so on a plain insert
     * SQLite's AUTOINCREMENT supplies the id.
     */
    public static void insert(AlarmSettingTable table){
        CommonDatabase.getInstance().insertOrUpdate(table);
    }

    /**
     * Rewrites every column except alarmId on the row whose alarmId matches, so the object must
     * carry the id read back by mapRow. An id of 0 matches no autoincrement row, so nothing is
     * updated. The column list repeats getContentValues and must be kept in step with it.
     */
    public static void updateByAlarmId(AlarmSettingTable table){
        ContentValues contentValues= new ContentValues();
        contentValues.put("account",table.getAccount());
        contentValues.put("deviceMac",table.getDeviceMac());
        contentValues.put("alarmOnOff",table.getAlarmOnOff());
        contentValues.put("alarmTime",table.getAlarmTime());
        contentValues.put("reType",table.getReType());
        contentValues.put("ringtone",table.getRingtone());
        contentValues.put("shock",table.getShock());
        contentValues.put("alarmType",table.getAlarmType());
        contentValues.put("alarmName",table.getAlarmName());
        contentValues.put("alarmTimes",table.getAlarmTimes());
        contentValues.put("alarmInterval",table.getAlarmInterval());
        contentValues.put("alarmCount",table.getAlarmCount());
        contentValues.put("hourAddMintue",table.getHourAddMintue());
        contentValues.put("isUploadSuccess",table.getIsUploadSuccess());
        CommonDatabase.getInstance().update(TAG,contentValues,"  alarmId = ?  ",new String[]{table.getAlarmId()+""});
    }


    /**
     * Marks every row for this account and MAC as uploaded. A null account or MAC becomes the
     * string "null" through concatenation and then matches no real value.
     */
    public static void updateUploadSuccess(String account,String mac){
        ContentValues contentValues= new ContentValues();
        contentValues.put("isUploadSuccess",1);
        CommonDatabase.getInstance().update(TAG,contentValues,"  account = ? and deviceMac =?  ",new String[]{account+"",mac+""});
    }

    private String account;// 登录帐号
    private String deviceMac;//设备Mac
    private int alarmOnOff;//0为关 1为开
    private long alarmTime;//时间戳
    /**
     * Holds the OR of the ALARM_RETYPE_ bits above, for example ALARM_RETYPE_WORK for Monday to
     * Friday.
     */
    private int reType;//重复类型 0x01 周日 0x02 周一 0x04 周二 依次类推
    private int ringtone;//0为无铃声 其他为铃声编号
    private int shock;//0为无震动 1为震动
    private int alarmType;//1.为普通闹钟 2为用药闹钟 3为测量提醒闹钟
    private String alarmName;//闹钟名字 用于测量和用药闹钟
    private int alarmTimes;//闹钟次数 用于用药闹钟
    private int alarmInterval;//闹钟间隔 用于用药闹钟
    private int alarmCount;//闹钟天数 用于用药闹钟
    /**
     * Example: 7:05 is stored as 7*60+5 = 425; the findAlarmUniqueTime helpers compare against
     * this number.
     */
    private int hourAddMintue;//用于用药闹钟和测量提醒闹钟，将小时*60+分钟来存储，用于判断闹钟是否唯一
    /**
     * Autoincrement primary key, filled only by mapRow; stays 0 on an object that was never read
     * back from the table.
     */
    private long alarmId;//闹钟id
    private int isUploadSuccess;//是否上传成功，0上传不成功，1上传成功


    public String getAccount() {
        return account;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public int getAlarmInterval() {
        return alarmInterval;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public int getAlarmOnOff() {
        return alarmOnOff;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getAlarmTimes() {
        return alarmTimes;
    }

    public int getAlarmType() {
        return alarmType;
    }

    /**
     * Maps each field to the column of the same name. alarmId is left out, so writes through this
     * map never set the key column.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account",account);
        contentValues.put("deviceMac",deviceMac);
        contentValues.put("alarmOnOff",alarmOnOff);
        contentValues.put("alarmTime",alarmTime);
        contentValues.put("reType",reType);
        contentValues.put("ringtone",ringtone);
        contentValues.put("shock",shock);
        contentValues.put("alarmType",alarmType);
        contentValues.put("alarmName",alarmName);
        contentValues.put("alarmTimes",alarmTimes);
        contentValues.put("alarmInterval",alarmInterval);
        contentValues.put("alarmCount",alarmCount);
        contentValues.put("hourAddMintue",hourAddMintue);
        contentValues.put("isUploadSuccess",isUploadSuccess);
        return contentValues;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getHourAddMintue() {
        return hourAddMintue;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public int getReType() {
        return reType;
    }

    public int getRingtone() {
        return ringtone;
    }

    public int getShock() {
        return shock;
    }

    /**
     * IF NOT EXISTS makes the statement safe to run on every start. alarmId is the autoincrement
     * primary key, and the other column names must match the strings used in getContentValues and
     * mapRow.
     */
    @Override
    public String getTableCreateSql() {
        String sql = "CREATE TABLE IF NOT EXISTS  " + getTableName() +" ( alarmId  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "account    TEXT," +
                "deviceMac    TEXT," +
                "alarmOnOff    INTEGER," +
                "alarmTime    INTEGER," +
                "reType    INTEGER," +
                "ringtone    INTEGER," +
                "shock    INTEGER," +
                "alarmType    INTEGER," +
                "alarmName    TEXT," +
                "alarmTimes    INTEGER," +
                "alarmInterval    INTEGER," +
                "alarmCount    INTEGER," +
                "hourAddMintue    INTEGER," +
                "isUploadSuccess    INTEGER)";
        return sql;
    }

    /**
     * Names the key column; together with getTableKeyValue it identifies this row, whose key is
     * "0" until it has been read back.
     */
    @Override
    public String getTableKey() {
        return "alarmId";
    }

    @Override
    public String getTableKeyValue() {
        return alarmId+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlarmInterval(int alarmInterval) {
        this.alarmInterval = alarmInterval;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmOnOff(int alarmOnOff) {
        this.alarmOnOff = alarmOnOff;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmTimes(int alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setHourAddMintue(int hourAddMintue) {
        this.hourAddMintue = hourAddMintue;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setReType(int reType) {
        this.reType = reType;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    public void setShock(int shock) {
        this.shock = shock;
    }

    @Override
    public String toString() {
        return "AlarmSettingTable{" +
                "account='" + account + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", alarmOnOff=" + alarmOnOff +
                ", alarmTime=" + alarmTime +
                ", reType=" + reType +
                ", ringtone=" + ringtone +
                ", shock=" + shock +
                ", alarmType=" + alarmType +
                ", alarmName='" + alarmName + '\'' +
                ", alarmTimes=" + alarmTimes +
                ", alarmInterval=" + alarmInterval +
                ", alarmCount=" + alarmCount +
                ", hourAddMintue=" + hourAddMintue +
                ", alarmId=" + alarmId +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }

    /**
     * No index is defined for this table.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * Builds a new object from the cursor's current row, looking up each column by name, so column
     * order in the create statement does not matter. alarmId is copied in here, which is what
     * makes updateByAlarmId work on a loaded row.
     */
    @Override
    public AlarmSettingTable mapRow(Cursor cursor) {
        AlarmSettingTable item = new AlarmSettingTable();
        item.setAlarmId(cursor.getLong(cursor.getColumnIndex("alarmId")));
        item.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        item.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceMac")));
        item.setAlarmOnOff(cursor.getInt(cursor.getColumnIndex("alarmOnOff")));
        item.setAlarmTime(cursor.getLong(cursor.getColumnIndex("alarmTime")));
        item.setReType(cursor.getInt(cursor.getColumnIndex("reType")));
        item.setRingtone(cursor.getInt(cursor.getColumnIndex("ringtone")));
        item.setShock(cursor.getInt(cursor.getColumnIndex("shock")));
        item.setAlarmType(cursor.getInt(cursor.getColumnIndex("alarmType")));
        item.setAlarmName(cursor.getString(cursor.getColumnIndex("alarmName")));
        item.setAlarmTimes(cursor.getInt(cursor.getColumnIndex("alarmTimes")));
        item.setAlarmInterval(cursor.getInt(cursor.getColumnIndex("alarmInterval")));
        item.setAlarmCount(cursor.getInt(cursor.getColumnIndex("alarmCount")));
        item.setHourAddMintue(cursor.getInt(cursor.getColumnIndex("hourAddMintue")));
        item.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        return item;
    }
}
