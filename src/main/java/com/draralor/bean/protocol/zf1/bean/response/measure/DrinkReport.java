/*
 * Maps one drink measurement report to a row in a local WCDB table, both ways, and wraps the
 * queries and deletes for those rows in static helpers. Every helper makes a fresh empty
 * DrinkReport only to reach getTableName and mapRow, then passes it to the CSCommonSDKWCDBManager
 * singleton. getTableCreateSql, getContentValues and mapRow must use exactly the same column
 * names, because the manager writes by ContentValues keys and reads back by cursor column name.
 * The isUploadSuccess column tracks sync state: findAllItemNoUpload selects rows still at 0 and
 * updateUploadSuccess sets a row to 1.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the database model contract so the manager can create the table, serialize an
 * instance and rebuild instances from cursor rows through the overridden methods below.
 */
public class DrinkReport implements CSSQLiteDataBaseModel<DrinkReport> {
    /**
     * TAG is also the table name: getTableName returns it and updateUploadSuccess passes it
     * directly, so renaming it moves every query to a different table.
     */
    private static final String TAG = "DrinkReport";

    /**
     * index is never written by getContentValues or read by mapRow, so it lives only in memory and
     * is 0 on every object loaded from the database.
     */
    int index;
    String bpTag;
    long pid;//关联用户id
    int cardiovascularResult; //心血管结果
    int result; //结果
    int sys;//收缩压
    int dia;//舒张压
    int hr;//心率
    int maxhr;//最大心率
    int minhr;//最小心率
    int hrResult;//心率结果
    int spo2;//血氧
    int tired;//疲劳程度
    int spiritPress;//精神压力
    int pressureIndex;//压力指数
    int pressureEnable;//压力指数是否可用
    long time;
    private int vascular_age;//血管年龄
    private int vascular_global_state;
    private int vascular_abnormal_risk_index;
    private int vascular_pressure_tolerance;//血管压力承受能力
    int reportType;
    int bodyheat;
    /**
     * Starts at 0 on a new object and is stored as is, so a freshly inserted report counts as not
     * uploaded until updateUploadSuccess runs.
     */
    private int isUploadSuccess;

    public static final int MAX_DRINK_INDEX = 60;


    /**
     * The condition "1=?" with argument "1" is true for every row, so this clears the whole table
     * for all pids.
     */
    public static void deleteAllTable() {
        DrinkReport bpHistoryReport = new DrinkReport();
        CSCommonSDKWCDBManager.getInstance().deleteByCondition(bpHistoryReport.getTableName(), "  1=? ", new String[]{"1"});
    }

    /**
     * A row is removed only when both its time and its pid equal those of the given report.
     */
    public static void deleteTable(DrinkReport drinkReport) {
        DrinkReport bpHistoryReport = new DrinkReport();
        CSCommonSDKWCDBManager.getInstance().deleteByCondition(bpHistoryReport.getTableName(), "  time = ? and pid=? ", new String[]{drinkReport.getTime() + "", drinkReport.getPid() + ""});
    }

    /**
     * Builds an OR list of times in parentheses, then ANDs it with the pid of the logged-in
     * account, not the pids stored in the reports. For times 100 and 200 the condition is
     * "(time=100  or time=200)   and pid=? ". Returns -1 for a null or empty list, otherwise
     * whatever deleteByCondition returns.
     */
    public static int deleteTableByBeanList(ArrayList<DrinkReport> model) {
        if (model != null && model.size() >= 1) {
            StringBuilder tempString = new StringBuilder();

            for (DrinkReport drinkReport : model) {
                // An empty builder means this is the first report, which opens the parenthesis;
                // every later report adds an "or" term.
                if (TextUtils.isEmpty(tempString.toString())) {
                    tempString.append("(time=" + drinkReport.getTime());
                } else {
                    tempString.append("  or time="
                            + drinkReport.getTime());
                }
            }

            // Closes the parenthesis opened for the first report, so the pid clause applies to the
            // whole OR group.
            tempString.append(")  ");

            DrinkReport bpHistoryReport = new DrinkReport();
            return CSCommonSDKWCDBManager.getInstance().deleteByCondition(bpHistoryReport.getTableName(), tempString.toString() + " and pid=? ", new String[]{DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""});
        }
        return -1;
    }

    /**
     * Builds the same condition and returns the same values as deleteTableByBeanList, including -1
     * for a null or empty list and the logged-in account's pid.
     */
    public static int deleteTableByList(ArrayList<DrinkReport> model) {

        if (model != null && model.size() >= 1) {
            StringBuilder tempString = new StringBuilder();

            for (DrinkReport drinkReport : model) {
                if (TextUtils.isEmpty(tempString.toString())) {
                    tempString.append("(time=" + drinkReport.getTime());
                } else {
                    tempString.append("  or time="
                            + drinkReport.getTime());
                }
            }

            tempString.append(")  ");
            DrinkReport bpHistoryReport = new DrinkReport();
            return CSCommonSDKWCDBManager.getInstance().deleteByCondition(bpHistoryReport.getTableName(), tempString.toString() + " and pid=? ", new String[]{DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""});
        }
        return -1;
    }

    /**
     * The pid is concatenated into the text, and this call passes a clause that starts with
     * "where", unlike the queryForList calls, which pass a bare condition. Rows come back newest
     * first.
     */
    public static List<DrinkReport> findALLData(long pid) {
        DrinkReport bpHistoryReport = new DrinkReport();

        List<DrinkReport> drinkReports = CSCommonSDKWCDBManager.getInstance().queryAllList(bpHistoryReport, " where   pid =" + pid + "   order by time desc");

        return drinkReports;
    }

    /**
     * An empty condition with no arguments selects every row. An empty result becomes null rather
     * than an empty list, so callers must check for null.
     */
    public static List<DrinkReport> findAllItem() {
        DrinkReport bpHistoryReport = new DrinkReport();
        List<DrinkReport> drinkReports = CSCommonSDKWCDBManager.getInstance().queryForList(bpHistoryReport, "", null);
        if (drinkReports.isEmpty()) {
            return null;
        }
        return drinkReports;
    }

    /**
     * Selects rows whose upload flag is still 0, of every pid. Returns null, not an empty list,
     * when there are none.
     */
    public static List<DrinkReport> findAllItemNoUpload() {
        DrinkReport healthReport = new DrinkReport();
        List<DrinkReport> healthReports = CSCommonSDKWCDBManager.getInstance().queryForList(healthReport, " isUploadSuccess=0 ", null);
        if (healthReports.isEmpty()) {
            return null;
        }
        return healthReports;
    }

    /**
     * Despite the parameter name, the value is matched against the time column, and no pid filter
     * is applied.
     */
    public static DrinkReport findItemByIdDB(long id) {
        DrinkReport healthReport = new DrinkReport();
        return CSCommonSDKWCDBManager.getInstance().queryForObject(healthReport, " time =  ?  ", new String[]{id + ""});
    }


    /**
     * Keeps only rows of the given pid with result above 0 and reportType 2 or 3, newest first.
     * The query is limited to five rows but only the first, the most recent, is returned; null
     * when none match.
     */
    public static DrinkReport findLastTimeDrinkReport(long pid) {
        DrinkReport job = new DrinkReport();
        List<DrinkReport> setItem;
        setItem = CSCommonSDKWCDBManager.getInstance().queryForList(job, " pid=? and result>0 and  (reportType==2 or reportType==3) order by time desc limit 5", new String[]{pid + ""});
        if (setItem.isEmpty()) {
            return null;
        }

        return setItem.get(0);

    }


    /**
     * The manager gets time as the key through getTableKey and getTableKeyValue, so a report whose
     * time is already stored is treated by that key.
     */
    public static void insert(DrinkReport report) {
        CSCommonSDKWCDBManager.getInstance().insertOrUpdate(report);
    }

    /**
     * Changes only the isUploadSuccess column, to 1, for the row matching both time and pid; every
     * other column keeps its stored value.
     */
    public static void updateUploadSuccess(long time, long pid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isUploadSuccess", 1);
        CSCommonSDKWCDBManager.getInstance().update(TAG, contentValues, "  time = ? and pid =?  ", new String[]{time + "", pid + ""});
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    /**
     * The _id autoincrement column has no matching field and is never read back. Every other
     * column name here must match a key in getContentValues and a name in mapRow.
     */
    @Override
    public String getTableCreateSql() {
        StringBuilder tempString = new StringBuilder();
        tempString.append("CREATE TABLE IF NOT EXISTS  ").append(getTableName()).append(" ( ").append("_id  INTEGER PRIMARY KEY AUTOINCREMENT,  ").append(" bpTag TEXT,  ").append(" pid INTEGER,  ").append(" cardiovascularResult INTEGER,  ").append(" result INTEGER,  ").append(" sys INTEGER,  ").append(" dia  INTEGER,  ").append(" hr  INTEGER,  ").append(" maxhr  INTEGER,  ").append(" minhr  INTEGER,  ").append(" hrResult  INTEGER,  ").append(" spo2  INTEGER,  ").append(" tired  INTEGER,  ").append(" spiritPress  INTEGER,  ").append(" pressureIndex  INTEGER,  ").append(" pressureEnable  INTEGER,  ").append(" time  INTEGER,  ").append(" vascular_age  INTEGER,  ").append(" vascular_global_state  INTEGER,  ").append(" vascular_abnormal_risk_index  INTEGER,  ").append(" vascular_pressure_tolerance  INTEGER,  ").append(" bodyheat  INTEGER,  ").append(" isUploadSuccess  INTEGER,  ").append(" reportType  INTEGER").append(")");


        return tempString.toString();
    }

    /**
     * Returning null means no extra index is declared for this table.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * One key per table column except _id. index is left out, so it is not persisted. The keys
     * must match the CREATE TABLE names exactly.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("bpTag", bpTag);
        values.put("pid", pid);
        values.put("cardiovascularResult", cardiovascularResult);
        values.put("result", result);
        values.put("sys", sys);
        values.put("dia", dia);
        values.put("hr", hr);
        values.put("maxhr", maxhr);
        values.put("minhr", minhr);
        values.put("hrResult", hrResult);
        values.put("spo2", spo2);
        values.put("tired", tired);
        values.put("spiritPress", spiritPress);
        values.put("pressureIndex", pressureIndex);
        values.put("pressureEnable", pressureEnable);
        values.put("time", time);
        values.put("vascular_age", vascular_age);
        values.put("vascular_global_state", vascular_global_state);
        values.put("vascular_abnormal_risk_index", vascular_abnormal_risk_index);
        values.put("vascular_pressure_tolerance", vascular_pressure_tolerance);
        values.put("bodyheat", bodyheat);
        values.put("reportType", reportType);
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    public DrinkReport() {
    }

    /**
     * time acts as the identifying column for this model, which matches how the delete, find and
     * update helpers locate single rows.
     */
    @Override
    public String getTableKey() {
        return "time";
    }

    /**
     * The key value is the time as a decimal string, matching how the helpers pass time in
     * selection arguments.
     */
    @Override
    public String getTableKeyValue() {
        return time + "";
    }

    /**
     * Reads the current cursor row into a new object and leaves this instance unchanged. Columns
     * are looked up by name, so column order in the table does not matter. index is not a column
     * and stays 0.
     */
    @Override
    public DrinkReport mapRow(Cursor cursor) {
        DrinkReport drinkReport = new DrinkReport();
        drinkReport.setBpTag(cursor.getString(cursor.getColumnIndex("bpTag")));
        drinkReport.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        drinkReport.setCardiovascularResult(cursor.getInt(cursor.getColumnIndex("cardiovascularResult")));
        drinkReport.setResult(cursor.getInt(cursor.getColumnIndex("result")));
        drinkReport.setSys(cursor.getInt(cursor.getColumnIndex("sys")));

        drinkReport.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
        drinkReport.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
        drinkReport.setMaxhr(cursor.getInt(cursor.getColumnIndex("maxhr")));
        drinkReport.setMinhr(cursor.getInt(cursor.getColumnIndex("minhr")));
        drinkReport.setHrResult(cursor.getInt(cursor.getColumnIndex("hrResult")));

        drinkReport.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
        drinkReport.setTired(cursor.getInt(cursor.getColumnIndex("tired")));
        drinkReport.setSpiritPress(cursor.getInt(cursor.getColumnIndex("spiritPress")));
        drinkReport.setPressureIndex(cursor.getInt(cursor.getColumnIndex("pressureIndex")));
        drinkReport.setPressureEnable(cursor.getInt(cursor.getColumnIndex("pressureEnable")));
        drinkReport.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        drinkReport.setVascular_age(cursor.getInt(cursor.getColumnIndex("vascular_age")));
        drinkReport.setVascular_global_state(cursor.getInt(cursor.getColumnIndex("vascular_global_state")));
        drinkReport.setVascular_abnormal_risk_index(cursor.getInt(cursor.getColumnIndex("vascular_abnormal_risk_index")));
        drinkReport.setVascular_pressure_tolerance(cursor.getInt(cursor.getColumnIndex("vascular_pressure_tolerance")));
        drinkReport.setBodyheat(cursor.getInt(cursor.getColumnIndex("bodyheat")));
        drinkReport.setReportType(cursor.getInt(cursor.getColumnIndex("reportType")));
        drinkReport.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));


        return drinkReport;
    }

    /**
     * Parameter order differs from field order: vascular_global_state,
     * vascular_abnormal_risk_index and vascular_pressure_tolerance come before vascular_age, so
     * callers must pass them in that order. pid and isUploadSuccess are not set here and stay 0
     * until their setters are called.
     */
    public DrinkReport(int index, String bpTag, int cardiovascularResult, int result, int sys, int dia, int hr, int maxhr, int minhr, int hrResult, int spo2, int tired, int spiritPress, int pressureIndex, int pressureEnable, long time, int vascular_global_state, int vascular_abnormal_risk_index, int vascular_pressure_tolerance, int vascular_age, int reportType, int bodyheat) {
        this.index = index;
        this.bpTag = bpTag;
        this.cardiovascularResult = cardiovascularResult;
        this.result = result;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.maxhr = maxhr;
        this.minhr = minhr;
        this.hrResult = hrResult;
        this.spo2 = spo2;
        this.tired = tired;
        this.spiritPress = spiritPress;
        this.pressureIndex = pressureIndex;
        this.pressureEnable = pressureEnable;
        this.time = time;
        this.vascular_age = vascular_age;
        this.vascular_global_state = vascular_global_state;
        this.vascular_abnormal_risk_index = vascular_abnormal_risk_index;
        this.vascular_pressure_tolerance = vascular_pressure_tolerance;
        this.reportType = reportType;

        this.bodyheat = bodyheat;
    }

    /**
     * Here spo2 follows hr and comes before maxhr, unlike the longer constructor. pid, the four
     * vascular fields, reportType, bodyheat and isUploadSuccess all stay 0.
     */
    public DrinkReport(int index, String bpTag, int cardiovascularResult, int result, int sys, int dia, int hr, int spo2, int maxhr, int minhr, int hrResult, int tired, int spiritPress, int pressureIndex, int pressureEnable, long time) {
        this.index = index;
        this.bpTag = bpTag;
        this.cardiovascularResult = cardiovascularResult;
        this.result = result;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.maxhr = maxhr;
        this.minhr = minhr;
        this.hrResult = hrResult;
        this.spo2 = spo2;
        this.tired = tired;
        this.spiritPress = spiritPress;
        this.pressureIndex = pressureIndex;
        this.pressureEnable = pressureEnable;
        this.time = time;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBpTag() {
        return bpTag;
    }

    public void setBpTag(String bpTag) {
        this.bpTag = bpTag;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getCardiovascularResult() {
        return cardiovascularResult;
    }

    public void setCardiovascularResult(int cardiovascularResult) {
        this.cardiovascularResult = cardiovascularResult;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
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

    public int getHrResult() {
        return hrResult;
    }

    public void setHrResult(int hrResult) {
        this.hrResult = hrResult;
    }

    public int getMaxhr() {
        return maxhr;
    }

    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public int getMinhr() {
        return minhr;
    }

    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public int getTired() {
        return tired;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public int getSpiritPress() {
        return spiritPress;
    }

    public void setSpiritPress(int spiritPress) {
        this.spiritPress = spiritPress;
    }

    public int getPressureIndex() {
        return pressureIndex;
    }

    public void setPressureIndex(int pressureIndex) {
        this.pressureIndex = pressureIndex;
    }

    public int getPressureEnable() {
        return pressureEnable;
    }

    public void setPressureEnable(int pressureEnable) {
        this.pressureEnable = pressureEnable;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVascular_age() {
        return vascular_age;
    }

    public void setVascular_age(int vascular_age) {
        this.vascular_age = vascular_age;
    }

    public int getVascular_global_state() {
        return vascular_global_state;
    }

    public void setVascular_global_state(int vascular_global_state) {
        this.vascular_global_state = vascular_global_state;
    }

    public int getVascular_abnormal_risk_index() {
        return vascular_abnormal_risk_index;
    }

    public void setVascular_abnormal_risk_index(int vascular_abnormal_risk_index) {
        this.vascular_abnormal_risk_index = vascular_abnormal_risk_index;
    }

    public int getVascular_pressure_tolerance() {
        return vascular_pressure_tolerance;
    }

    public void setVascular_pressure_tolerance(int vascular_pressure_tolerance) {
        this.vascular_pressure_tolerance = vascular_pressure_tolerance;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    /**
     * Includes index and isUploadSuccess, so the output also shows state that index-wise is never
     * stored.
     */
    @Override
    public String toString() {
        return "DrinkReport{" +
                "index=" + index +
                ", bpTag='" + bpTag + '\'' +
                ", pid=" + pid +
                ", cardiovascularResult=" + cardiovascularResult +
                ", result=" + result +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", maxhr=" + maxhr +
                ", minhr=" + minhr +
                ", hrResult=" + hrResult +
                ", spo2=" + spo2 +
                ", tired=" + tired +
                ", spiritPress=" + spiritPress +
                ", pressureIndex=" + pressureIndex +
                ", pressureEnable=" + pressureEnable +
                ", time=" + time +
                ", vascular_age=" + vascular_age +
                ", vascular_global_state=" + vascular_global_state +
                ", vascular_abnormal_risk_index=" + vascular_abnormal_risk_index +
                ", vascular_pressure_tolerance=" + vascular_pressure_tolerance +
                ", bodyheat=" + bodyheat +
                ", reportType=" + reportType +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }
}
