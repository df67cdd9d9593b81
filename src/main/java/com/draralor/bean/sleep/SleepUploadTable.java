/*
 * Stores sleep records on a local table and tracks whether each one has been uploaded. Static
 * helpers query pending rows (isUploadSuccess=0), insert or update them through CommonDatabase,
 * and flip isUploadSuccess to 1 by sts, ets or pid once uploads finish. The instance methods give
 * CommonDatabase what it needs to persist and read the class: column values, create SQL, key
 * column and row mapping. tableToResponse turns stored rows into ZFSleepDataResponse objects and
 * parses the sleepDetails JSON into ZFBatchDataResponse items on the way.
 */
package com.draralor.bean.sleep;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.draralor.utils.CSJSONParseUtil;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per sleep record; isUploadSuccess is 0 while pending and set to 1 by the update helpers
 * below.
 */
public class SleepUploadTable implements CSSQLiteDataBaseModel<SleepUploadTable>, Serializable {
    /**
     * getSimpleName gives "SleepUploadTable", which is used both as the table name and as the
     * target of every update call.
     */
    private static final String TAG = SleepUploadTable.class.getSimpleName();
    private long pid;
    private int data_source;
    private String sn; // 设备SN
    private String imei;
    private long ts;
    private long srts;
    private long qrts;
    private long ydts;

    /**
     * An empty selection string with no arguments selects every row; an empty result gives null
     * rather than an empty list, so callers must null-check.
     */
    public static List<SleepUploadTable> findAllItem() {
        List<SleepUploadTable> isZoningTables = CommonDatabase.getInstance().queryForList(new SleepUploadTable(),
                "",
                null);
        if (isZoningTables.isEmpty()) {
            return null;
        }
        return isZoningTables;
    }

    private int soberNumber; //睡眠后清醒次数
    private long sts; // 睡眠开始时间 时间戳
    private long ets;//睡眠结束时间
    private long sleepDate;
    private String sleepDetails; //睡眠数据 json
    private int isUploadSuccess; // 0 无成功

    /**
     * Gives at most 100 pending rows, newest ets first, or null when none are pending.
     */
    public static List<SleepUploadTable> findAllItemNoUpload() {
        List<SleepUploadTable> isZoningTables = CommonDatabase.getInstance().queryForList(new SleepUploadTable(),
                " isUploadSuccess=0 order by ets desc limit  100",
                null);
        if (isZoningTables.isEmpty()) {
            return null;
        }
        return isZoningTables;
    }

    /**
     * Same as findAllItemNoUpload but for one pid only; pid is passed as a bound string argument.
     */
    public static List<SleepUploadTable> findAllItemNoUploadByPid( long pid) {
        List<SleepUploadTable> isZoningTables = CommonDatabase.getInstance().queryForList(new SleepUploadTable(),
                " isUploadSuccess=0 and pid=? order by ets desc limit 100",
                new String[]{pid+""});
        if (isZoningTables.isEmpty()) {
            return null;
        }
        return isZoningTables;
    }

    /**
     * Looks up a pending row by pid and sts; when several match, the first row of the
     * sts-descending order is returned, and null when none match.
     */
    public static SleepUploadTable findItemByPidAndSts(long pid, long sts) {
        List<SleepUploadTable> isZoningTables = CommonDatabase.getInstance().queryForList(new SleepUploadTable(),
                " isUploadSuccess=0 and pid=? and sts=? order by sts desc  ",
                new String[]{pid+"",sts+""});
        if ( isZoningTables.isEmpty()) {
            return null;
        }
        return isZoningTables.get(0);
    }
    public static void insert(SleepUploadTable sampleTable) {
        CommonDatabase.getInstance().insertExistDontInsert(sampleTable);
    }
    /**
     * The rows are copied into a list typed by the model interface because that is the list type
     * insertExistDontUpdateList takes.
     */
    public static void insertList(ArrayList<SleepUploadTable> sampleTable) {
        ArrayList<CSSQLiteDataBaseModel> list = new ArrayList<>();
        list.addAll(sampleTable);
        CommonDatabase.getInstance().insertExistDontUpdateList(list);
    }

    public static void insertOrUpdate(SleepUploadTable sampleTable) {
        CommonDatabase.getInstance().insertOrUpdate(sampleTable);
    }

    /**
     * A null or empty input gives an empty list, never null; each row becomes one response with
     * every scalar field copied across.
     */
    public static ArrayList<ZFSleepDataResponse> tableToResponse(ArrayList<SleepUploadTable> temperatureTables) {
        ArrayList<ZFSleepDataResponse> temperatureResponses = new ArrayList<>();
        if (null != temperatureTables && temperatureTables.size() > 0) {
            for (SleepUploadTable table : temperatureTables) {
                ZFSleepDataResponse response = new ZFSleepDataResponse();
                response.setPid(table.getPid());
                response.setData_source(table.getData_source());
                response.setSn(table.getSn());
                response.setImei(table.getImei());
                response.setSrts(table.getSrts());
                response.setQrts(table.getQrts());
                response.setYdts(table.getYdts());
                response.setSoberNumber(table.getSoberNumber());
                response.setTs(table.getTs());
                response.setSts(table.getSts());
                response.setEts(table.getEts());
                response.setSleepDate(table.getSleepDate());
                // If sleepDetails fails to parse, the stack trace is printed and the response is
                // still added, just without its details.
                try {
                    response.setSleepDetails(CSJSONParseUtil.fromJsonArray(table.getSleepDetails(), ZFBatchDataResponse.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                temperatureResponses.add(response);
            }
        }
        return temperatureResponses;
    }

    /**
     * Builds a where clause that marks rows uploaded by sts, optionally narrowed by pid; e.g.
     * beans (sts=100, pid=7) and (sts=200, pid=0) give " ( sts=100 or sts=200 )  and   ( pid=7 )
     * ".
     */
    public static void updateListUploadSuccess(ArrayList<SleepUploadBean > sampleTables) {
        if (null != sampleTables && sampleTables.size() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isUploadSuccess", 1);
            StringBuilder idStringBuilder = new StringBuilder();
            StringBuilder pidBuilder = new StringBuilder();
            for (SleepUploadBean table : sampleTables) {
                if (TextUtils.isEmpty(idStringBuilder.toString())) {
                    idStringBuilder.append(" ( sts=" + table.getSts());
                } else {
                    idStringBuilder.append(" or sts=" + table.getSts());
                }

                // A pid of 0 is left out of the pid filter, so if every pid is 0 the update
                // matches on sts alone, across all pids.
                if (0 != table.getPid()) {
                    if (TextUtils.isEmpty(pidBuilder.toString())) {
                        pidBuilder.append(" ( pid=" + table.getPid());
                    } else {
                        pidBuilder.append(" or pid=" + table.getPid());
                    }
                }
            }
            idStringBuilder.append(" ) ");
            String whereClause = idStringBuilder.toString();
            // only filter by pid when at least one non-zero pid was collected
            if (pidBuilder.length() > 0) {
                pidBuilder.append(" ) ");
                whereClause = whereClause + " and " + " " + pidBuilder.toString() + "   ";
            }
            CommonDatabase.getInstance().update(TAG, contentValues, whereClause, null);
        }
    }

    /**
     * Overwrites every column of the rows whose sts and pid match the table, and sets
     * isUploadSuccess back to 0 so the record is uploaded again.
     */
    public static void updateNewSleep(SleepUploadTable table) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid",table.getPid());
        contentValues.put("data_source",table.getData_source());
        contentValues.put("sn",table.getSn() );
        contentValues.put("imei", table.getImei() );
        contentValues.put("ts",table.getTs() );
        contentValues.put("srts",table.getSrts() );
        contentValues.put("qrts", table.getQrts() );
        contentValues.put("ydts",table.getYdts() );
        contentValues.put("soberNumber", table.getSoberNumber() );
        contentValues.put("sts", table.getSts() );
        contentValues.put("ets",table.getEts() );
        contentValues.put("sleepDate", table.getSleepDate() );
        contentValues.put("sleepDetails", table.getSleepDetails() );
        contentValues.put("isUploadSuccess", 0);

        CommonDatabase.getInstance().update(TAG, contentValues, "  sts = ? and pid =?  "
                , new String[]{table.getSts() + "", table.getPid()+""});
    }
    /**
     * Marks the rows with this exact ets and pid as uploaded.
     */
    public static void updateUploadSuccess(long ets,long pid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isUploadSuccess", 1);
        CommonDatabase.getInstance().update(TAG, contentValues, "  ets = ? and pid =?  "
                , new String[]{ets + "", pid+""});
    }
    /**
     * Same clause building as updateListUploadSuccess, but it matches on ets instead of sts; e.g.
     * rows with ets 500 and 600 and pid 3 give " ( ets=500 or ets=600 )  and   ( pid=3 ) ".
     */
    public static void updateUploadSuccess(ArrayList<SleepUploadTable> sampleTables) {
        if (null != sampleTables && sampleTables.size() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isUploadSuccess", 1);
            StringBuilder idStringBuilder = new StringBuilder();
            StringBuilder pidBuilder = new StringBuilder();
            for (SleepUploadTable table : sampleTables) {
                if (TextUtils.isEmpty(idStringBuilder.toString())) {
                    idStringBuilder.append(" ( ets=" + table.getEts());
                } else {
                    idStringBuilder.append(" or ets=" + table.getEts());
                }

                if (0 != table.getPid()) {
                    if (TextUtils.isEmpty(pidBuilder.toString())) {
                        pidBuilder.append(" ( pid=" + table.getPid());
                    } else {
                        pidBuilder.append(" or pid=" + table.getPid());
                    }
                }
            }
            idStringBuilder.append(" ) ");
            String whereClause = idStringBuilder.toString();
            // only filter by pid when at least one non-zero pid was collected
            if (pidBuilder.length() > 0) {
                pidBuilder.append(" ) ");
                whereClause = whereClause + " and " + " " + pidBuilder.toString() + "   ";
            }
            CommonDatabase.getInstance().update(TAG, contentValues, whereClause, null);
        }
    }
    /**
     * Column names here must match getTableCreateSql and mapRow; _id is left out so that the
     * database assigns it.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid", pid);
        contentValues.put("data_source", data_source);
        contentValues.put("sn", sn);
        contentValues.put("imei", imei);
        contentValues.put("ts", ts);
        contentValues.put("srts", srts);
        contentValues.put("qrts", qrts);
        contentValues.put("ydts", ydts);
        contentValues.put("soberNumber", soberNumber);
        contentValues.put("sts", sts);
        contentValues.put("ets", ets);
        contentValues.put("sleepDate", sleepDate);
        contentValues.put("sleepDetails", sleepDetails);
        contentValues.put("isUploadSuccess", isUploadSuccess);

        return contentValues;
    }

    public int getData_source() {
        return data_source;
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

    public long getPid() {
        return pid;
    }

    public long getQrts() {
        return qrts;
    }

    public long getSleepDate() {
        return sleepDate;
    }

    public String getSleepDetails() {
        return sleepDetails;
    }

    public String getSn() {
        return sn;
    }

    public int getSoberNumber() {
        return soberNumber;
    }

    public long getSrts() {
        return srts;
    }

    @Override
    public String getTableCreateSql() {
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " ("
                + " _id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pid    INTEGER,"
                + "data_source    INTEGER,"
                + "sn    TEXT,"
                + "imei    TEXT,"
                + "ts    INTEGER,"
                + "srts    INTEGER,"
                + "qrts    INTEGER,"
                + "ydts    INTEGER,"
                + "soberNumber    INTEGER,"
                + "sts    INTEGER,"
                + "ets    INTEGER,"
                + "sleepDate    INTEGER,"
                + "sleepDetails    TEXT,"
                + "isUploadSuccess    INTEGER"
                + ")";
    }

    public long getSts() {
        return sts;
    }

    @Override
    public String getTableKey() {
        return "ets";
    }
    @Override
    public String getTableKeyValue() {
        // The value is the decimal text of ets, e.g. ets 1500 gives "1500".
        return ets+"";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    public long getTs() {
        return ts;
    }

    public long getYdts() {
        return ydts;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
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

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setQrts(long qrts) {
        this.qrts = qrts;
    }

    public void setSleepDate(long sleepDate) {
        this.sleepDate = sleepDate;
    }

    public void setSleepDetails(String sleepDetails) {
        this.sleepDetails = sleepDetails;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSoberNumber(int soberNumber) {
        this.soberNumber = soberNumber;
    }

    public void setSrts(long srts) {
        this.srts = srts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setYdts(long ydts) {
        this.ydts = ydts;
    }

    @Override
    public SleepUploadTable mapRow(Cursor data) {
        SleepUploadTable mSampleTable = new SleepUploadTable();
        mSampleTable.setPid(data.getLong(data.getColumnIndex("pid")));
        mSampleTable.setData_source(data.getInt(data.getColumnIndex("data_source")));
        mSampleTable.setSn(data.getString(data.getColumnIndex("sn")));
        mSampleTable.setImei(data.getString(data.getColumnIndex("imei")));
        mSampleTable.setTs(data.getLong(data.getColumnIndex("ts")));
        mSampleTable.setSrts(data.getLong(data.getColumnIndex("srts")));
        mSampleTable.setQrts(data.getLong(data.getColumnIndex("qrts")));
        mSampleTable.setYdts(data.getLong(data.getColumnIndex("ydts")));
        mSampleTable.setSoberNumber(data.getInt(data.getColumnIndex("soberNumber")));
        mSampleTable.setSts(data.getLong(data.getColumnIndex("sts")));
        mSampleTable.setEts(data.getLong(data.getColumnIndex("ets")));
        mSampleTable.setSleepDate(data.getLong(data.getColumnIndex("sleepDate")));
        mSampleTable.setSleepDetails(data.getString(data.getColumnIndex("sleepDetails")));
        mSampleTable.setIsUploadSuccess(data.getInt(data.getColumnIndex("isUploadSuccess")));
        return mSampleTable;
    }
}
