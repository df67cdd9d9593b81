/*
 * Serializable row model for a local measurement table kept through CSCommonSDKWCDBManager,
 * holding one record's readings, timing, location, device fields and an upload flag.
 * getTableCreateSql, getContentValues and mapRow each list the same columns under the same names,
 * so the table definition, the writer and the cursor reader stay in step only if all three are
 * changed together. Static helpers query, insert and flag rows: a record is pending while
 * isUploadSuccess is 0, the NoUpload queries return such rows newest first by sts, and the
 * updateUploadSuccess overloads set the flag to 1. The list queries return null rather than an
 * empty list, so callers must check for null.
 */
package com.draralor.bean.measure;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the model interface with itself as the row type, so mapRow hands back CSMeasureData
 * objects and a blank instance can be passed to queryForList as the mapper.
 */
public class
CSMeasureData implements CSSQLiteDataBaseModel<CSMeasureData>,Serializable {

    /**
     * Also serves as the table name for getTableName and for both updateUploadSuccess overloads;
     * because it comes from getSimpleName, renaming the class points every read and write at a
     * differently named table.
     */
    private static final String TAG = CSMeasureData.class.getSimpleName();
    /**
     * Together with sts, selects the rows that updateUploadSuccess marks; in the batch overload a
     * pid of 0 adds no pid condition.
     */
    long pid ;
    int sys  ;
    int dia  ;
    int hr   ;
    int pr   ;
    int spo2 ;
    /**
     * Stored as INTEGER, named by getTableKey as the table key, and used as the newest-first sort
     * order of the pending queries.
     */
    long sts  ;
    long ets  ;
    /**
     * lon and lat are floats written to REAL columns and read back with getFloat, so they keep
     * only float precision.
     */
    float lon  ;
    float lat  ;
    int mposture  ;
    int type  ;
    int data_source ;
    int status  ;
    String bpTag ;
    long co_id    ;
    /** 脉象 */
    String pm   ;
    int pm_size ;
    int size   ;
    int calib_type  ;
    long did   ;
    String appkey ;
    String sn ;
    String imei ;
    int jsyl ;
    /**疲劳指数*/
    int tired ;
    int kynl ;
    int ylzs ;


    /**
     * Private, unlike the other fields, but persisted the same way through getContentValues, the
     * measureMode and measureWay columns and mapRow.
     */
    private int measureMode;
    private int measureWay;
    /** 体温存储 */
    int bodyheat  ;
    String pco;
    long pco_id;
    int pco_size;
    /**
     * 0 means not yet uploaded, which is also the value a new instance holds by default, and 1
     * means marked uploaded; the NoUpload queries filter on 0 and updateUploadSuccess writes 1.
     */
    int isUploadSuccess;

    /**
     * Passes an empty selection and null arguments to read every row; an empty result is turned
     * into null.
     */
    public static List<CSMeasureData> findAllItem(){
        List<CSMeasureData> itemArrayList  = CSCommonSDKWCDBManager.getInstance().
                queryForList(new CSMeasureData(),"",null);
        if(itemArrayList.isEmpty()){
            return null;
        }else {
            return itemArrayList;
        }
    }


    /**
     * The order by clause is carried inside the selection string, so rows with isUploadSuccess=0
     * come back with the largest sts first; if none are found, the method returns null.
     */
    public static List<CSMeasureData> findAllItemNoUpload(){
        List<CSMeasureData> itemArrayList  = CSCommonSDKWCDBManager.getInstance().
                queryForList(new CSMeasureData()," isUploadSuccess=0 order by sts desc "
                        ,null);
        if(itemArrayList.isEmpty()){
            return null;
        }else {
            return itemArrayList;
        }
    }


    /**
     * pid is bound to the ? placeholder as its decimal string. If there are 250 pending rows for
     * that pid, limit 100 returns only the 100 with the largest sts, so those must be flagged
     * before a later call can reach the rest.
     */
    public static List<CSMeasureData> findAllItemNoUploadByPid(long pid){
        List<CSMeasureData> itemArrayList  = CSCommonSDKWCDBManager.getInstance().
                queryForList(new CSMeasureData()," isUploadSuccess=0 and pid =? " +
                        " order by sts desc limit 100  "
                        ,new String[]{pid+""});
        if(itemArrayList.isEmpty()){
            return null;
        }else {
            return itemArrayList;
        }
    }

    public String getAppkey() {
        return appkey;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public String getBpTag() {
        return bpTag;
    }

    public int getCalib_type() {
        return calib_type;
    }

    public long getCo_id() {
        return co_id;
    }
    /**
     * Writes every persisted field under the exact column names used by getTableCreateSql and
     * mapRow. _id is left out so the database assigns it on insert. A field added to the class is
     * stored only if it is also put here.
     */
    @Override
    public  ContentValues getContentValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put("pid",pid);
        contentValues.put("sys",sys);
        contentValues.put("dia",dia);
        contentValues.put("hr",hr);
        contentValues.put("pr",pr);
        contentValues.put("spo2",spo2);
        contentValues.put("sts",sts);
        contentValues.put("ets",ets);
        contentValues.put("lon",lon);
        contentValues.put("lat",lat);
        contentValues.put("mposture",mposture);
        contentValues.put("type",type);
        contentValues.put("data_source",data_source);
        contentValues.put("status",status);
        contentValues.put("co_id",co_id);
        contentValues.put("pm",pm);
        contentValues.put("pm_size",pm_size);
        contentValues.put("size",size);
        contentValues.put("calib_type",calib_type);
        contentValues.put("did",did);
        contentValues.put("appkey",appkey);
        contentValues.put("sn",sn);
        contentValues.put("imei",imei);
        contentValues.put("jsyl",jsyl);
        contentValues.put("tired",tired);
        contentValues.put("kynl",kynl);
        contentValues.put("ylzs",ylzs);
        contentValues.put("bpTag",bpTag);
        contentValues.put("measureMode",measureMode);
        contentValues.put("measureWay",measureWay);
        contentValues.put("bodyheat",bodyheat);
        contentValues.put("pco",pco);
        contentValues.put("pco_id",pco_id);
        contentValues.put("pco_size",pco_size);
        contentValues.put("isUploadSuccess",isUploadSuccess);



        return contentValues;
    }

    public int getData_source() {
        return data_source;
    }

    public int getDia() {
        return dia;
    }

    public long getDid() {
        return did;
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

    public int getJsyl() {
        return jsyl;
    }

    public int getKynl() {
        return kynl;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public int getMeasureWay() {
        return measureWay;
    }

    public int getMposture() {
        return mposture;
    }

    public String getPco() {
        return pco;
    }

    public long getPco_id() {
        return pco_id;
    }

    public int getPco_size() {
        return pco_size;
    }

    public long getPid() {
        return pid;
    }

    public String getPm() {
        return pm;
    }

    public int getPm_size() {
        return pm_size;
    }

    public int getPr() {
        return pr;
    }

    public int getSize() {
        return size;
    }

    public String getSn() {
        return sn;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStatus() {
        return status;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }




    /**
     * Builds the table definition from the table name and a fixed column list. IF NOT EXISTS makes
     * repeated calls harmless, but it also means a column added here does not reach a table that
     * already exists on a device.
     */
    @Override
    public String getTableCreateSql() {

        final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(" " + getTableName() + " ( ");
        // Autoincrement surrogate key; getContentValues never writes it and mapRow never reads it
        // back, so instances do not carry it.
        sql.append("_id  INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("pid    INTEGER,");
        sql.append("sys    INTEGER,");
        sql.append("dia    INTEGER,");
        sql.append("hr    INTEGER,");
        sql.append("pr    INTEGER,");
        sql.append("spo2    INTEGER,");
        sql.append("sts    INTEGER,");
        sql.append("ets    INTEGER,");
        sql.append("lon    REAL,");
        sql.append("lat    REAL,");
        sql.append("mposture    INTEGER,");
        sql.append("type    INTEGER,");
        sql.append("data_source    INTEGER,");
        sql.append("status    INTEGER,");
        sql.append("co_id    INTEGER,");
        sql.append("pm    TEXT,");
        sql.append("pm_size    INTEGER,");
        sql.append("size    INTEGER,");
        sql.append("calib_type    INTEGER,");
        sql.append("did    INTEGER,");
        sql.append("appkey    TEXT,");
        sql.append("sn    TEXT,");
        sql.append("imei    TEXT,");
        sql.append("jsyl    INTEGER,");
        sql.append("tired    INTEGER,");
        sql.append("kynl    INTEGER,");
        sql.append("ylzs    INTEGER,");
        sql.append("bpTag    TEXT,");
        sql.append("measureMode    INTEGER,");
        sql.append("measureWay    INTEGER,");
        sql.append("bodyheat    INTEGER,");
        sql.append("pco    TEXT,");
        sql.append("pco_id    INTEGER,");
        sql.append("pco_size    INTEGER,");
        // The last column has no trailing comma before the closing parenthesis, so a column
        // appended after it needs a comma added here.
        sql.append("isUploadSuccess    INTEGER");

        sql.append(")");
        return sql.toString();
    }

    /**
     * Returns null, so no index statement is supplied for this table.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * The key column and the key value from getTableKeyValue both come from sts and must stay
     * paired; for example, sts 42 gives key "sts" and value "42".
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
        return TAG;
    }

    public int getTired() {
        return tired;
    }

    public int getType() {
        return type;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public void setBpTag(String bpTag) {
        this.bpTag = bpTag;
    }

    public void setCalib_type(int calib_type) {
        this.calib_type = calib_type;
    }

    public void setCo_id(long co_id) {
        this.co_id = co_id;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDid(long did) {
        this.did = did;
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

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public void setMeasureWay(int measureWay) {
        this.measureWay = measureWay;
    }

    public void setMposture(int mposture) {
        this.mposture = mposture;
    }

    public void setPco(String pco) {
        this.pco = pco;
    }

    public void setPco_id(long pco_id) {
        this.pco_id = pco_id;
    }

    public void setPco_size(int pco_size) {
        this.pco_size = pco_size;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public void setPm_size(int pm_size) {
        this.pm_size = pm_size;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    /**
     * Includes every persisted field except _id, which the class never holds.
     */
    @Override
    public String toString() {
        return "CSMeasureData{" +
                "pid=" + pid +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", pr=" + pr +
                ", spo2=" + spo2 +
                ", sts=" + sts +
                ", ets=" + ets +
                ", lon=" + lon +
                ", lat=" + lat +
                ", mposture=" + mposture +
                ", type=" + type +
                ", data_source=" + data_source +
                ", status=" + status +
                ", bpTag='" + bpTag + '\'' +
                ", co_id=" + co_id +
                ", pm='" + pm + '\'' +
                ", pm_size=" + pm_size +
                ", size=" + size +
                ", calib_type=" + calib_type +
                ", did=" + did +
                ", appkey='" + appkey + '\'' +
                ", sn='" + sn + '\'' +
                ", imei='" + imei + '\'' +
                ", jsyl=" + jsyl +
                ", tired=" + tired +
                ", kynl=" + kynl +
                ", ylzs=" + ylzs +
                ", measureMode=" + measureMode +
                ", measureWay=" + measureWay +
                ", bodyheat=" + bodyheat +
                ", pco_id=" + pco_id +
                ", pco='" + pco + '\'' +
                ", pco_size=" + pco_size +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }


    /**
     * Builds a new object instead of filling this one, reading each column by name with the cursor
     * getter that matches its declared type; every column named here must be present in the cursor
     * it is given.
     */
    @Override
    public CSMeasureData mapRow(Cursor cursor) {
        CSMeasureData measureData = new CSMeasureData();
        measureData.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        measureData.setSys(cursor.getInt(cursor.getColumnIndex("sys")));
        measureData.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
        measureData.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
        measureData.setPr(cursor.getInt(cursor.getColumnIndex("pr")));
        measureData.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
        measureData.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        measureData.setEts(cursor.getLong(cursor.getColumnIndex("ets")));
        measureData.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
        measureData.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
        measureData.setMposture(cursor.getInt(cursor.getColumnIndex("mposture")));
        measureData.setType(cursor.getInt(cursor.getColumnIndex("type")));
        measureData.setData_source(cursor.getInt(cursor.getColumnIndex("data_source")));
        measureData.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        measureData.setCo_id(cursor.getLong(cursor.getColumnIndex("co_id")));
        measureData.setPm(cursor.getString(cursor.getColumnIndex("pm")));
        measureData.setPm_size(cursor.getInt(cursor.getColumnIndex("pm_size")));
        measureData.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        measureData.setCalib_type(cursor.getInt(cursor.getColumnIndex("calib_type")));
        measureData.setDid(cursor.getLong(cursor.getColumnIndex("did")));
        measureData.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
        measureData.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        measureData.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        measureData.setJsyl(cursor.getInt(cursor.getColumnIndex("jsyl")));
        measureData.setTired(cursor.getInt(cursor.getColumnIndex("tired")));
        measureData.setKynl(cursor.getInt(cursor.getColumnIndex("kynl")));
        measureData.setYlzs(cursor.getInt(cursor.getColumnIndex("ylzs")));
        measureData.setBpTag(cursor.getString(cursor.getColumnIndex("bpTag")));
        measureData.setMeasureMode(cursor.getInt(cursor.getColumnIndex("measureMode")));
        measureData.setMeasureWay(cursor.getInt(cursor.getColumnIndex("measureWay")));
        measureData.setBodyheat(cursor.getInt(cursor.getColumnIndex("bodyheat")));
        measureData.setPco(cursor.getString(cursor.getColumnIndex("pco")));
        measureData.setPco_id(cursor.getLong(cursor.getColumnIndex("pco_id")));
        measureData.setPco_size(cursor.getInt(cursor.getColumnIndex("pco_size")));
        measureData.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return measureData;
    }

    public static void insert(CSMeasureData measureData){

        CSCommonSDKWCDBManager.getInstance().insertOrUpdate(measureData);

    }


    public static void insertList(ArrayList<CSMeasureData> measureData ){
        // An ArrayList<CSMeasureData> cannot be passed where an ArrayList<CSSQLiteDataBaseModel>
        // is expected, because Java generics are invariant, so the records are first copied into a
        // list of that type.
        ArrayList<CSSQLiteDataBaseModel> dataArrayList = new ArrayList<>();
        dataArrayList.addAll(measureData);

        CSCommonSDKWCDBManager.getInstance().insertList(dataArrayList);


    }

    /**
     * Sets the flag to 1 only on rows whose sts and pid both equal the arguments, which are passed
     * as bound string arguments; for example, sts 42 and pid 7 update only rows holding both of
     * those values.
     */
    public static void updateUploadSuccess(long sts,long pid){

        ContentValues contentValues = new ContentValues();
        int isUploadSuccess = 1;
        contentValues.put("isUploadSuccess",isUploadSuccess);

        String whereExpression = "  sts = ? and pid =?  ";
        String[] whereArgs = new String[]{sts + "",pid+""};
        CSCommonSDKWCDBManager.getInstance().update(TAG, contentValues, whereExpression,whereArgs);


    }

    /** Marks the given records as uploaded, matching them by sts and by every non-zero pid. */
    public static void updateUploadSuccess( ArrayList<CSMeasureData> datas){
        // A null or empty list returns without touching the database; this guard also keeps the
        // where clause from being a lone closing parenthesis.
        if(datas!=null && datas.size()>0){
            ContentValues contentValues = new ContentValues();
            int isUploadSuccess = 1;
            contentValues.put("isUploadSuccess",isUploadSuccess);
            StringBuilder whereExpression = new StringBuilder();

            StringBuilder whereExpressionPid = new StringBuilder();
            for (CSMeasureData data : datas){
                // An empty builder marks the first record, which opens the parenthesised sts
                // group; each later record adds an or term.
                if(TextUtils.isEmpty(whereExpression.toString())){
                    whereExpression.append(" ( sts=" +data.getSts() );
                }else{
                    whereExpression.append(" or sts=" +data.getSts());
                }

                // Records with pid 0 contribute no pid term; if every pid is 0, the pid group
                // stays empty and the update filters on sts alone.
                if(0 != data.getPid()){
                    if(TextUtils.isEmpty(whereExpressionPid.toString())){
                        whereExpressionPid.append(" ( pid="+data.getPid());
                    }else{
                        whereExpressionPid.append(" or pid="+data.getPid());
                    }
                }


            }
            // Always closes the sts group, which is open because the guard ensured there is at
            // least one record.
            whereExpression.append( " ) ");

            // The pid group is closed only if it was opened.
            if(whereExpressionPid.length() > 0){
                whereExpressionPid.append( " ) ");
            }




            // The two groups are joined with and, and every value is written into the text, so
            // whereArgs is null. For records (sts 100, pid 7) and (sts 200, pid 0), the clause
            // becomes ( sts=100 or sts=200 ) and ( pid=7 ). Any row that pairs a listed sts with a
            // listed pid matches, not only the exact pairs given.
            CSCommonSDKWCDBManager.getInstance().update(TAG, contentValues,
                    whereExpression.toString()+ (whereExpressionPid.length() > 0 ? " and  " +  whereExpressionPid.toString() : "")+"   ", null);
        }


    }


}
