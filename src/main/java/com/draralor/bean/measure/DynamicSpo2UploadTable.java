/*
 * Keeps SpO2 readings, each with a span from sts to ets, device fields and an isUploadSuccess
 * flag, as rows of the DynamicSpo2UploadTable table, laid out like the heart-rate table but
 * without an hr column. Every static helper reaches the table through
 * VitaPhoneApplication.getInstance().getCurrentDatabase(). Reads go through a blank instance's
 * mapRow and writes through getContentValues. Single rows are identified by sts and pid. The
 * pending queries return only rows whose flag is 0, and updateUploadSuccess sets the flag to 1.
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
public class DynamicSpo2UploadTable implements CSSQLiteDataBaseModel<DynamicSpo2UploadTable>, Serializable {
    /**
     * getSimpleName equals the string getTableName returns, so TAG serves as the table name in the
     * update calls.
     */
    private static final String TAG = DynamicSpo2UploadTable.class.getSimpleName();
    /**
     * Adds the dname column read by mapRow, taking the table name from the class name after its
     * last dot; spo2 needs no such statement here because getTableCreateSql already includes it.
     */
    public static String INSERT_DNAME_SQL = "ALTER TABLE `" + DynamicSpo2UploadTable.class.getName().substring(DynamicSpo2UploadTable.class.getName().lastIndexOf(".") + 1) + "` ADD `dname` TEXT default '';";



    /**
     * Combined with sts to select rows in the sts-and-pid updates and the pid lookups; the table
     * key itself is sts alone.
     */
    long pid;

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
     * Leaves all fields at their defaults, so isUploadSuccess is 0; the finders use such an
     * instance only for its mapRow.
     */
    public DynamicSpo2UploadTable(){}

    public static void insert(DynamicSpo2UploadTable hrUploadTime){
        VitaPhoneApplication.getInstance().getCurrentDatabase().insertExistDontInsert(hrUploadTime);
    }
    /**
     * Copies the rows into a list of the interface type, because Java generic lists are invariant
     * and the typed list cannot be passed as it is.
     */
    public static void insertList(ArrayList<DynamicSpo2UploadTable> hrUploadTime){
        ArrayList<CSSQLiteDataBaseModel> cssqLiteDataBaseModels =new ArrayList<CSSQLiteDataBaseModel>();
        cssqLiteDataBaseModels.addAll(hrUploadTime);
        VitaPhoneApplication.getInstance().getCurrentDatabase().insertExistDontUpdateList(cssqLiteDataBaseModels);
    }
    /**
     * Marks one row by exact sts and pid, both passed as string selection arguments.
     */
    public static void updateUploadSuccess(long sts,long pid){
        ContentValues contentValues=new ContentValues();
        contentValues.put("isUploadSuccess",1);
        VitaPhoneApplication.getInstance().getCurrentDatabase().update(TAG,contentValues,"  sts = ? and pid =?  ",new String[]{sts+"",pid+""});
    }
    /**
     * Builds a single clause of the form "( sts=a or sts=b ) and ( pid=p )" for the whole batch;
     * e.g. rows (sts 10, pid 7) and (sts 20, pid 7) give "( sts=10 or sts=20 ) and ( pid=7 )", and
     * every row with one of those sts values and pid 7 gets flag 1. A null or empty list does
     * nothing.
     */
    public static void updateUploadSuccess(ArrayList<DynamicSpo2UploadTable> hrUploadTimeList){
        if(hrUploadTimeList!=null&&hrUploadTimeList.size()>0){

            ContentValues contentValues=new ContentValues();
            contentValues.put("isUploadSuccess",1);
            StringBuilder stringBuildersts=new StringBuilder();
            StringBuilder stringBuilderpid=new StringBuilder();
            long pid=0;
            for (DynamicSpo2UploadTable dynamicSpo2UploadTable:hrUploadTimeList
            ) {
                if(TextUtils.isEmpty(stringBuildersts.toString())){
                    stringBuildersts.append(" ( sts="+dynamicSpo2UploadTable.getSts());
                }else {
                    stringBuildersts.append(" or sts="+dynamicSpo2UploadTable.getSts());
                }
                // pid holds only the first row's value, so rows sharing it add no term, while each
                // row with another pid adds one, repeated values included.
                if (TextUtils.isEmpty(stringBuilderpid.toString()) || pid != dynamicSpo2UploadTable.getPid()) {
                    if (TextUtils.isEmpty(stringBuilderpid.toString())) {
                        pid = dynamicSpo2UploadTable.getPid();
                        stringBuilderpid.append(" ( pid=" + dynamicSpo2UploadTable.getPid());
                    } else {
                        stringBuilderpid.append(" or pid=" + dynamicSpo2UploadTable.getPid());
                    }
                }
            }
            // The parentheses balance only because the size check guaranteed that the loop opened
            // both groups.
            stringBuildersts.append(" ) ");
            stringBuilderpid .append(" ) ");

            // The numbers sit inline in the clause, so the selection arguments are null; the
            // logged count shows how many rows changed.
            int  updateCount=VitaPhoneApplication.getInstance().getCurrentDatabase().update(TAG,contentValues,stringBuildersts.toString()+" and  "+stringBuilderpid.toString()+"   ", null);
            CSLOG.d(TAG,"updateUploadSuccess sql="+stringBuildersts.toString()+" and  "+stringBuilderpid.toString()+"   ");
            CSLOG.d(TAG,"updateUploadSuccess count="+updateCount);
        }

    }

    /**
     * Returns null instead of an empty list when the table is empty, as every finder here does.
     */
    public static List<DynamicSpo2UploadTable> findAllItem(){
        List<DynamicSpo2UploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicSpo2UploadTable(),"",null);
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }

    }
    /**
     * Returns at most the 100 newest pending rows, so older pending rows appear only once newer
     * ones are marked.
     */
    public static List<DynamicSpo2UploadTable> findAllItemNoUpload(){
        List<DynamicSpo2UploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicSpo2UploadTable()," isUploadSuccess=0 order by sts desc limit  100",null);
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }

    }

    public static List<DynamicSpo2UploadTable> findAllItemNoUploadByPid(long pid){

        List<DynamicSpo2UploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicSpo2UploadTable()," isUploadSuccess=0 and pid=? order by sts desc limit 100",new String[]{pid+""});
        if(list.isEmpty()){
            return null;
        }else{
            return list;
        }
    }

    /**
     * Newest row for pid with a positive spo2; up to 5 rows are read but only the first is
     * returned.
     */
    public static DynamicSpo2UploadTable findLastTimeSpo2(long pid){
        List<DynamicSpo2UploadTable> list=VitaPhoneApplication.getInstance().getCurrentDatabase().queryForList(new DynamicSpo2UploadTable()," pid=? and spo2>0 order by sts desc limit 5",new String[]{pid+""});
        if(list.isEmpty()){
            return null;
        }else{
            return list.get(0);
        }
    }
    /**
     * Sets only the reading and its span; pid and the device fields stay at their defaults until
     * set.
     */
    public DynamicSpo2UploadTable(int spo2, long sts, long ets) {
        this.spo2 = spo2;
        this.sts = sts;
        this.ets = ets;
    }

    public String getAppkey() {
        return appkey;
    }

    /**
     * There is no hr key because this table has no hr column; the keys must match
     * getTableCreateSql and mapRow.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();
        values.put("pid",pid);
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

  
    public String getImei() {
        return imei;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    /**
     * Finds each column by name, so the column order does not matter; the dname column must exist,
     * which INSERT_DNAME_SQL adds to a table lacking it.
     */
    @Override
    public DynamicSpo2UploadTable mapRow(Cursor c) {
        DynamicSpo2UploadTable dynamic=new DynamicSpo2UploadTable();
        dynamic.setPid(c.getLong(c.getColumnIndex("pid")));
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
     * Same columns as the heart-rate table minus hr; _id is an autoincrement key kept apart from
     * the sts key.
     */
    @Override
    public String getTableCreateSql() {
        return "CREATE TABLE IF NOT EXISTS  "+getTableName()+
                " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, pid    INTEGER" +
                ",spo2    INTEGER" +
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
     * sts is the key column, and getTableKeyValue renders this row's value as a string, e.g. 1234
     * gives "1234".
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
        return "DynamicSpo2UploadTable";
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
        return "DynamicSpo2UploadTable{" +
                "pid=" + pid +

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
