/*
 * Models one battery and step reading and stores it through the shared CommonDatabase instance, in
 * a table named after this class. The static helpers build conditions with ? placeholders, pass a
 * blank instance to queryForList, and rely on mapRow to rebuild each row. mTime, the receive time
 * in milliseconds, is the table key and the value used to find rows to update or delete. isUpload
 * tracks sync state: rows are written with 0, set to a given value after upload, and reset to 0
 * when steps are corrected. Queries return null rather than an empty list.
 */
package com.draralor.bean.device;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class BatteryAndStepUploadTable implements Serializable, CSSQLiteDataBaseModel<BatteryAndStepUploadTable> {
    /**
     * Also returned by getTableName, so the simple class name is the SQL table name.
     */
    private static final String TAG = BatteryAndStepUploadTable.class.getSimpleName();

    /**
     * Statements that add the sn and pid columns, with defaults '' and 0, to a table that lacks
     * them; getTableCreateSql already declares both columns.
     */
    public static String INSERT_SN_SQL = "ALTER TABLE `BatteryAndStepUploadTable` ADD `sn` Text  default '';";
    public static String INSERT_PID_SQL = "ALTER TABLE `BatteryAndStepUploadTable` ADD `pid` INTEGER  default 0;";


    private String loginName;// 登录帐号，做本地数据库区分用户用
    long pid;//PID
    private String appkey;//APPKEY
    private String sn;//sn
    private long did;//did
    private int battery;//设备电量 单位%
    private int steps;//步数 单次累计
    private int data_source;//数据来源 0:蓝牙 ，1:语音 ，2:人工录入
    /**
     * The schema puts no unique constraint on mTime, so every helper that matches by mTime acts on
     * all rows that share that timestamp.
     */
    private long mTime; // 接受数据的时间,毫秒(作为键值)
    /**
     * 0 means not yet uploaded; getNotUploadAllTableToList selects on this value.
     */
    private int isUpload; //表示是否上传

    //插入没有上传的数据
    public static long insertExistDontInsert(BatteryAndStepUploadTable table) {
        return CommonDatabase.getInstance().insertExistDontInsert(table);
    }

    //更新为已经上传成功数据
    public static void updateUploadSuccess(long time,int isUpload) {
        String condition = " mTime =  ?  " ;
        ContentValues contentValues = new ContentValues();
        contentValues.put("isUpload", isUpload);
        CommonDatabase.getInstance().update(TAG, contentValues, condition, new String[]{time + ""});
    }

    //校准步数
    public static void updateStep(long time,int setp) {
        String condition = " mTime =  ?  " ;
        ContentValues contentValues = new ContentValues();
        contentValues.put("steps", setp);
        contentValues.put("isUpload",0);//校准之后没有上传
        CommonDatabase.getInstance().update(TAG, contentValues, condition, new String[]{time + ""});
    }


    //获取未上传的数据
    public static List<BatteryAndStepUploadTable> getNotUploadAllTableToList() {
        String where = "  isUpload = ? order by mTime desc  ";
        List<BatteryAndStepUploadTable>  tables= CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), where, new String[]{"0"});
        if(tables.isEmpty()){
            return null;
        }else {
            return tables;
        }
    }

    /**
     * Empty condition with no arguments returns all rows for all logins; null when the table is
     * empty.
     */
    public static List<BatteryAndStepUploadTable> getAllTableToList() {
        List<BatteryAndStepUploadTable> batteryAndStepUploadTables = CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), "" , null);
        if(batteryAndStepUploadTables.isEmpty()){
            return null;
        }else {
            return batteryAndStepUploadTables;
        }
    }


    //获取最后一条步数记录
    public static BatteryAndStepUploadTable getStepsByLoginNameAndLastTime(String loginName) {
        String where = " loginName = ?  order by mTime desc limit 1";
        List<BatteryAndStepUploadTable>  tables= CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), where, new String[]{loginName});
        if(tables.isEmpty()){
            return null;
        }else {
            BatteryAndStepUploadTable batteryAndStepUploadTable = tables.get(0);
            return batteryAndStepUploadTable;
        }
    }

    //获取最后一次步数校准值
    public static BatteryAndStepUploadTable findLastTimeStep(String loginName) {
        String where = " loginName = ?  and steps>0 order by mTime desc limit 5";
        List<BatteryAndStepUploadTable>  tables= CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), where, new String[]{loginName});
        if(tables.isEmpty()){
            return null;
        }else {
            BatteryAndStepUploadTable batteryAndStepUploadTable = tables.get(0);
            return batteryAndStepUploadTable;
        }
    }

    /**
     * Creates a blank instance only to get the table name, then deletes every row with the given
     * row's mTime.
     */
    public static  void deleteTable(BatteryAndStepUploadTable table){
        String where = "  mTime = ?  ";
        CommonDatabase.getInstance().deleteByCondition(new BatteryAndStepUploadTable().getTableName(),where,new String[]{table.getmTime()+""});
    }



    /**
     * 获取数据库里获取开始时间和结束时间的最后一只步数
     */
    public static BatteryAndStepUploadTable getStepsByLoginNameAndTimeLastTime(String loginName , long startTime ,long endTime){
        String where = "mTime<? and mTime>=?  and loginName = ?  order by mTime desc limit 1 ";
        List<BatteryAndStepUploadTable>  tables= CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), where, new String[]{endTime+"",startTime+"",loginName});
        if(tables.isEmpty()){
            return null;
        }else {
            BatteryAndStepUploadTable batteryAndStepUploadTable = tables.get(0);
            return batteryAndStepUploadTable;
        }
    }


    /**
     * 获取开始时间和结束的区间步数
     */
    public static List<BatteryAndStepUploadTable> getStepsByLoginNameAndTime(String loginName , long startTime ,long endTime){
        String where = "mTime<? and mTime>=?  and loginName = ? ";
        List<BatteryAndStepUploadTable>  tables= CommonDatabase.getInstance().queryForList(new BatteryAndStepUploadTable(), where, new String[]{endTime+"",startTime+"",loginName});
        if(tables.isEmpty()){
            return null;
        }else {
            return tables;
        }
    }


    /**
     * Hands the row to insertOrUpdate, which is given mTime as its key through getTableKey and
     * getTableKeyValue.
     */
    public static void insert(BatteryAndStepUploadTable bean) {
        CommonDatabase.getInstance().insertOrUpdate(bean);

    }

    public BatteryAndStepUploadTable() {
    }


    /**
     * Leaves sn null and isUpload 0, so a row built here counts as not uploaded until
     * updateUploadSuccess runs.
     */
    public BatteryAndStepUploadTable(String loginName, long pid,String appkey ,long did, int battery, int steps, int data_source, long mTime) {
        this.loginName = loginName;
        this.pid = pid;
        this.appkey = appkey;
        this.did = did;
        this.battery = battery;
        this.steps = steps;
        this.data_source = data_source;
        this.mTime = mTime;
    }

    /**
     * Same as the constructor above but also sets sn; isUpload still starts at 0.
     */
    public BatteryAndStepUploadTable(String loginName, long pid,String appkey, String sn,long did,int battery,int steps,int data_source,long mTime) {
        this.loginName = loginName;
        this.pid = pid;
        this.appkey = appkey;
        this.sn = sn;
        this.did = did;
        this.battery = battery;
        this.steps = steps;
        this.data_source = data_source;
        this.mTime = mTime;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getData_source() {
        return data_source;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    @Override
    public String toString() {
        return "BatteryAndStepUploadTable{" +
                "loginName='" + loginName + '\'' +
                ", pid=" + pid +
                ", appkey='" + appkey + '\'' +
                ", sn='" + sn + '\'' +
                ", did=" + did +
                ", battery=" + battery +
                ", steps=" + steps +
                ", data_source=" + data_source +
                ", mTime=" + mTime +
                ", isUpload=" + isUpload +
                '}';
    }

    /**
     * _id is the autoincrement primary key, while getTableKey reports mTime; column names must
     * match getContentValues and mapRow.
     */
    @Override
    public String getTableCreateSql() {
        String sql = "CREATE TABLE IF NOT EXISTS  " + getTableName() +" (" +
                "" + " _id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "" + "  loginName TEXT, " +
                "" + "  pid INTEGER, " +
                "" + "  appkey TEXT, " +
                "" + "  sn TEXT, " +
                "" + "  battery INTEGER, " +
                "" + "  steps INTEGER, " +
                "" + "  mTime INTEGER, " +
                "" + "  did INTEGER, " +
                "" + "  data_source INTEGER, " +
                "" + "  isUpload INTEGER" +
                ")";
        return sql;
    }

    /**
     * mTime, not _id, is reported as the key, so rows are told apart by receive time.
     */
    @Override
    public String getTableKey() {
        return "mTime";
    }

    @Override
    public String getTableKeyValue() {
        return mTime+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * Maps fields to same-named columns; _id is left out, so SQLite assigns it on insert.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("loginName", loginName);
        contentValues.put("pid", pid);
        contentValues.put("appkey", appkey);
        contentValues.put("sn", sn);
        contentValues.put("battery", battery);
        contentValues.put("steps", steps);
        contentValues.put("mTime", mTime);
        contentValues.put("did", did);
        contentValues.put("data_source", data_source);
        contentValues.put("isUpload", isUpload);
        return contentValues;
    }

    /**
     * Rebuilds a row from the cursor by column name; _id is never read, so loaded objects carry no
     * row id.
     */
    @Override
    public BatteryAndStepUploadTable mapRow(Cursor cursor) {
        BatteryAndStepUploadTable item = new BatteryAndStepUploadTable();
        item.setLoginName(cursor.getString(cursor.getColumnIndex("loginName")));
        item.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        item.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
        item.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        item.setBattery(cursor.getInt(cursor.getColumnIndex("battery")));
        item.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
        item.setmTime(cursor.getLong(cursor.getColumnIndex("mTime")));
        item.setDid(cursor.getLong(cursor.getColumnIndex("did")));
        item.setData_source(cursor.getInt(cursor.getColumnIndex("data_source")));
        item.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
        return item;
    }
}
