/*
 * Stores body-temperature readings in a local SQLite table through the CommonDatabase singleton
 * and tracks which of them have been uploaded. The class is both row type and mapper:
 * getTableCreateSql defines the columns, getContentValues turns an instance into column values for
 * insertOrUpdate, mapRow rebuilds one from a cursor, and the static queries hand queryForList a
 * blank instance as the model. New instances carry isUploadSuccess 0; the no-upload queries fetch
 * at most 100 such rows newest first, and updateUploadSuccess sets the flag to 1 for rows matched
 * on sts and pid. The ALTER TABLE constants add the imei, sn and appkey columns to an existing
 * table.
 */
package com.draralor.bean.measure;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BodyTempUploadTable implements CSSQLiteDataBaseModel<BodyTempUploadTable>, Serializable {
    /**
     * Also serves as the table name: getTableName and both update methods use the simple class
     * name, so renaming the class points them at a different table.
     */
    private static final String TAG = BodyTempUploadTable.class.getSimpleName();
    /* 体温类型 1 2*/
    public static final int BODY_TEMP_TYPE_FOREHEAD_TEMPERATURE = 1;// 额温
    public static final int BODY_TEMP_TYPE_BODY_SURFACE_TEMPERATURE = 2;// 体表温度
    String appkey;
    String imei;
    /**
     * Primitive, so it is 0 until set; the no-upload queries select rows where it is 0 and
     * updateUploadSuccess writes 1.
     */
    int isUploadSuccess;
    String sn;
    /*用户userId */
    long pid;
    long did;
    /*开始时间戳*/
    long sts;
    /*结束时间戳*/
    long ets;
    /* 体温 */
    int bodytemp;
    /* 体温类型 1 2*/
    int temptype;
    long mid;


    /**
     * Each statement adds one TEXT column with '' as default to a table that lacks it; SQLite
     * rejects ADD for a column that already exists, so each must run once per database.
     */
    public static final String INSERT_BODY_TEMP_IMEI_SQL = "ALTER TABLE `BodyTempUploadTable` ADD `imei` TEXT  default '';";
    public static final String INSERT_BODY_TEMP_SN_SQL = "ALTER TABLE `BodyTempUploadTable` ADD `sn` TEXT  default '';";
    public static final String INSERT_BODY_TEMP_APPKEY_SQL = "ALTER TABLE `BodyTempUploadTable` ADD `appkey` TEXT  default '';";

    public BodyTempUploadTable() {
    }

    /**
     * Leaves appkey, sn and imei null and isUploadSuccess 0, so getContentValues then puts null
     * for those text keys rather than leaving them out.
     */
    public BodyTempUploadTable(long pid, long did, long sts, long ets, int bodytemp, int temptype, long mid) {
        this.pid = pid;
        this.did = did;
        this.sts = sts;
        this.ets = ets;
        this.bodytemp = bodytemp;
        this.temptype = temptype;
        this.mid = mid;
    }

    /**
     * Returns null instead of an empty list when no row is found, so callers must check for null
     * before iterating.
     */
    public static List<BodyTempUploadTable> findAllItem() {
        List<BodyTempUploadTable> list = CommonDatabase.getInstance().queryForList(new BodyTempUploadTable(), "", null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * Pending rows only, newest sts first, capped at 100: with 250 pending rows the first call
     * returns the latest 100, and older ones come back only after those are marked uploaded.
     */
    public static List<BodyTempUploadTable> findAllItemNoUpload() {
        List<BodyTempUploadTable> list = CommonDatabase.getInstance().queryForList(new BodyTempUploadTable()
                , " isUploadSuccess=0 order by sts desc limit 100", null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * Same filter narrowed to one user, with pid bound as text through the placeholder; also
     * returns null when nothing is pending.
     */
    public static List<BodyTempUploadTable> findAllItemNoUploadByPid(long pid) {
        List<BodyTempUploadTable> list = CommonDatabase.getInstance().queryForList(new BodyTempUploadTable()
                , " isUploadSuccess=0  and pid=? order by sts desc limit 100", new String[]{"" + pid});
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }


    public static void insert(BodyTempUploadTable item) {
        CommonDatabase.getInstance().insertOrUpdate(item);
    }

    /**
     * Copies into a list of the interface type because an ArrayList<BodyTempUploadTable> is not an
     * ArrayList<CSSQLiteDataBaseModel> under Java generics.
     */
    public static void insertList(ArrayList<BodyTempUploadTable> list) {
        ArrayList<CSSQLiteDataBaseModel> baseModelsList = new ArrayList<>();
        baseModelsList.addAll(list);
        CommonDatabase.getInstance().insertOrUpdateList(baseModelsList);
    }

    public static void updateUploadSuccess(long sts, long pid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isUploadSuccess", 1);

        CommonDatabase.getInstance().update(TAG, contentValues,
                "  sts = ? and pid =?  ", new String[]{"" + sts, "" + pid});
    }

    /**
     * Builds one WHERE clause for the whole batch and does nothing for a null or empty list. The
     * sts and pid lists are joined separately, so a row matches when its sts equals any listed sts
     * and its pid equals any listed nonzero pid. Example: items (sts 10, pid 5), (20, 0), (30, 5)
     * give ' ( sts=10 or sts=20 or sts=30 )  and   ( pid=5 or pid=5 ) '.
     */
    public static void updateUploadSuccess(ArrayList<BodyTempUploadTable> uploadTables) {

        if (uploadTables != null && uploadTables.size() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isUploadSuccess", 1);
            StringBuilder stsBuffer = new StringBuilder();
            StringBuilder pidBuffer = new StringBuilder();

            for (BodyTempUploadTable uploadTable : uploadTables) {
                // The buffer is empty only for the first item, which opens the parenthesis; each
                // later item adds an or term.
                if (TextUtils.isEmpty(stsBuffer.toString())) {
                    stsBuffer.append(" ( sts=" + uploadTable.getSts());
                } else {
                    stsBuffer.append(" or sts=" + uploadTable.getSts());
                }
                // A zero pid still adds its sts above but is left out of the pid list; if every
                // pid is zero the clause filters on sts alone.
                if (0 == uploadTable.getPid()) {
                    continue;
                }
                if (TextUtils.isEmpty(pidBuffer.toString())) {
                    pidBuffer.append(" ( pid=" + uploadTable.getPid());
                } else {
                    pidBuffer.append(" or pid=" + uploadTable.getPid());
                }

            }
            stsBuffer.append(" ) ");
            // The and-part is added only when some nonzero pid was seen, so an all-zero batch
            // still yields valid SQL.
            if (pidBuffer.length() > 0) {
                pidBuffer.insert(0, " and  ");
                pidBuffer.append(" ) ");
            }

            CommonDatabase.getInstance().update(TAG, contentValues,
                    stsBuffer.toString() + pidBuffer.toString() + "   ", null);
        }
    }


    /**
     * Puts every stored field except the autoincrement _id; the keys must match the column names
     * in getTableCreateSql and mapRow.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues value = new ContentValues();
        value.put("pid", pid);
        value.put("did", did);
        value.put("sts", sts);
        value.put("ets", ets);
        value.put("mid", mid);
        value.put("bodytemp", bodytemp);
        value.put("temptype", temptype);
        value.put("appkey", appkey);
        value.put("isUploadSuccess", isUploadSuccess);
        value.put("sn", sn);
        value.put("imei", imei);
        return value;
    }

    @Override
    public BodyTempUploadTable mapRow(Cursor cursor) {
        BodyTempUploadTable item = new BodyTempUploadTable();
        item.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        item.setDid(cursor.getLong(cursor.getColumnIndex("did")));
        item.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        item.setEts(cursor.getLong(cursor.getColumnIndex("ets")));
        item.setBodytemp(cursor.getInt(cursor.getColumnIndex("bodytemp")));
        item.setTemptype(cursor.getInt(cursor.getColumnIndex("temptype")));
        item.setMid(cursor.getLong(cursor.getColumnIndex("mid")));
        item.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
        item.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        item.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        item.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        return item;
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    /**
     * sts as text is the key value paired with getTableKey; two readings with the same sts share
     * it regardless of pid.
     */
    @Override
    public String getTableKeyValue() {
        return getSts() + "";
    }

    @Override
    public String getTableKey() {
        return "sts";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * _id is the only primary key and sts has no UNIQUE constraint here; IF NOT EXISTS leaves an
     * existing table unchanged, so columns added later reach it only through the ALTER TABLE
     * constants.
     */
    @Override
    public String getTableCreateSql() {
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() +
                " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", pid    INTEGER" +
                ",did    INTEGER" +
                ",sts    INTEGER" +
                ",ets    INTEGER" +
                ",bodytemp    INTEGER" +
                ",temptype    INTEGER" +
                ",mid    INTEGER" +
                ",appkey    TEXT" +
                ",sn    TEXT" +
                ",imei    TEXT" +
                ",isUploadSuccess    INTEGER)";
    }


    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getEts() {
        return ets;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public int getBodytemp() {
        return bodytemp;
    }

    public void setBodytemp(int bodytemp) {
        this.bodytemp = bodytemp;
    }

    public int getTemptype() {
        return temptype;
    }

    public void setTemptype(int temptype) {
        this.temptype = temptype;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "BodyTempUploadTable{" +
                "pid=" + pid +
                ", did=" + did +
                ", sts=" + sts +
                ", ets=" + ets +
                ", bodytemp=" + bodytemp +
                ", temptype=" + temptype +
                ", mid=" + mid +
                ", appkey='" + appkey + '\'' +
                ", sn='" + sn + '\'' +
                ", imei='" + imei + '\'' +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }
}
