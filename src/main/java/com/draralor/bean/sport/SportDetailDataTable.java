/*
 * Stores per-interval sport samples (step increment, heart rate, coordinates and interval length)
 * in an SQLite table reached through CommonDatabase and named after the class. The instance
 * methods supply the schema, the column mapping in both directions and the key column sts. The
 * static helpers drive the upload cycle. The seven-argument constructor leaves sportId and
 * isUploadSuccess at 0. updateSportId later stamps a sport id onto every row of one
 * mainDataBasesId. The pending-row queries fetch at most 100 rows, newest first, and the update
 * methods then set isUploadSuccess to 1.
 */
package com.draralor.bean.sport;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportDetailDataTable implements CSSQLiteDataBaseModel<SportDetailDataTable>, Serializable {


    /**
     * Adds the sportsId column to a table that lacks it. getTableCreateSql already declares this
     * column, and SQLite rejects ADD for a column that exists, so this must only run on a table
     * without it.
     */
    public static String INSERT_SPORT_ID_SQL="ALTER TABLE `SportDetailDataTable` ADD `sportsId` INTEGER default 0;";

    /**
     * Groups detail rows under one main record; updateSportId and updateUploadSuccess filter on
     * this column.
     */
    private long       mainDataBasesId;// 主数据表id
    private long       sportId;      // 对应运动数据的运动id

    private long       sportsId;      // 对应运动数据的运动id

    private long intervalTime;             //   记录数据的间隔时间
    private int  newStepNumber;            //  	增量步数
    private int  hr;                       // 心率
    private double  longitude ;     // 经度
    private double  latitude  ;    // 纬度

    /**
     * getTableKey reports this column as the row key, though the SQL primary key is the
     * autoincrement _id, which this class never reads or writes.
     */
    private long sts;// 唯一标识（表的主键）
    private int isUploadSuccess;//当前Item是否上传成功，0表示没有，;上传成功变为1

    public SportDetailDataTable() {
    }

    /**
     * Also serves as the table name, through getTableName and in the update calls, so renaming the
     * class changes which table is used.
     */
    private static final String TAG = SportDetailDataTable.class.getSimpleName();

    /**
     * An empty where string with no arguments selects every row. An empty result comes back as
     * null, not as an empty list, so callers must check for null.
     */
    public static List<SportDetailDataTable> findAllItem() {

        List<SportDetailDataTable> list = CommonDatabase.getInstance().queryForList(new SportDetailDataTable(), "", null);
        if( list.isEmpty() ) {
            return null;
        }
        return list;
    }
    public static List<SportDetailDataTable> findAllItemNoUpload() {

        // Returns the newest 100 pending rows by sts descending; once those are flagged as
        // uploaded, the next call reaches the next older batch.
        List<SportDetailDataTable> list = CommonDatabase.getInstance().queryForList(new SportDetailDataTable(), " isUploadSuccess=0 order by sts desc limit  100", null);
        if( list.isEmpty() ) {
            return null;
        }
        return list;
    }
    public static List<SportDetailDataTable> findAllItemNoUploadAndSportId() {

        // Same batch as findAllItemNoUpload, but it skips rows whose sportId is still the 0 left
        // before updateSportId runs.
        List<SportDetailDataTable> list = CommonDatabase.getInstance().queryForList(new SportDetailDataTable(), " isUploadSuccess=0 and sportId!=0 order by sts desc limit 100", null);
        if( list.isEmpty() ) {
            return null;
        }
        return list;
    }

    public static List<SportDetailDataTable> findAllItemNoUploadByMainDataBaseId(long time) {

        // The time parameter is compared with mainDataBasesId and bound as its decimal string, so
        // 42 becomes "42".
        List<SportDetailDataTable> list = CommonDatabase.getInstance().queryForList(new SportDetailDataTable(), " isUploadSuccess=0 and mainDataBasesId=? order by sts desc limit 100", new String[]{time+""});
        if( list.isEmpty() ) {
            return null;
        }
        return list;
    }


    public static void insert(SportDetailDataTable pagefile) {
        CommonDatabase.getInstance().insertExistDontInsert(pagefile);
    }

    public static void insertList(ArrayList<SportDetailDataTable> pagefile) {

        // The rows are copied into a list of the interface type because Java generics are
        // invariant: an ArrayList of SportDetailDataTable cannot be passed where an ArrayList of
        // CSSQLiteDataBaseModel is expected.
        ArrayList<CSSQLiteDataBaseModel> list=new ArrayList<CSSQLiteDataBaseModel>();
        list.addAll(pagefile);
        CommonDatabase.getInstance().insertExistDontUpdateList(list);
    }

    public static void updateSportId(long sportId,long mainDataBasesId) {
        // Writes the same id into both sportId and sportsId for every row of the given main
        // record, so the two columns hold equal values after this call.
        ContentValues values = new ContentValues();
        values.put("sportId", sportId);
        values.put("sportsId", sportId);
        CommonDatabase.getInstance().update(TAG, values,"  mainDataBasesId =?  ", new String[]{mainDataBasesId+""});
    }

    public static void updateUploadSuccess(long sts,long mainDataBasesId) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        // Marks one row, matched on both its sts and its main record id.
        CommonDatabase.getInstance().update(TAG, values,"  sts = ? and mainDataBasesId =?  ", new String[]{sts+"",mainDataBasesId+""});
    }

    /**
     * Bulk variant that matches on sts alone, without mainDataBasesId. A null or empty list
     * returns before any SQL is built, so the clause is never a bare closing parenthesis.
     */
    public static void updateUploadSuccessList(ArrayList<SportDetailDataTable> pagefile) {
        if (pagefile==null||pagefile.size()<=0){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        StringBuilder where=new StringBuilder();
        // Builds an inline OR chain of literal numbers with no bound arguments, one term per row.
        // For example, rows with sts 100 and 200 give " ( sts=100 or sts=200 ) ".
        for (SportDetailDataTable stepCountDataTable:pagefile){
            if (TextUtils.isEmpty(where.toString())){
                where.append(" ( "+SportDetailDataTable.COL_STS+"="+stepCountDataTable.getSts());
            }else {
                where.append(" or "+SportDetailDataTable.COL_STS+"="+stepCountDataTable.getSts());
            }
        }
        where.append(" ) ");

        CommonDatabase.getInstance().update(TAG, values,where+"   ", null);

    }





    @Override
    public SportDetailDataTable mapRow(Cursor cursor) {
        // Builds a new object from the cursor's current row, looking each column up by name so the
        // column order in the table does not matter.
        SportDetailDataTable pagefiles = new SportDetailDataTable();

        pagefiles.setMainDataBasesId(cursor.getLong(cursor.getColumnIndex(COL_MAIN_DATA_BASES_ID)));
        pagefiles.setSportId(cursor.getLong(cursor.getColumnIndex(COL_MAIN_SPORT_ID)));
        pagefiles.setSportsId(cursor.getLong(cursor.getColumnIndex(COL_MAIN_SPORT_ID)));
        pagefiles.setIntervalTime(cursor.getLong(cursor.getColumnIndex(COL_INTERVAL_TIME)));
        pagefiles.setNewStepNumber(cursor.getInt(cursor.getColumnIndex(COL_NEW_STEP_NUMBER)));
        pagefiles.setHr(cursor.getInt(cursor.getColumnIndex(COL_HR)));
        pagefiles.setLatitude(cursor.getDouble(cursor.getColumnIndex(COL_LATITUDE)));
        pagefiles.setLongitude(cursor.getDouble(cursor.getColumnIndex(COL_LONGITUDE)));
        pagefiles.setSts(cursor.getLong(cursor.getColumnIndex(COL_STS)));
        pagefiles.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex(COL_IS_UPLOAD_SUCCESS)));
        return pagefiles;
    }


    private static final String COL_ID = "_id";
    private static final String COL_MAIN_DATA_BASES_ID = "mainDataBasesId";
    private static final String COL_MAIN_SPORT_ID     = "sportId";
    private static final String COL_SPORTS_ID     = "sportsId";
    private static final String COL_INTERVAL_TIME     = "intervalTime";
    private static final String COL_NEW_STEP_NUMBER   = "newStepNumber";
    private static final String COL_HR   = "hr";

    private static final String COL_LONGITUDE   = "longitude";
    private static final String COL_LATITUDE   = "latitude";
    private static final String COL_STS   = "sts";
    private static final String COL_IS_UPLOAD_SUCCESS   = "isUploadSuccess";






    @Override
    public ContentValues getContentValues() {
        // Includes every column except _id, sts and isUploadSuccess among them, so an insert
        // stores the object's current upload flag as it stands.
        ContentValues values = new ContentValues();

        values.put(COL_MAIN_DATA_BASES_ID, mainDataBasesId);
        values.put(COL_MAIN_SPORT_ID, sportId);
        values.put(COL_SPORTS_ID, sportsId);
        values.put(COL_INTERVAL_TIME, intervalTime);
        values.put(COL_NEW_STEP_NUMBER, newStepNumber);
        values.put(COL_HR, hr);
        values.put(COL_LONGITUDE, longitude);
        values.put(COL_LATITUDE, latitude);
        values.put(COL_STS, sts);
        values.put(COL_IS_UPLOAD_SUCCESS, isUploadSuccess);

        return values;
    }


    public int getHr() {
        return hr;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getMainDataBasesId() {
        return mainDataBasesId;
    }

    public int getNewStepNumber() {
        return newStepNumber;
    }

    public long getSportId() {
        return sportId;
    }

    public long getSportsId() {
        return sportsId;
    }

    public long getSts() {
        return sts;
    }



    @Override
    public String getTableCreateSql() {
        // Every column is declared INTEGER, the coordinates too. Under SQLite type affinity, a
        // REAL that is not a whole number stays REAL, so 22.5 is kept as 22.5. A value of 22.0 is
        // stored as the integer 22, and getDouble reads it back as 22.0.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " ( " + COL_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, " +

                COL_MAIN_DATA_BASES_ID + "    INTEGER, " +
                COL_MAIN_SPORT_ID+ "    INTEGER, " +
                COL_SPORTS_ID+ "    INTEGER," +
                COL_NEW_STEP_NUMBER+ "    INTEGER," +
                COL_INTERVAL_TIME+ "    INTEGER," +
                COL_HR+ "    INTEGER," +
                COL_LONGITUDE+ "    INTEGER," +
                COL_LATITUDE+ "    INTEGER," +
                COL_STS+ "    INTEGER," +
                COL_IS_UPLOAD_SUCCESS+ "    INTEGER)";

    }

    @Override
    public String getTableName() {

        return TAG;
    }

    @Override
    public String getTableKey() {
        return COL_STS;
    }

    @Override
    public String getTableKeyValue() {
        // The string form of sts, so 1500 becomes "1500"; this is the value for the column named
        // by getTableKey.
        return sts + "";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainDataBasesId(long mainDataBasesId) {
        this.mainDataBasesId = mainDataBasesId;
    }

    public void setNewStepNumber(int newStepNumber) {
        this.newStepNumber = newStepNumber;
    }

    public void setSportId(long sportId) {
        this.sportId = sportId;
    }

    public void setSportsId(long sportsId) {
        this.sportsId = sportsId;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    /**
     * Leaves sportId, sportsId and isUploadSuccess at 0, so a row built here is unlinked and
     * pending upload until the static updates change it. Note that sts sits between newStepNumber
     * and hr in the argument order.
     */
    public SportDetailDataTable(long mainDataBasesId, long intervalTime, int newStepNumber, long sts, int hr, double longitude, double latitude) {
        this.mainDataBasesId = mainDataBasesId;
        this.intervalTime = intervalTime;
        this.newStepNumber = newStepNumber;
        this.sts = sts;
        this.hr = hr;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
