/*
 * Keeps heart-rate and SpO2 readings, each with a start time sts and an end time ets, as rows of
 * the DynamicHrUploadTable table along with an isUploadSuccess flag. Every static helper reaches
 * the table through VitaPhoneApplication.getInstance().getCurrentDatabase(). Reads pass a blank
 * instance whose mapRow builds one new object per cursor row, and writes take their columns from
 * getContentValues. Single rows are picked out by the sts and pid pair. The pending queries return
 * only rows whose flag is 0; updateUploadSuccess sets the flag to 1 and updateNewHrAndSpo2 sets it
 * back to 0.
 */
package com.draralor.bean.measure;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.VitaPhoneApplication;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.utils.CSLOG;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态数据表
 */
public class DynamicHrUploadTable implements CSSQLiteDataBaseModel<DynamicHrUploadTable>, Serializable {
    /**
     * getSimpleName gives "DynamicHrUploadTable", the same string getTableName returns, so the
     * update helpers pass TAG as the table name.
     */
    private static final String TAG = DynamicHrUploadTable.class.getSimpleName();
    /**
     * The table name is taken from the class name after its last dot, so
     * "com.draralor.bean.measure.DynamicHrUploadTable" gives "DynamicHrUploadTable", which
     * matches getTableName(). This adds the spo2 column, which mapRow and getContentValues expect.
     */
    public static String INSERT_SPO2_SQL = "ALTER TABLE `" + DynamicHrUploadTable.class.getName().substring(DynamicHrUploadTable.class.getName().lastIndexOf(".") + 1) + "` ADD `spo2` INTEGER default 0;";
    /**
     * Adds the dname column that mapRow reads and getContentValues writes, deriving the table name
     * the same way as INSERT_SPO2_SQL.
     */
    public static String INSERT_DNAME_SQL = "ALTER TABLE `" + DynamicHrUploadTable.class.getName().substring(DynamicHrUploadTable.class.getName().lastIndexOf(".") + 1) + "` ADD `dname` TEXT default '';";


    /**
     * Paired with sts to pick rows in the sts-and-pid updates and lookups below; the table key
     * reported by getTableKey is sts alone.
     */
    long pid;
    /**
     * 心率值
     */
    int hr;
    /**
     * 血氧值
     */
    int spo2;
    /**
     * 采集起始时间
     */
    long sts;
    /**
     * 采集结束时间
     */
    long ets;
    /**
     * 测量模式
     */
    private int measureMode;
    /**
     * Stored and read back as the measureWay column; nothing in this class interprets the value.
     */
    private int measureWay;
    int data_source;
    /**
     * 用户的appkey
     */
    String appkey;
    /**
     * 用户的sn
     */
    String sn;

    /**
     * 用户的dname
     */
    String dname;

    /**
     * 设备的imei
     */
    String imei;
    /**
     *  是否已经上传到服务器
     */
    int isUploadSuccess;

    /**
     * Leaves every field at its default, so isUploadSuccess starts at 0; the finders use such
     * blank instances only to reach mapRow.
     */
    public DynamicHrUploadTable(){}

    /**
     * The key this row carries for the database helper is sts, as getTableKey and getTableKeyValue
     * report.
     */
    public static void insert(DynamicHrUploadTable hrUploadTime){
        VitaPhoneApplication.getInstance().getCurrentDatabase().insertExistDontInsert(hrUploadTime);
    }
    /**
     * ArrayList<DynamicHrUploadTable> is not assignable to ArrayList<CSSQLiteDataBaseModel>
     * because Java generics are invariant, so the rows are first copied into a list of the
     * interface type.
     */
    public static void insertList(ArrayList<DynamicHrUploadTable> hrUploadTime){
        ArrayList<CSSQLiteDataBaseModel> cssqLiteDataBaseModels =new ArrayList<CSSQLiteDataBaseModel>();
        cssqLiteDataBaseModels.addAll(hrUploadTime);
        VitaPhoneApplication.getInstance().getCurrentDatabase().insertExistDontUpdateList(cssqLiteDataBaseModels);
    }
    /**
     * Marks the single row with this exact sts and pid; both numbers go in as string selection
     * arguments, e.g. sts 1234 and pid 7 become "1234" and "7".
     */
    public static void updateUploadSuccess(long sts,long pid){
        ContentValues contentValues=new ContentValues();
        contentValues.put("isUploadSuccess",1);
        VitaPhoneApplication.getInstance().getCurrentDatabase().update(TAG,contentValues,"  sts = ? and pid =?  ",new String[]{sts+"",pid+""});
    }
    /**
     * Marks a whole batch with one UPDATE built from two OR groups, one over sts and one over pid,
     * joined by AND. For rows (sts 10, pid 7), (sts 20, pid 7) and (sts 30, pid 9) the clause is
     * "( sts=10 or sts=20 or sts=30 ) and ( pid=7 or pid=9 )", so any row whose sts is one of the
     * listed values and whose pid is one of the listed pids is set to 1. A null or empty list does
     * nothing.
     */
    public static void updateUploadSuccess(ArrayList<DynamicHrUploadTable> hrUploadTimeList){
        if(hrUploadTimeList!=null&&hrUploadTimeList.size()>0){

            ContentValues contentValues=new ContentValues();
            contentValues.put("isUploadSuccess",1);
            StringBuilder stringBuildersts=new StringBuilder();
            StringBuilder stringBuilderpid=new StringBuilder();
            long pid=0;
            for (DynamicHrUploadTable dynamicHrUploadTable:hrUploadTimeList
                 ) {
                if(TextUtils.isEmpty(stringBuildersts.toString())){
                    stringBuildersts.append(" ( sts="+dynamicHrUploadTable.getSts());
                }else {
                    stringBuildersts.append(" or sts="+dynamicHrUploadTable.getSts());
                }
                // pid is assigned only from the first row, so later rows with that pid add
                // nothing, while each row with a different pid adds its own term: pids 7, 9, 9
                // give "( pid=7 or pid=9 or pid=9".
                if (TextUtils.isEmpty(stringBuilderpid.toString()) || pid != dynamicHrUploadTable.getPid()) {
                    if (TextUtils.isEmpty(stringBuilderpid.toString())) {
                        pid = dynamicHrUploadTable.getPid();
                        stringBuilderpid.append(" ( pid=" + dynamicHrUploadTable.getPid());
                    } else {
                        stringBuilderpid.append(" or pid=" + dynamicHrUploadTable.getPid());
                    }
                }
            }
            // Closing both groups is balanced only because the size check above guarantees the
            // loop opened each group at least once.
            stringBuildersts.append(" ) ");
            stringBuilderpid .append(" ) ");

            // The numbers are written straight into the clause, so no selection arguments are
            // passed; the logged count tells how many rows actually changed.
            int  updateCount=VitaPhoneApplication.getInstance().getCurrentDatabase().update(TAG,contentValues,stringBuildersts.toString()+" and  "+stringBuilderpid.toString()+"   ", null);
            CSLOG.d(TAG,"updateUploadSuccess sql="+stringBuildersts.toString()+" and  "+stringBuilderpid.toString()+"   ");
            CSLOG.d(TAG,"updateUploadSuccess count="+updateCount);
        }

    }
    /**
     * Overwrites hr and spo2 on the row matched by sts and pid and resets isUploadSuccess to 0, so
     * the row is returned again by the pending queries.
     */
    public static void updateNewHrAndSpo2(long pid,long sts,int hr ,int spo2)
    {
        ContentValues contentValues=new ContentValues();
        contentValues.put("isUploadSuccess",0);
        contentValues.put("hr",hr);
        contentValues.put("spo2",spo2);
        VitaPhoneApplication.getInstance().getCurrentDatabase().update(TAG,contentValues,"  sts = ? and pid =?  " ,new String[]{sts+"",pid+""});


    }
    /**
     * An empty where string reads every row. An empty result comes back as null rather than an
     * empty list, as in every finder below, so callers must check for null.
     */
    public static List<DynamicHrUploadTable> findAllItem(){
        List<DynamicHrUploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicHrUploadTable(),"",null);
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }

    }
    public static List<DynamicHrUploadTable> findAllItemNoUpload(){
        // Newest first and at most 100 rows per call, so older pending rows are returned only
        // after newer ones have been marked with 1.
        List<DynamicHrUploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicHrUploadTable()," isUploadSuccess=0 order by sts desc limit  100",null);
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }

    }

    public static List<DynamicHrUploadTable> findAllItemNoUploadByPid(long pid){

        // Same as findAllItemNoUpload but restricted to one pid, passed as a selection argument.
        List<DynamicHrUploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicHrUploadTable()," isUploadSuccess=0 and pid=? order by sts desc limit 100",new String[]{pid+""});
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }
    }

    /**
     * Returns the newest row for pid with a positive hr, so rows holding hr 0 are skipped; up to 5
     * rows are read but only list.get(0) is used.
     */
    public static DynamicHrUploadTable findLastTimeHr(long pid){
        List<DynamicHrUploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicHrUploadTable()," pid=? and hr>0 order by sts desc limit 5",new String[]{pid+""});
        if(list.isEmpty()){
            return null;
        }else{
            return list.get(0);
        }
    }
    /**
     * Exact match on pid and sts, so the ordering has no effect; the first match is returned, or
     * null when there is none.
     */
    public static DynamicHrUploadTable findHrUploadTime(long pid,long sts){
        List<DynamicHrUploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicHrUploadTable()," pid=? and sts=? order by sts desc limit 5",new String[]{pid+"",sts+""});
        if(list.isEmpty()){
            return null;
        }else{
            return list.get(0);
        }
    }
    /**
     * Fills only the reading and its time span; pid, spo2 and the device fields stay at their
     * defaults until set.
     */
    public DynamicHrUploadTable(int hr, long sts, long ets) {
        this.hr = hr;
        this.sts = sts;
        this.ets = ets;
    }

    public String getAppkey() {
        return appkey;
    }

    /**
     * Keys must match the column names in getTableCreateSql and mapRow; isUploadSuccess is written
     * as the field holds it, so a freshly built object goes in with 0.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();
        values.put("pid",pid);
        values.put("hr",hr);
        values.put("spo2",spo2);
        values.put("sts",sts);
        values.put("ets",ets);
        values.put("measureMode",measureMode);
        values.put("measureWay",measureWay);
        values.put("data_source",data_source);
        values.put("appkey",appkey);
        values.put("sn",sn);
        values.put("dname",dname);
        values.put("imei",imei);
        values.put("isUploadSuccess",isUploadSuccess);

        return values;
    }

    public int getData_source() {
        return data_source;
    }

    public String getDname() {
        return dname;
    }

    public long getEts() {
        return ets;
    }

    public int getHr() {
        return hr;
    }

    public String getImei() {
        return imei;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    /**
     * Columns are looked up by name, not position, so their order in the table does not matter;
     * the spo2 and dname columns must exist, which on a table lacking them the two ALTER
     * statements above provide.
     */
    @Override
    public DynamicHrUploadTable mapRow(Cursor c) {
        DynamicHrUploadTable dynamic=new DynamicHrUploadTable();
        dynamic.setPid(c.getLong(c.getColumnIndex("pid")));
        dynamic.setHr(c.getInt(c.getColumnIndex("hr")));
        dynamic.setSpo2(c.getInt(c.getColumnIndex("spo2")));
        dynamic.setSts(c.getLong(c.getColumnIndex("sts")));
        dynamic.setEts(c.getLong(c.getColumnIndex("ets")));
        dynamic.setMeasureMode(c.getInt(c.getColumnIndex("measureMode")));
        dynamic.setMeasureWay(c.getInt(c.getColumnIndex("measureWay")));
        dynamic.setData_source(c.getInt(c.getColumnIndex("data_source")));
        dynamic.setAppkey(c.getString(c.getColumnIndex("appkey")));
        dynamic.setSn(c.getString(c.getColumnIndex("sn")));
        dynamic.setDname(c.getString(c.getColumnIndex("dname")));
        dynamic.setImei(c.getString(c.getColumnIndex("imei")));
        dynamic.setIsUploadSuccess(c.getInt(c.getColumnIndex("isUploadSuccess")));


        return dynamic;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public int getMeasureWay() {
        return measureWay;
    }

    public long getPid() {
        return pid;
    }

    public String getSn() {
        return sn;
    }

    /**
     * _id is an autoincrement primary key, separate from the sts column that getTableKey names as
     * the row key.
     */
    @Override
    public String getTableCreateSql() {
        return "CREATE TABLE IF NOT EXISTS  "+getTableName()+
                " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, pid    INTEGER" +
                ",spo2    INTEGER" +
                ",hr    INTEGER" +
                ",sts    INTEGER unqiue" +
                ",ets    INTEGER" +
                ",measureMode    INTEGER" +
                ",measureWay    INTEGER" +
                ",data_source    INTEGER" +
                ",appkey    TEXT" +
                ",sn    TEXT" +
                ",dname    TEXT" +
                ",imei    TEXT" +
                ",isUploadSuccess    INTEGER"+")";
    }


    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * Names sts as the key column; getTableKeyValue below renders this row's sts as a string, e.g.
     * 1234 gives "1234".
     */
    @Override
    public String getTableKey() {
        return "sts";
    }

    @Override
    public String getTableKeyValue() {
        return sts+"";
    }

    @Override
    public String getTableName() {
        return "DynamicHrUploadTable";
    }

    public int getSpo2() {
        return spo2;
    }

    public long getSts() {
        return sts;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public void setMeasureWay(int measureWay) {
        this.measureWay = measureWay;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    @Override
    public String toString() {
        return "DynamicHrUploadTable{" +
                "pid=" + pid +
                ", hr=" + hr +
                ", spo2=" + spo2 +
                ", sts=" + sts +
                ", ets=" + ets +
                ", measureMode=" + measureMode +
                ", measureWay=" + measureWay +
                ", data_source=" + data_source +
                ", appkey='" + appkey + '\'' +
                ", sn='" + sn + '\'' +
                ", dname='" + dname + '\'' +
                ", imei='" + imei + '\'' +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }

}
