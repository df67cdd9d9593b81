/*
 * Stores measurement records (blood pressure, heart rate, SpO2, HRV indices, temperature and
 * related metadata) as rows of a local SQLite table through the CommonDatabase singleton, and
 * tracks which rows have been uploaded. Static finders pass a WHERE fragment plus bound string
 * arguments to queryForList together with a blank instance, whose mapRow and getTableName describe
 * the table; getContentValues is the matching write side. The schema comes from getTableCreateSql,
 * while the ALTER strings add later columns to tables that lack them. A row is written with
 * isUploadSuccess 0 unless the field was set, and the updateUploadSuccess methods flip it to 1, so
 * the NoUpload finders return only rows still waiting to be sent.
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

/**
 * Each instance is one row, and sts is the key reported to the helper; isHeight, drug, height,
 * weight and age live only on the object and in serialization, because neither getContentValues
 * nor mapRow touches them.
 */
public class MeasureUploadTable implements CSSQLiteDataBaseModel<MeasureUploadTable>, Serializable {

    /**
     * Serves as the table name and as the update target; it evaluates to "MeasureUploadTable", the
     * same name the ALTER strings use, so renaming the class renames the table.
     */
    private static final String TAG = MeasureUploadTable.class.getSimpleName();
    /**
     * Each ALTER adds one column that the CREATE statement already declares, so it applies only to
     * a table lacking that column; SQLite rejects adding a column that already exists.
     */
    public static String INSERT_MEASURE_MODE_SQL = "ALTER TABLE `MeasureUploadTable` ADD `measureMode` INTEGER default 0;";
    public static String INSERT_MEASURE_WAY_SQL = "ALTER TABLE `MeasureUploadTable` ADD `measureWay` INTEGER  default 0;";
    public static String INSERT_BODY_HEAT_SQL = "ALTER TABLE `MeasureUploadTable` ADD `bodyheat` INTEGER  default 0;";
    public static String INSERT_DRINK_INDEX_SQL = "ALTER TABLE `MeasureUploadTable` ADD `drinkIndex` INTEGER  default 0;";
    /**
     * Rows already present when this column is added receive -1000, not the 0 the other added
     * columns get.
     */
    public static String INSERT_TEMPERATURE_SQL = "ALTER TABLE `MeasureUploadTable` ADD `temperature` INTEGER  default -1000;";
    public static String INSERT_BODY_TEMP_SQL = "ALTER TABLE `MeasureUploadTable` ADD `bodytemp` INTEGER  default 0;";
    public static String INSERT_RESPIRATORY_SQL = "ALTER TABLE `MeasureUploadTable` ADD `respiratory` INTEGER  default 0;";
    public static String INSERT_TEMP_TYPE_SQL = "ALTER TABLE `MeasureUploadTable` ADD `temptype` INTEGER  default 0;";
    /**
     * 评估ID
     */
    long pid;
    /**
     * 收缩压
     */
    int sys;
    /**
     * 舒张压
     */
    int dia;
    /**
     * 心率
     */
    int hr;
    /**
     * 脉率
     */
    int pr;
    /**
     * 血氧饱和度
     */
    int spo2;
    /**
     * 上传时间 sts时间戳
     */
    long sts;
    /**
     * 体测时间 ets时间戳
     */
    long ets;
    /**
     * 经度
     */
    float lon;
    /**
     *纬度
     */
    float lat;
    /**
     * 位置信息（对应地址表id）
     */
    int locate_id;
    /**
     * 体位 0立位 1卧位 2坐位
     */
    int mposture;
    /**
     * 测量体检类型 0.血压 1.血氧 2.自测心率 3.特色体检 4.自测体检
     */
    int type;
    /**
     * 数据来源 0智能终端 1智能腕表 2 iPad 3 电脑
     */
    int data_source;
    /**
     * 测量状态
     0：正常 1：量脉中断 2：机器故障 3：压力泄露 4：脉搏不足 5:爬气故障 6：自动中止 7：测量中断
     */
    int status;
    /**
     * 创建服务器ID
     */
    long co_id;
    /**
     * 脉搏波数据
     */
    String pm;
    /**
     * PM大小
     */
    int pm_size;
    /**
     * SIZE大小
     */
    int size;
    /**
     * .校准血压值 ‘0’ 0：非校准 1:对比试验 2:校准 3:评估测量 4:PCO短期血压
     */
    int calib_type;
    /**
     * 设备ID
     */
    long did;
    /**
     * 用户体测时设备序列号(仅校准时使用)
     */
    String imei;
    /**
     * 用户体测时设备mac地址(仅校准时使用)
     */
    String appkey;
    /**
     * SN(仅校准时使用)
     */
    String sn;
    /**
     * 交感神经与副交感神经的活跃程度
     */
    int jsyl;
    /**
     * 疲劳指数
     */
    int tired;
    /**
     * 抗压能力
     */
    int kynl;
    /**
     * 压力指数
     */
    int ylzs;
    /**
     * 血压段标识，用于分组，0=默认分组
     */
    String bpTag;
    /**
     * 测量模式（安心睡、运动----预留）（0为常规测量）默认为0，预留字段
     */
    private int measureMode;
    /**
     * 测量途径(0 手动测量，1 自动测量)
     */
    private int measureWay;
    /**
     * 体热
     */
    int bodyheat;
    /**
     * Persisted in the temperature column; an object written through getContentValues stores 0
     * unless set, while rows that predate the column read back -1000 from the ALTER default.
     */
    int temperature;
    /**
     * 体温
     */
    int bodytemp;
    /**
     * 呼吸率
     */
    int respiratory;
    /**
     * 上传成功：1；上传失败：0（默认）
     */
    int isUploadSuccess;
    /**
     * 测量身高
     */
    int isHeight;
    /**
     * 用药情况，0未服药，1 已服药
     */
    int drug;
    /**
     * 身高(cm)
     */
    int height;
    /**
     * 体质量(kg)
     */
    int weight;
    /**
     * 年龄
     */
    int age;
    /**
     * 饮酒指数
     */
    int drinkIndex;
    /**
     * 测温模式 0手动测温 1自动测温 2本地测温 3ECG测温
     */
    int temptype;

    /**
     * An empty WHERE with null arguments selects every row in no stated order; like every list
     * finder here it returns null instead of an empty list, so callers must null-check.
     */
    public static List<MeasureUploadTable> findAllItem() {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), "", null);
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * Returns all unuploaded rows, newest sts first, with no row cap.
     */
    public static List<MeasureUploadTable> findAllItemNoUpload() {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " isUploadSuccess=0 order by sts desc ", null);
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * Same as the unuploaded query but restricted to one pid and capped at the 100 newest rows by
     * sts; the pid is bound as its decimal string.
     */
    public static List<MeasureUploadTable> findAllItemNoUploadByPid(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " isUploadSuccess=0 and pid =?  order by sts desc limit 100  ", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * Also drops rows whose calib_type is 4, still keeping at most the 100 newest by sts for the
     * pid.
     */
    public static List<MeasureUploadTable> findAllItemNoUploadByPidDontPco(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " isUploadSuccess=0 and calib_type!=4 and pid =?  order by sts desc limit 100  ", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * The argument is compared against calib_type, not the type column, so passing 2 returns
     * unuploaded rows with calib_type 2, newest first.
     */
    public static List<MeasureUploadTable> findAllItemNoUploadByType(int type) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " isUploadSuccess=0 and calib_type=?  order by sts desc ", new String[]{type + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    public static List<MeasureUploadTable> findAllItemNoUpload(int i) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " isUploadSuccess=0 order by sts desc ", null);
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * Pages through all rows of one pid, newest first, with limit and offset bound as arguments;
     * limit 10 and offset 20 return the 21st to 30th newest rows.
     */
    public static List<MeasureUploadTable> findAllItemsAndOffset(long pid, int limit, int offset) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid =?  order by sts desc limit ? offset ? ", new String[]{pid + "", limit + "", offset + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }

    /**
     * Fetches up to five rows with a positive hr ordered by sts descending and returns only the
     * first, the latest; null when the pid has none.
     */
    public static MeasureUploadTable findLastTimeHr(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and hr>0 order by sts desc limit 5", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos.get(0);
        }
    }

    /**
     * A row counts only if all four HRV values, jsyl, tired, kynl and ylzs, are above zero; the
     * latest such row is returned.
     */
    public static MeasureUploadTable findLastTimeHrv(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and jsyl>0 and tired>0 and kynl>0 and ylzs>0 order by sts desc limit 5", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos.get(0);
        }
    }

    /**
     * Requires both sys and dia above zero, so rows holding only other measurements are skipped;
     * returns the latest matching row or null.
     */
    public static MeasureUploadTable findLastTimeNibp(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and sys>0 and dia>0 order by sts desc limit 5", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos.get(0);
        }
    }

    /**
     * top is concatenated straight into the SQL, so top 3 yields "limit 3" and the three newest
     * blood pressure rows.
     */
    public static List<MeasureUploadTable> findLastTimeNibp(long pid, int top) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and sys>0 and dia>0 order by sts desc limit " + top, new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }


    /**
     * 查询 血压 数据 带有分页偏移参数
     *
     * @param pid    pid
     * @param offset 偏移
     * @param size   每页行数
     * @return 结果
     */
    public static List<MeasureUploadTable> findLastTimeNibpRank(long pid, int offset, int size) {
        // SQLite reads "limit a,b" as skip a rows then return b, so offset 20 and size 10 give the
        // 21st to 30th newest blood pressure rows.
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and sys>0 and dia>0 order by sts desc limit " + offset + "," + size, new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos;
        }
    }


    /**
     * Latest row with a positive spo2 for the pid, or null.
     */
    public static MeasureUploadTable findLastTimeSpo2(long pid) {
        List<MeasureUploadTable> infos = CommonDatabase.getInstance().queryForList(new MeasureUploadTable(), " pid=? and spo2>0 order by sts desc limit 5", new String[]{pid + ""});
        if (infos.isEmpty()) {
            return null;
        } else {
            return infos.get(0);
        }
    }

    public static void insert(MeasureUploadTable item) {
        // Delegates to the helper's insertOrUpdate, which receives sts as the key through
        // getTableKey and getTableKeyValue.
        CommonDatabase.getInstance().insertOrUpdate(item);
    }

    public static void insertDontExists(MeasureUploadTable item) {
        // Delegates to the helper's insertExistDontInsert with the same sts key.
        CommonDatabase.getInstance().insertExistDontInsert(item);
    }

    public static void insertList(ArrayList<MeasureUploadTable> items) {
        // The copy is needed because Java generics are invariant: an ArrayList of
        // MeasureUploadTable cannot be passed where an ArrayList of CSSQLiteDataBaseModel is
        // expected.
        ArrayList<CSSQLiteDataBaseModel> list = new ArrayList<>();
        list.addAll(items);
        CommonDatabase.getInstance().insertExistDontUpdateList(list);
    }


    /**
     * Marks rows uploaded only where both sts and pid match; with no match nothing changes.
     */
    public static void updateUploadSuccess(long sts, long pid) {
        ContentValues cv = new ContentValues();
        cv.put("isUploadSuccess", 1);
        // Values are bound as strings in the order of the placeholders, sts first, then pid.
        CommonDatabase.getInstance().update(TAG, cv, "  sts = ? and pid =?  ", new String[]{sts + "", pid + ""});
    }

    /**
     * Builds one update for the whole list. Each sts is paired with its item's non-zero pid, and
     * the pairs are joined by OR. Items (sts 100, pid 7) and (sts 200, pid 0) give
     * " ( sts=100 and pid=7 or sts=200 ) ", which matches sts 100 with pid 7, or sts 200 alone.
     */
    public static void updateUploadSuccess(ArrayList<MeasureUploadTable> infos) {
        // Returning early avoids an update whose WHERE would be only the closing " ) ".
        if (infos == null || infos.size() <= 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("isUploadSuccess", 1);
        StringBuilder whereSql_sts = new StringBuilder();
        StringBuilder whereSql_pid = new StringBuilder();

        for (MeasureUploadTable item : infos) {
            // The first item opens the parenthesis; each later item is prefixed with or.
            if (TextUtils.isEmpty(whereSql_sts.toString())) {
                whereSql_sts.append(" ( sts=" + item.getSts());
            } else {
                whereSql_sts.append(" or sts=" + item.getSts());
            }

            // pid 为 0 的记录不参与 pid 条件
            if (0 != item.getPid()) {
                // SQL's AND binds tighter than OR, so this pid constrains only the sts appended
                // just before it and each pair needs no parentheses of its own.
                whereSql_sts.append(" and pid=" + item.getPid());
            }
        }


        // Closing the group keeps the whole OR chain together if another condition is ANDed after
        // it.
        whereSql_sts.append(" ) ");
        String where = whereSql_sts.toString();
        if (!TextUtils.isEmpty(whereSql_pid.toString())) {
            whereSql_pid.append(" ) ");
            where += " and  " + whereSql_pid.toString();
        }

        // sts and pid are inlined as numbers into the WHERE text, so no bind arguments are passed.
        CommonDatabase.getInstance().update(TAG, cv, where + "   ", null);


    }

    @Override
    public ContentValues getContentValues() {
        // Writes every persisted column except the autoincrement _id; each key must match a column
        // name in getTableCreateSql and the name read in mapRow, so a new column needs all three
        // plus an ALTER string for existing tables.
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("sys", sys);
        cv.put("dia", dia);
        cv.put("hr", hr);
        cv.put("pr", pr);
        cv.put("spo2", spo2);
        cv.put("sts", sts);
        cv.put("ets", ets);
        cv.put("lon", lon);
        cv.put("lat", lat);
        cv.put("locate_id", locate_id);
        cv.put("mposture", mposture);
        cv.put("type", type);
        cv.put("data_source", data_source);
        cv.put("status", status);
        cv.put("co_id", co_id);
        cv.put("pm", pm);
        cv.put("pm_size", pm_size);
        cv.put("size", size);
        cv.put("calib_type", calib_type);
        cv.put("did", did);
        cv.put("appkey", appkey);
        cv.put("sn", sn);
        cv.put("imei", imei);
        cv.put("jsyl", jsyl);
        cv.put("tired", tired);
        cv.put("kynl", kynl);
        cv.put("ylzs", ylzs);
        cv.put("bpTag", bpTag);
        cv.put("measureMode", measureMode);
        cv.put("measureWay", measureWay);
        cv.put("bodyheat", bodyheat);
        cv.put("drinkIndex", drinkIndex);

        // The flag is written from the field, so a new object saves 0 while an object read back
        // from the table keeps its stored value when saved again.
        cv.put("isUploadSuccess", isUploadSuccess);

        cv.put("temperature", temperature);
        cv.put("bodytemp", bodytemp);
        cv.put("temptype", temptype);
        cv.put("respiratory", respiratory);

        return cv;
    }

    @Override
    public MeasureUploadTable mapRow(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter; fields that
        // are not columns keep their Java defaults on the returned object.
        MeasureUploadTable measureUploadTable = new MeasureUploadTable();
        measureUploadTable.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        measureUploadTable.setSys(cursor.getInt(cursor.getColumnIndex("sys")));
        measureUploadTable.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
        measureUploadTable.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
        measureUploadTable.setPr(cursor.getInt(cursor.getColumnIndex("pr")));
        measureUploadTable.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
        measureUploadTable.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        measureUploadTable.setEts(cursor.getLong(cursor.getColumnIndex("ets")));
        measureUploadTable.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
        measureUploadTable.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
        measureUploadTable.setLocate_id(cursor.getInt(cursor.getColumnIndex("locate_id")));
        measureUploadTable.setMposture(cursor.getInt(cursor.getColumnIndex("mposture")));
        measureUploadTable.setType(cursor.getInt(cursor.getColumnIndex("type")));
        measureUploadTable.setData_source(cursor.getInt(cursor.getColumnIndex("data_source")));
        measureUploadTable.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        measureUploadTable.setCo_id(cursor.getLong(cursor.getColumnIndex("co_id")));
        measureUploadTable.setPm(cursor.getString(cursor.getColumnIndex("pm")));
        measureUploadTable.setPm_size(cursor.getInt(cursor.getColumnIndex("pm_size")));
        measureUploadTable.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        measureUploadTable.setCalib_type(cursor.getInt(cursor.getColumnIndex("calib_type")));
        measureUploadTable.setDid(cursor.getLong(cursor.getColumnIndex("did")));
        measureUploadTable.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
        measureUploadTable.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        measureUploadTable.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        measureUploadTable.setJsyl(cursor.getInt(cursor.getColumnIndex("jsyl")));
        measureUploadTable.setTired(cursor.getInt(cursor.getColumnIndex("tired")));
        measureUploadTable.setKynl(cursor.getInt(cursor.getColumnIndex("kynl")));
        measureUploadTable.setYlzs(cursor.getInt(cursor.getColumnIndex("ylzs")));
        measureUploadTable.setBpTag(cursor.getString(cursor.getColumnIndex("bpTag")));
        measureUploadTable.setMeasureMode(cursor.getInt(cursor.getColumnIndex("measureMode")));
        measureUploadTable.setMeasureWay(cursor.getInt(cursor.getColumnIndex("measureWay")));
        measureUploadTable.setBodyheat(cursor.getInt(cursor.getColumnIndex("bodyheat")));

        measureUploadTable.setTemperature(cursor.getInt(cursor.getColumnIndex("temperature")));
        measureUploadTable.setBodytemp(cursor.getInt(cursor.getColumnIndex("bodytemp")));
        measureUploadTable.setTemptype(cursor.getInt(cursor.getColumnIndex("temptype")));
        measureUploadTable.setRespiratory(cursor.getInt(cursor.getColumnIndex("respiratory")));
        measureUploadTable.setDrinkIndex(cursor.getInt(cursor.getColumnIndex("drinkIndex")));
        measureUploadTable.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));

        return measureUploadTable;
    }

    @Override
    public String getTableCreateSql() {
        // _id is a surrogate autoincrement key and sts carries no UNIQUE constraint; IF NOT EXISTS
        // makes repeating the statement harmless but adds no columns to an older table, which is
        // what the ALTER strings do.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, pid    INTEGER,sys    INTEGER,dia    INTEGER,hr    INTEGER,pr    INTEGER,spo2    INTEGER,sts    INTEGER,ets    INTEGER,lon    REAL,lat    REAL,locate_id    INTEGER,mposture    INTEGER,type    INTEGER,data_source    INTEGER,status    INTEGER,co_id    INTEGER,pm    TEXT,pm_size    INTEGER,size    INTEGER,calib_type    INTEGER,did    INTEGER,appkey    TEXT,sn    TEXT,imei    TEXT,jsyl    INTEGER,tired    INTEGER,kynl    INTEGER,ylzs    INTEGER,bpTag    TEXT,measureMode    INTEGER,measureWay    INTEGER,drinkIndex    INTEGER,bodyheat    INTEGER,temperature    INTEGER,bodytemp    INTEGER,temptype    INTEGER,respiratory    INTEGER,isUploadSuccess    INTEGER)";
    }

    @Override
    public String getTableIndexSql() {
        // Null means no index statement is supplied for this table.
        return null;
    }

    @Override
    public String getTableKey() {
        // Names sts as the key column handed to the helper's insert methods.
        return "sts";
    }

    @Override
    public String getTableKeyValue() {
        // The key value is sts as a decimal string, paired with getTableKey.
        return sts + "";
    }

    @Override
    public String getTableName() {
        // Returns TAG, so the table name follows the class's simple name.
        return TAG;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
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

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public int getLocate_id() {
        return locate_id;
    }

    public void setLocate_id(int locate_id) {
        this.locate_id = locate_id;
    }

    public int getMposture() {
        return mposture;
    }

    public void setMposture(int mposture) {
        this.mposture = mposture;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getData_source() {
        return data_source;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCo_id() {
        return co_id;
    }

    public void setCo_id(long co_id) {
        this.co_id = co_id;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public int getPm_size() {
        return pm_size;
    }

    public void setPm_size(int pm_size) {
        this.pm_size = pm_size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCalib_type() {
        return calib_type;
    }

    public void setCalib_type(int calib_type) {
        this.calib_type = calib_type;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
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

    public int getJsyl() {
        return jsyl;
    }

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public int getTired() {
        return tired;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public int getKynl() {
        return kynl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    public String getBpTag() {
        return bpTag;
    }

    public void setBpTag(String bpTag) {
        this.bpTag = bpTag;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public int getMeasureWay() {
        return measureWay;
    }

    public void setMeasureWay(int measureWay) {
        this.measureWay = measureWay;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getBodytemp() {
        return bodytemp;
    }

    public void setBodytemp(int bodytemp) {
        this.bodytemp = bodytemp;
    }

    public int getRespiratory() {
        return respiratory;
    }

    public void setRespiratory(int respiratory) {
        this.respiratory = respiratory;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public int getIsHeight() {
        return isHeight;
    }

    public void setIsHeight(int isHeight) {
        this.isHeight = isHeight;
    }

    public int getDrug() {
        return drug;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getDrinkIndex() {
        return drinkIndex;
    }

    public void setDrinkIndex(int drinkIndex) {
        this.drinkIndex = drinkIndex;
    }

    public int getTemptype() {
        return temptype;
    }

    public void setTemptype(int temptype) {
        this.temptype = temptype;
    }

    @Override
    public String toString() {
        // Prints every field, including those that are never stored in the table, and the full pm
        // string.
        return "MeasureUploadTable{" +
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
                ", locate_id=" + locate_id +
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
                ", temperature=" + temperature +
                ", bodytemp=" + bodytemp +
                ", respiratory=" + respiratory +
                ", isUploadSuccess=" + isUploadSuccess +
                ", isHeight=" + isHeight +
                ", drug=" + drug +
                ", height=" + height +
                ", weight=" + weight +
                ", age=" + age +
                ", drinkIndex=" + drinkIndex +
                ", temptype=" + temptype +
                '}';
    }
}
