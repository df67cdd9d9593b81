/*
 * Maps one row of a local SQLite table, named after the class, that records a file waiting to be
 * uploaded. Static helpers read and change those rows through the shared CommonDatabase instance.
 * Writes go through getContentValues and reads come back through mapRow. getTableKey names sts as
 * the identifying column, and every static delete and update filters on it. The upload flag is
 * stored as 0 or 1, and the not-uploaded queries select rows where it is 0, while uploadState is
 * held only in memory and has no column.
 */
package com.draralor.bean.file;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class UploadFileBean implements Serializable, CSSQLiteDataBaseModel<UploadFileBean> {
    private static final String TAG = UploadFileBean.class.getSimpleName();
    /**
     * Values for fileType; getNotUploadAllTableToList(int) filters on whichever code is passed.
     */
    public static final int FILE_TYPE_CALIBRATE = 0x01;
    public static final int FILE_TYPE_MEASURE = 0x02;

    /**
     * 上传状态 无上传事件
     */
    public static final int UPLOAD_STATE_NONE = 0;
    /**
     * 上传状态 上传失败
     */
    public static final int UPLOAD_STATE_ERROR = 1;
    /**
     * 上传状态 上传成功
     */
    public static final int UPLOAD_STATE_SUCCESS = 2;
    /**
     * 上传状态 上传中
     */
    public static final int UPLOAD_STATE_ING = 3;
    /**
     * 上传状态 未上传
     */
    public static final int UPLOAD_STATE_NOT = 4;
    /**
     * 项目user key
     */
    private String appkey;
    /**
     * 项目设备sn
     */
    private String sn;
    /**
     * 数据来源 数据来源 0未知1血压枕头2凝神3热敏
     */
    private int data_source;
    /**
     * 1.PSG 2.续航 3.动态
     */
    private int atype;
    /**
     * 分类id
     */
    private long fid;
    /**
     * 文件类型
     */
    private int fileType;
    /**
     * 用户名
     */
    private String loginname;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 日期tag，用以上传之后成功或者失败等操作， 是否成功，否，以及是否续19传等
     */
    private String bptag;
    /**
     * 是否上传成功
     */
    private boolean isUploadSuccess;
    /**
     * 排序标识
     */
    private long sts;
    /**
     * 上传状态
     */
    private int uploadState = UPLOAD_STATE_NONE;
    /**
     * Stored and read back with the row, but no query here filters on it.
     */
    private long pid;

    /**
     * Each statement adds one column with a default, so rows already in the table read back as ''
     * for the text columns and 0 for the integer ones. The create statement already lists these
     * columns, so they matter only for a table created without them.
     */
    public static String INSERT_APPKEY_SQL = "ALTER TABLE `UploadFileBean` ADD `appkey` TEXT default '';";
    public static String INSERT_SN_SQL = "ALTER TABLE `UploadFileBean` ADD `sn` TEXT default '';";
    public static String INSERT_DATA_SOURCE_SQL = "ALTER TABLE `UploadFileBean` ADD `data_source` INTEGER default 0;";
    public static String INSERT_ATYPE_SQL = "ALTER TABLE `UploadFileBean` ADD `atype` INTEGER default 0;";
    public static String INSERT_FILE_ID_SQL = "ALTER TABLE `UploadFileBean` ADD `fid` INTEGER default 0;";

    /**
     * Deletes every row whose sts equals the given bean's sts. The temporary instance is built
     * only to obtain the table name, and a null argument throws NullPointerException.
     */
    public static void deleteTable(UploadFileBean uploadFileBean) {
        CommonDatabase.getInstance().deleteByCondition(
                new UploadFileBean().getTableName(), "  sts = ?  ", new String[]{"" + uploadFileBean.getSts()});
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must check for
     * null before iterating; the same holds for each list query below.
     */
    public static List<UploadFileBean> getAllTableToList() {
        List<UploadFileBean> uploadFileBeans = CommonDatabase.getInstance().
                queryForList(new UploadFileBean(), "", null);
        if (uploadFileBeans.isEmpty()) {
            return null;
        } else {
            return uploadFileBeans;
        }
    }

    /**
     * Matches loginname exactly through a bound argument.
     */
    public static List<UploadFileBean> getAllTableToListByLoginName(String loginName) {
        List<UploadFileBean> uploadFileBeans = CommonDatabase.getInstance().
                queryForList(new UploadFileBean(), "  loginname = ?  ", new String[]{loginName});
        if (uploadFileBeans.isEmpty()) {
            return null;
        } else {
            return uploadFileBeans;
        }
    }

    /**
     * Selects rows whose flag is 0, which is how getContentValues stores false. A row marked
     * uploaded by updateTableIndex(sts, 1) stops appearing here.
     */
    public static List<UploadFileBean> getNotUploadAllTableToList() {
        List<UploadFileBean> uploadFileBeans = CommonDatabase.getInstance().
                queryForList(new UploadFileBean(), "  isUploadSuccess = ?  ", new String[]{"0"});
        if (uploadFileBeans.isEmpty()) {
            return null;
        } else {
            return uploadFileBeans;
        }
    }

    /**
     * Combines the not-uploaded filter with a fileType match; for example FILE_TYPE_MEASURE
     * selects unsent rows stored with 2.
     */
    public static List<UploadFileBean> getNotUploadAllTableToList(int fileType) {
        List<UploadFileBean> uploadFileBeans = CommonDatabase.getInstance().
                queryForList(new UploadFileBean(),
                        "  isUploadSuccess = ?  and fileType = ?  ",
                        new String[]{"0", "" + fileType});
        if (uploadFileBeans.isEmpty()) {
            return null;
        } else {
            return uploadFileBeans;
        }
    }

    /**
     * The limit is appended to the selection text rather than bound, so with count 5 the selection
     * becomes isUploadSuccess = ? limit 5. This caps rows only when the selection is the last
     * clause of the statement queryForList builds.
     */
    public static List<UploadFileBean> getNotUploadAllTableToListLimit(int count) {
        List<UploadFileBean> uploadFileBeans = CommonDatabase.getInstance().
                queryForList(new UploadFileBean(), "  isUploadSuccess = ?  limit " + count + "  ", new String[]{"0"});
        if (uploadFileBeans.isEmpty()) {
            return null;
        } else {
            return uploadFileBeans;
        }
    }

    /**
     * Passes the bean to insertOrUpdate. The row values it can write are those from
     * getContentValues, and the key this class declares is sts.
     */
    public static void insert(UploadFileBean uploadFileBean) {
        CommonDatabase.getInstance().
                insertOrUpdate(uploadFileBean);

    }

    /**
     * Leaves data_source, atype and fid at 0. sn stays null and is written as NULL, unlike the ''
     * default the sn column gives rows added by ALTER.
     */
    public UploadFileBean(String appkey, int fileType, String loginname, String filePath, String fileName,
                          String bptag, boolean isUploadSuccess, long sts, long pid) {
        this.appkey = appkey;
        this.fileType = fileType;
        this.loginname = loginname;
        this.filePath = filePath;
        this.fileName = fileName;
        this.bptag = bptag;
        this.isUploadSuccess = isUploadSuccess;
        this.sts = sts;
        this.pid = pid;
    }

    /**
     * Sets every persisted field except fid, which stays 0 until setFid or updateFileId.
     * uploadState stays UPLOAD_STATE_NONE in both constructors.
     */
    public UploadFileBean(String appkey, String sn, int data_source, int atype, int fileType, String loginname,
                          String filePath, String fileName, String bptag, boolean isUploadSuccess, long sts, long pid) {
        this.appkey = appkey;
        this.sn = sn;
        this.data_source = data_source;
        this.atype = atype;
        this.fileType = fileType;
        this.loginname = loginname;
        this.filePath = filePath;
        this.fileName = fileName;
        this.bptag = bptag;
        this.isUploadSuccess = isUploadSuccess;
        this.sts = sts;
        this.pid = pid;
    }

    /**
     * Used by the static helpers to reach getTableName and as the object passed to queryForList.
     */
    public UploadFileBean() {

    }

    public String getAppkey() {
        return appkey;
    }

    public int getAtype() {
        return atype;
    }

    public String getBptag() {
        return bptag;
    }

    /**
     * Every column except the autoincrement _id is written. uploadState is not, so it is lost
     * after a round trip through the table.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("appkey", appkey);
        values.put("sn", sn);
        values.put("data_source", data_source);
        values.put("atype", atype);
        values.put("fid", fid);
        values.put("fileType", fileType);
        values.put("loginname", loginname);
        values.put("filePath", filePath);
        values.put("fileName", fileName);
        values.put("bptag", bptag);
        // Booleans are stored as 1 for true and 0 for false, matching the == 1 check in mapRow and
        // the "0" argument of the not-uploaded queries.
        values.put("isUploadSuccess", isUploadSuccess == false ? 0 : 1);
        values.put("sts", sts);
        values.put("pid", pid);
        return values;
    }

    public int getData_source() {
        return data_source;
    }

    public long getFid() {
        return fid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLoginname() {
        return loginname;
    }

    public long getPid() {
        return pid;
    }

    public String getSn() {
        return sn;
    }

    public long getSts() {
        return sts;
    }

    /**
     * IF NOT EXISTS leaves an existing table as it is, so columns missing from it are added only
     * by the ALTER statements above.
     */
    @Override
    public String getTableCreateSql() {
        String sql = "CREATE TABLE IF NOT EXISTS  ";
        sql += getTableName();
        sql += " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,  ";
        sql += " appkey TEXT,  ";
        sql += " sn TEXT,  ";
        sql += " data_source INTEGER,  ";
        sql += " atype INTEGER,  ";
        sql += " fid INTEGER,  ";
        sql += " fileType INTEGER,  ";
        sql += " loginname TEXT,  ";
        sql += " filePath TEXT,  ";
        sql += " fileName TEXT,  ";
        sql += " bptag TEXT,  ";
        sql += " isUploadSuccess INTEGER,  ";
        sql += " pid INTEGER,  ";
        sql += " sts INTEGER)";
        return sql;
    }

    /**
     * sts is the row identity used by the static delete and update helpers. getTableKeyValue gives
     * its decimal text, for example 42 becomes "42".
     */
    @Override
    public String getTableKey() {
        return "sts";
    }

    /**
     * Returns null to declare no extra index.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public String getTableKeyValue() {
        return sts + "";
    }

    /**
     * The table name is the simple class name, the same TAG that updateFileId and updateTableIndex
     * pass directly.
     */
    @Override
    public String getTableName() {
        return TAG;
    }

    public int getUploadState() {
        return uploadState;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        isUploadSuccess = uploadSuccess;
    }

    /**
     * Changes fid on every row with the given sts and leaves all other columns untouched.
     */
    public static void updateFileId(long sts, long file_id) {
        ContentValues values = new ContentValues();
        values.put("fid", file_id);
        CommonDatabase.getInstance().update(TAG, values, " sts =  ?  ", new String[]{"" + sts});
    }

    /**
     * Writes b as the flag. 1 reads back as true and removes the row from the not-uploaded
     * queries, and 0 returns it to them. Any other value reads back as false through mapRow, yet
     * matches none of the not-uploaded queries.
     */
    public static void updateTableIndex(long sts, int b) {
        ContentValues values = new ContentValues();
        values.put("isUploadSuccess", b);
        CommonDatabase.getInstance().update(TAG, values, " sts =  ?  ", new String[]{"" + sts});
    }

    /**
     * Unlike getContentValues, includes uploadState.
     */
    @Override
    public String toString() {
        return "UploadFileBean{" +
                "appkey='" + appkey + '\'' +
                ", sn='" + sn + '\'' +
                ", data_source=" + data_source +
                ", atype=" + atype +
                ", fid=" + fid +
                ", fileType=" + fileType +
                ", loginname='" + loginname + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", bptag='" + bptag + '\'' +
                ", isUploadSuccess=" + isUploadSuccess +
                ", sts=" + sts +
                ", uploadState=" + uploadState +
                ", pid=" + pid +
                '}';
    }

    /**
     * Builds a fresh bean from the cursor's current row, looking up each column by name.
     * uploadState is not read and stays UPLOAD_STATE_NONE.
     */
    @Override
    public UploadFileBean mapRow(Cursor cursor) {
        UploadFileBean uploadFileBean = new UploadFileBean();
        uploadFileBean.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
        uploadFileBean.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        uploadFileBean.setData_source(cursor.getInt(cursor.getColumnIndex("data_source")));
        uploadFileBean.setAtype(cursor.getInt(cursor.getColumnIndex("atype")));
        uploadFileBean.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
        uploadFileBean.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
        uploadFileBean.setLoginname(cursor.getString(cursor.getColumnIndex("loginname")));
        uploadFileBean.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        uploadFileBean.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        uploadFileBean.setBptag(cursor.getString(cursor.getColumnIndex("bptag")));
        uploadFileBean.setUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")) == 1);
        uploadFileBean.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        uploadFileBean.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        return uploadFileBean;
    }
}
