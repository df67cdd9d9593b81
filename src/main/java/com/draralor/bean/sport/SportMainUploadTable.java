/*
 * Represents one sport session record kept in a local SQLite table named after the class, and
 * offers the static queries and updates around it. CommonDatabase, reached through its singleton,
 * gets the schema from getTableCreateSql, reads rows through mapRow and writes instances through
 * getContentValues, with the start time sts given as the record key. The pending finders pick rows
 * whose isUploadSuccess is 0, and the updateUploadSuccess methods set it to 1. Every finder
 * returns null instead of an empty list.
 */
package com.draralor.bean.sport;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the CSSQLiteDataBaseModel contract so CommonDatabase can turn rows into instances and
 * instances into rows; Serializable covers image too, although image has no column.
 */
public class SportMainUploadTable implements CSSQLiteDataBaseModel<SportMainUploadTable>, Serializable {

    /**
     * The simple class name doubles as the table name returned by getTableName and passed to both
     * update calls, so renaming the class points all of them at a different table.
     */
    private final static String TAG = SportMainUploadTable.class.getSimpleName();

    /**
     * Filled by mapRow from the AUTOINCREMENT primary key; getContentValues never writes it, so
     * SQLite assigns it on insert.
     */
    private long _id;
    private long pid;
    private int data_source;
    private String sn;
    private String imei;//手机唯一标识
    private int stepNumber;
    private int avghr;
    private int csysType;//运动类型
    private int sportsType;
    private long ts;
    private long sts;//开始运动时间
    private long ets;//运动结束时间
    private float calories;//卡路里
    private float distance;//距离
    private String sportsReport;
    /**
     * Read as 0 for pending rows by the pending finders and set to 1 by updateUploadSuccess.
     */
    private int isUploadSuccess;//上传服务器是否成功

    /**
     * Not part of the schema, mapRow or getContentValues, so it is lost on any round trip through
     * the database.
     */
    private String image;

    /**
     * Adds calories with default 0 to an existing table; SQLite rejects ADD for a column that
     * already exists, such as in a table built by getTableCreateSql, which already declares both
     * calories and distance.
     */
    public static String INSERT_CALORIES_SQL = "ALTER TABLE `SportMainUploadTable` ADD `calories` REAL default 0;";
    public static String INSERT_DISTANCE_SQL = "ALTER TABLE `SportMainUploadTable` ADD `distance` REAL  default 0;";


    /**
     * Selects every row with an empty selection and no arguments; callers must null-check because
     * no rows gives null.
     */
    public static List<SportMainUploadTable> findAllItem() {
        List<SportMainUploadTable> list = CommonDatabase.getInstance()
                .queryForList(new SportMainUploadTable(), "" , null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }
    /**
     * Returns at most 100 rows whose flag is still 0, newest start time first; the ORDER BY and
     * LIMIT travel inside the selection string.
     */
    public static List<SportMainUploadTable> findAllItemNoUpload() {
        List<SportMainUploadTable> list = CommonDatabase.getInstance()
                .queryForList(new SportMainUploadTable(), " isUploadSuccess=? order by sts desc limit  100" ,
                        new String[]{0 + ""});
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }
    /**
     * Same as findAllItemNoUpload but limited to one pid, with the 0 written inline and only pid
     * bound as an argument.
     */
    public static List<SportMainUploadTable> findAllItemNoUploadByPid(long mPid) {
        List<SportMainUploadTable> list = CommonDatabase.getInstance()
                .queryForList(new SportMainUploadTable(), " isUploadSuccess=0 and pid=? order by sts desc limit 100",
                        new String[]{mPid + ""});
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * Looks up by the table key sts, concatenated into the selection as a number; if several rows
     * share one sts only the first one returned is used.
     */
    public static SportMainUploadTable findItemBySts(long mSts) {
        List<SportMainUploadTable> list = CommonDatabase.getInstance()
                .queryForList(new SportMainUploadTable(), " sts = " + mSts, null);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }




    /**
     * Picks sessions lying wholly inside the local calendar day. At 15:30, aTs is 00:00:00.000
     * today and bTs is 00:00:00.000 tomorrow, so a session starting at 23:50 yesterday or ending
     * at 00:10 tomorrow is left out. Calendar times are epoch milliseconds, so only rows storing
     * sts and ets in milliseconds can match.
     */
    public static List<SportMainUploadTable> findToDayTimeSportTables() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0); //时
        cal.set(Calendar.MINUTE, 0);      //分
        cal.set(Calendar.SECOND, 0);      //秒
        cal.set(Calendar.MILLISECOND, 0);  //毫秒
        long aTs = cal.getTimeInMillis();

        // Calendar.add carries across month and year ends, so the last day of a year still yields
        // the next year's first midnight.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        long bTs = cal.getTimeInMillis();

        List<SportMainUploadTable> list = CommonDatabase.getInstance()
                .queryForList(new SportMainUploadTable(), " sts>=? and ets<?", new String[]{aTs + "", bTs + ""});
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    public static void insert(SportMainUploadTable model) {
        CommonDatabase.getInstance().insertOrUpdate(model);
    }
    public static void insertExistDontInsert(SportMainUploadTable model) {
        CommonDatabase.getInstance().insertExistDontInsert(model);
    }
    /**
     * ArrayList<SportMainUploadTable> is not assignable to ArrayList<CSSQLiteDataBaseModel>
     * because Java generics are invariant, so the items are copied into a list of the wider
     * element type.
     */
    public static void insertList(ArrayList<SportMainUploadTable> modelList) {
        ArrayList<CSSQLiteDataBaseModel> upLoadList=new ArrayList<>();
        upLoadList.addAll(modelList);
        CommonDatabase.getInstance().insertOrUpdateList(upLoadList);
    }
    /**
     * Marks only rows matching both the given start time and pid, with both values bound as
     * arguments.
     */
    public static void updateUploadSuccess(long mgetSts, long mgetPid) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        CommonDatabase.getInstance().update(TAG, values, "  sts = ? and pid =?  ", new String[]{mgetSts + "", mgetPid + ""});
    }
    /**
     * Builds one WHERE clause for the batch. Models (sts 100, pid 7) and (sts 200, pid 0) give " (
     * sts=100 or sts=200 )  and   ( pid=7 ) "; a pid of 0 adds no term, and if every pid is 0 only
     * the sts group is used. The two groups are combined independently, so any listed sts together
     * with any listed non-zero pid matches.
     */
    public static void updateUploadSuccess(ArrayList<SportMainUploadTable> models) {
        // Without this early return an empty batch would leave the clause as " ) " alone.
        if (models == null || models.size() <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", 1);
        StringBuilder sports = new StringBuilder();
        StringBuilder pids = new StringBuilder();
        for (SportMainUploadTable model : models) {
            // The builder is empty only on the first pass, which opens the parenthesis; later
            // passes add or terms.
            if (TextUtils.isEmpty(sports.toString())) {
                sports.append(" ( sts=" + model.getSts());
            } else {
                sports.append(" or sts=" + model.getSts());
            }
            if(0L!=model.getPid()){
                if (TextUtils.isEmpty(pids.toString())) {
                    pids.append(" ( pid=" + model.getPid());
                }else{
                    pids.append(" or pid=" + model.getPid());
                }
            }
        }
        // Closed unconditionally because the guard above ensures at least one sts term.
        sports.append( " ) " );
        // The pid group is closed only if some non-zero pid opened it.
        if (pids.length() > 0) {
            pids.append( " ) " );
        }

        CommonDatabase.getInstance().update(TAG, values, sports.toString()+(pids.length() > 0 ? " and  " + pids.toString() : "")+"   ", null);
    }
    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    //    数据库数据
    @Override
    public SportMainUploadTable mapRow(Cursor cursor) {
        // Reads each schema column by name, including _id, and leaves image unset.
        SportMainUploadTable model = new SportMainUploadTable();
        model.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        model.setData_source(cursor.getInt(cursor.getColumnIndex("data_source")));
        model.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        model.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        model.setStepNumber(cursor.getInt(cursor.getColumnIndex("stepNumber")));
        model.setAvghr(cursor.getInt(cursor.getColumnIndex("avghr")));
        model.setCsysType(cursor.getInt(cursor.getColumnIndex("csysType")));
        model.setSportsType(cursor.getInt(cursor.getColumnIndex("sportsType")));
        model.setTs(cursor.getLong(cursor.getColumnIndex("ts")));
        model.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        model.setEts(cursor.getLong(cursor.getColumnIndex("ets")));
        model.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
        model.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
        model.setSportsReport(cursor.getString(cursor.getColumnIndex("sportsReport")));
        model.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        model.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        return model;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes every column except _id, which the AUTOINCREMENT key fills, and image, which has
        // no column.
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("data_source", data_source);
        values.put("sn", sn);
        values.put("imei", imei);//手机唯一标识
        values.put("stepNumber", stepNumber);
        values.put("avghr", avghr);
        values.put("csysType", csysType);
        values.put("sportsType", sportsType);
        values.put("ts", ts);
        values.put("sts", sts);
        values.put("ets", ets);
        values.put("sportsReport", sportsReport);
        values.put("calories", calories);
        values.put("distance", distance);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }


    @Override
    public String getTableName() {
        return TAG;
    }

    /**
     * The start time sts serves as the record key handed to CommonDatabase, with getTableKeyValue
     * giving its decimal text.
     */
    @Override
    public String getTableKey() {
        return "sts";
    }

    @Override
    public String getTableKeyValue() {
        return "" + this.sts;
    }

    @Override
    public String getTableCreateSql() {

        // _id is the only primary key; sts carries no UNIQUE constraint in this schema.
        String sql =
                "CREATE TABLE IF NOT EXISTS  " + getTableName() + "" +
                        " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "pid    INTEGER," +
                        "data_source    INTEGER," +
                        "sn    TEXT," +
                        "imei    TEXT," +
                        "stepNumber    INTEGER," +
                        "avghr    INTEGER," +
                        "csysType    INTEGER," +
                        "sportsType    INTEGER," +
                        "ts    INTEGER," +
                        "sts    INTEGER," +
                        "ets    INTEGER," +
                        "calories    REAL," +
                        "distance    REAL," +
                        "sportsReport    TEXT," +
                        "isUploadSuccess    INTEGER)";
        return sql;
    }

    @Override
    public String getTableIndexSql() {
        // No index statement is supplied for this table.
        return null;
    }

    public String getImei() {
        return imei;
    }

    public long getSts() {
        return sts;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getData_source() {
        return data_source;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public int getAvghr() {
        return avghr;
    }

    public void setAvghr(int avghr) {
        this.avghr = avghr;
    }

    public int getCsysType() {
        return csysType;
    }

    public void setCsysType(int csysType) {
        this.csysType = csysType;
    }

    public int getSportsType() {
        return sportsType;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }


    public long getEts() {
        return ets;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public String getSportsReport() {
        return sportsReport;
    }

    public void setSportsReport(String sportsReport) {
        this.sportsReport = sportsReport;
    }


    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
