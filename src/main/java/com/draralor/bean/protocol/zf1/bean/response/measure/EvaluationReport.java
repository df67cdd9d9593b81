/*
 * Keeps evaluation reports as rows of a local WCDB table and turns them back into objects, one row
 * per report. Each report is a flat set of integer scores plus a user id, two long values sts and
 * ets, and an upload flag. The instance methods tell CSCommonSDKWCDBManager the table name, its
 * create SQL, its key column and how to convert between a bean and ContentValues or a Cursor row.
 * The static helpers build a throwaway instance to reach those settings and then query, insert,
 * delete or mark rows, keyed on sts and usually narrowed by pid. Rows are found by isUploadSuccess
 * 0 and later set to 1 once sent.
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

public class EvaluationReport implements CSSQLiteDataBaseModel<EvaluationReport> {
    /**
     * Also serves as the table name through getTableName, and updateUploadSuccess passes it
     * straight to update, so renaming it renames the table.
     */
    private static final String TAG = "EvaluationReport";

    /**
     * Compared against the logged-in user's pid in the list deletes, so it holds the id of the
     * user who owns the report.
     */
    long pid;
    /**
     * Not in the create SQL, getContentValues or mapRow, so it never reaches the table and reads
     * back as 0; only toString shows it.
     */
    int index;

    int evaluationSys;
    int evaluationDia;
    int evaluationHr;
    int evaluationSpo2;
    int evaluationRespiratoryRate;
    int evaluationEcgAnalyseResult;
    int evaluationTired;
    int evaluationMentalStress;
    int evaluationPressureResistance;
    int evaluationStressIndex;
    int evaluationHrvResult;
    int evaluationHrvAdvise;
    int evaluationVascular_global_state;
    int evaluationVascular_abnormal_risk_index;
    int evaluationVascular_pressure_tolerance;
    int evaluationVascular_age;
    int evaluationCardiovascularResult;
    int evaluationCardiovascularAdvise;
    int evaluationDrinkIndex;
    int evaluationDrinkResult;
    int evaluationDrinkAdvise;
    int evaluationBodyHeat;
    int evaluationAllPercent;
    int evaluationAllResult;
    int evaluationAllAdvise;

    /**
     * Used as the table key by getTableKey and getTableKeyValue and as the match column of every
     * delete and update.
     */
    long sts;
    long ets;
    /**
     * Holds 0 until updateUploadSuccess writes 1 to the row; findAllItemNoUpload selects rows
     * where it is 0.
     */
    private int isUploadSuccess;

    /**
     * Used by the static helpers only to reach getTableName, and by mapRow as the empty bean that
     * cursor values are copied into.
     */
    public EvaluationReport() {
    }

    public static void deleteAllTable() {
        // The condition 1=? bound to "1" holds for every row, so this empties the table while
        // keeping its schema.
        CSCommonSDKWCDBManager.getInstance().deleteByCondition(new EvaluationReport().getTableName(), "  1=? ", new String[]{"1"});
    }

    public static void deleteTable(EvaluationReport reportData) {
        // Matches on both the bean's sts and its own pid, so a bean whose pid was never set only
        // matches rows stored with pid 0.
        CSCommonSDKWCDBManager.getInstance().deleteByCondition(new EvaluationReport().getTableName(), "  sts = ? and pid=? ", new String[]{reportData.getSts() + "", reportData.getPid() + ""});
    }

    /**
     * Returns -1 for a null or empty list; otherwise returns what deleteByCondition returns.
     */
    public static int deleteTableByBeanList(ArrayList<EvaluationReport> beans) {
        if (beans != null && beans.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (EvaluationReport bloodOxygenBean : beans) {
                // The builder is empty only before the first bean is added, which is how the first
                // term gets the opening bracket and no leading or.
                if (TextUtils.isEmpty(sb.toString())) {
                    sb.append("(sts=" + bloodOxygenBean.getSts());
                } else {
                    sb.append("  or sts=" + bloodOxygenBean.getSts());
                }
            }
            // For sts values 100 and 200 the builder now holds "(sts=100  or sts=200)  ", and the
            // bracket keeps the or terms apart from the pid test added next.
            sb.append(")  ");
            // The pid comes from the logged-in user and not from the beans, so rows of other users
            // with the same sts survive; the sts values are joined in as text, while only pid is
            // bound as a parameter.
            return CSCommonSDKWCDBManager.getInstance().deleteByCondition(new EvaluationReport().getTableName(), sb.toString() + " and pid=? ", new String[]{DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""});
        } else {
            return -1;
        }
    }

    /**
     * Same steps and result as deleteTableByBeanList: -1 for a null or empty list, else the
     * count-like value from deleteByCondition for the logged-in user's rows whose sts is in the
     * list.
     */
    public static int deleteTableByList(ArrayList<EvaluationReport> EvaluationReportAnalysis) {
        if (EvaluationReportAnalysis != null && EvaluationReportAnalysis.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (EvaluationReport report : EvaluationReportAnalysis) {
                if (TextUtils.isEmpty(sb.toString())) {
                    // Opens the bracketed or-chain with the first report; later reports each add
                    // an or term, e.g. one report with sts 7 ends as "(sts=7)  " before the pid
                    // test.
                    sb.append("(sts=" + report.getSts());
                } else {
                    sb.append("  or sts=" + report.getSts());
                }
            }
            sb.append(")  ");
            // Passing the logged-in user's pid here means a null account or user info from
            // DraraLorAccountManager would fail this call.
            return CSCommonSDKWCDBManager.getInstance().deleteByCondition(new EvaluationReport().getTableName(), sb.toString() + " and pid=? ", new String[]{DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""});
        } else {
            return -1;
        }
    }

    public static List<EvaluationReport> findALLData(long pid) {
        // The pid is joined into the where text rather than bound, and rows come back with the
        // largest sts first.
        return CSCommonSDKWCDBManager.getInstance().queryAllList(new EvaluationReport(), " where   pid =" + pid + "   order by sts desc");
    }

    /**
     * Hands back null, not an empty list, when no row is found, so callers must null-check before
     * iterating.
     */
    public static List<EvaluationReport> findAllItem() {
        List<EvaluationReport> items = CSCommonSDKWCDBManager.getInstance().queryForList(new EvaluationReport(), "", null);
        // Calling isEmpty here assumes queryForList returns a list rather than null.
        if (items.isEmpty()) {
            return null;
        }

        return items;
    }

    /**
     * Picks rows whose upload flag is still 0; like findAllItem it returns null when there are
     * none.
     */
    public static List<EvaluationReport> findAllItemNoUpload() {
        List<EvaluationReport> items = CSCommonSDKWCDBManager.getInstance().queryForList(new EvaluationReport(), " isUploadSuccess=0 ", null);
        if (items.isEmpty()) {
            return null;
        }

        return items;
    }

    /**
     * Looks up by sts alone, with no pid test, so with several users on one device the row
     * returned may belong to any of them.
     */
    public static EvaluationReport findItemByIdDB(long sts) {
        return CSCommonSDKWCDBManager.getInstance().queryForObject(new EvaluationReport(), " sts =  ?  ", new String[]{sts + ""});
    }

    public static void insert(EvaluationReport bloodOxygenBeanDB) {
        // Writes whatever the bean's fields hold, so the bean's pid, sts and isUploadSuccess must
        // be set first; a fresh bean carries 0 for all of them.
        CSCommonSDKWCDBManager.getInstance().insertOrUpdate(bloodOxygenBeanDB);
    }

    /**
     * Sets only the upload flag to 1 on rows matching both sts and pid, leaving every score column
     * as stored.
     */
    public static void updateUploadSuccess(long sts, long pid) {
        ContentValues cv = new ContentValues();
        // The value 1 is the one findAllItemNoUpload excludes, so a marked row stops being offered
        // for upload.
        cv.put("isUploadSuccess", 1);
        CSCommonSDKWCDBManager.getInstance().update(TAG, cv, "  sts = ? and pid =?  ", new String[]{sts + "", pid + ""});
    }

    /**
     * Column names here must match getTableCreateSql and mapRow exactly; adding a field means
     * changing all three.
     */
    @Override
    public ContentValues getContentValues() {
        // _id is left out so the database assigns it, and index is left out so it is never stored.
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("evaluationSys", evaluationSys);
        values.put("evaluationDia", evaluationDia);
        values.put("evaluationHr", evaluationHr);
        values.put("evaluationSpo2", evaluationSpo2);
        values.put("evaluationRespiratoryRate", evaluationRespiratoryRate);
        values.put("evaluationEcgAnalyseResult", evaluationEcgAnalyseResult);
        values.put("evaluationTired", evaluationTired);
        values.put("evaluationMentalStress", evaluationMentalStress);
        values.put("evaluationPressureResistance", evaluationPressureResistance);
        values.put("evaluationStressIndex", evaluationStressIndex);
        values.put("evaluationHrvResult", evaluationHrvResult);
        values.put("evaluationHrvAdvise", evaluationHrvAdvise);
        values.put("evaluationVascular_global_state", evaluationVascular_global_state);
        values.put("evaluationVascular_abnormal_risk_index", evaluationVascular_abnormal_risk_index);
        values.put("evaluationVascular_pressure_tolerance", evaluationVascular_pressure_tolerance);
        values.put("evaluationVascular_age", evaluationVascular_age);
        values.put("evaluationCardiovascularResult", evaluationCardiovascularResult);
        values.put("evaluationCardiovascularAdvise", evaluationCardiovascularAdvise);
        values.put("evaluationDrinkIndex", evaluationDrinkIndex);
        values.put("evaluationDrinkResult", evaluationDrinkResult);
        values.put("evaluationDrinkAdvise", evaluationDrinkAdvise);
        values.put("evaluationBodyHeat", evaluationBodyHeat);
        values.put("evaluationAllPercent", evaluationAllPercent);
        values.put("evaluationAllResult", evaluationAllResult);
        values.put("evaluationAllAdvise", evaluationAllAdvise);
        // sts is written like any other column; the table itself does not make it unique, since
        // only _id is the primary key.
        values.put("sts", sts);
        values.put("ets", ets);
        // The bean's current flag is written too, so saving a bean still holding 0 puts 0 into the
        // row's flag.
        values.put("isUploadSuccess", isUploadSuccess);
        return values;
    }

    
    public int getEvaluationSys() {
        return evaluationSys;
    }

    
    public void setEvaluationSys(int evaluationSys) {
        this.evaluationSys = evaluationSys;
    }

    
    public int getEvaluationDia() {
        return evaluationDia;
    }

    
    public void setEvaluationDia(int evaluationDia) {
        this.evaluationDia = evaluationDia;
    }

    
    public int getEvaluationHr() {
        return evaluationHr;
    }

    
    public void setEvaluationHr(int evaluationHr) {
        this.evaluationHr = evaluationHr;
    }

    
    public int getEvaluationSpo2() {
        return evaluationSpo2;
    }

    
    public void setEvaluationSpo2(int evaluationSpo2) {
        this.evaluationSpo2 = evaluationSpo2;
    }

    
    public int getEvaluationRespiratoryRate() {
        return evaluationRespiratoryRate;
    }

    
    public void setEvaluationRespiratoryRate(int evaluationRespiratoryRate) {
        this.evaluationRespiratoryRate = evaluationRespiratoryRate;
    }

    
    public int getEvaluationEcgAnalyseResult() {
        return evaluationEcgAnalyseResult;
    }

    
    public void setEvaluationEcgAnalyseResult(int evaluationEcgAnalyseResult) {
        this.evaluationEcgAnalyseResult = evaluationEcgAnalyseResult;
    }

    
    public int getEvaluationTired() {
        return evaluationTired;
    }

    
    public void setEvaluationTired(int evaluationTired) {
        this.evaluationTired = evaluationTired;
    }

    
    public int getEvaluationMentalStress() {
        return evaluationMentalStress;
    }

    
    public void setEvaluationMentalStress(int evaluationMentalStress) {
        this.evaluationMentalStress = evaluationMentalStress;
    }

    
    public int getEvaluationPressureResistance() {
        return evaluationPressureResistance;
    }

    
    public void setEvaluationPressureResistance(int evaluationPressureResistance) {
        this.evaluationPressureResistance = evaluationPressureResistance;
    }

    
    public int getEvaluationStressIndex() {
        return evaluationStressIndex;
    }

    
    public void setEvaluationStressIndex(int evaluationStressIndex) {
        this.evaluationStressIndex = evaluationStressIndex;
    }

    
    public int getEvaluationHrvResult() {
        return evaluationHrvResult;
    }

    
    public void setEvaluationHrvResult(int evaluationHrvResult) {
        this.evaluationHrvResult = evaluationHrvResult;
    }

    
    public int getEvaluationHrvAdvise() {
        return evaluationHrvAdvise;
    }

    
    public void setEvaluationHrvAdvise(int evaluationHrvAdvise) {
        this.evaluationHrvAdvise = evaluationHrvAdvise;
    }

    
    public int getEvaluationVascular_global_state() {
        return evaluationVascular_global_state;
    }

    
    public void setEvaluationVascular_global_state(int evaluationVascular_global_state) {
        this.evaluationVascular_global_state = evaluationVascular_global_state;
    }

    
    public int getEvaluationVascular_abnormal_risk_index() {
        return evaluationVascular_abnormal_risk_index;
    }

    
    public void setEvaluationVascular_abnormal_risk_index(int evaluationVascular_abnormal_risk_index) {
        this.evaluationVascular_abnormal_risk_index = evaluationVascular_abnormal_risk_index;
    }

    
    public int getEvaluationVascular_pressure_tolerance() {
        return evaluationVascular_pressure_tolerance;
    }

    
    public void setEvaluationVascular_pressure_tolerance(int evaluationVascular_pressure_tolerance) {
        this.evaluationVascular_pressure_tolerance = evaluationVascular_pressure_tolerance;
    }

    
    public int getEvaluationVascular_age() {
        return evaluationVascular_age;
    }

    
    public void setEvaluationVascular_age(int evaluationVascular_age) {
        this.evaluationVascular_age = evaluationVascular_age;
    }

    
    public int getEvaluationCardiovascularResult() {
        return evaluationCardiovascularResult;
    }

    
    public void setEvaluationCardiovascularResult(int evaluationCardiovascularResult) {
        this.evaluationCardiovascularResult = evaluationCardiovascularResult;
    }

    
    public int getEvaluationCardiovascularAdvise() {
        return evaluationCardiovascularAdvise;
    }

    
    public void setEvaluationCardiovascularAdvise(int evaluationCardiovascularAdvise) {
        this.evaluationCardiovascularAdvise = evaluationCardiovascularAdvise;
    }

    
    public int getEvaluationDrinkIndex() {
        return evaluationDrinkIndex;
    }

    
    public void setEvaluationDrinkIndex(int evaluationDrinkIndex) {
        this.evaluationDrinkIndex = evaluationDrinkIndex;
    }

    
    public int getEvaluationDrinkResult() {
        return evaluationDrinkResult;
    }

    
    public void setEvaluationDrinkResult(int evaluationDrinkResult) {
        this.evaluationDrinkResult = evaluationDrinkResult;
    }

    
    public int getEvaluationDrinkAdvise() {
        return evaluationDrinkAdvise;
    }

    
    public void setEvaluationDrinkAdvise(int evaluationDrinkAdvise) {
        this.evaluationDrinkAdvise = evaluationDrinkAdvise;
    }

    
    public int getEvaluationBodyHeat() {
        return evaluationBodyHeat;
    }

    
    public void setEvaluationBodyHeat(int evaluationBodyHeat) {
        this.evaluationBodyHeat = evaluationBodyHeat;
    }

    
    public int getEvaluationAllPercent() {
        return evaluationAllPercent;
    }

    
    public void setEvaluationAllPercent(int evaluationAllPercent) {
        this.evaluationAllPercent = evaluationAllPercent;
    }

    
    public int getEvaluationAllResult() {
        return evaluationAllResult;
    }

    
    public void setEvaluationAllResult(int evaluationAllResult) {
        this.evaluationAllResult = evaluationAllResult;
    }

    
    public int getEvaluationAllAdvise() {
        return evaluationAllAdvise;
    }

    
    public void setEvaluationAllAdvise(int evaluationAllAdvise) {
        this.evaluationAllAdvise = evaluationAllAdvise;
    }

    
    /**
     * Key of the row: deletes, the single-row lookup and upload marking all match on this value.
     */
    public long getSts() {
        return sts;
    }

    
    /**
     * Changing sts after saving means later deletes and updates target a different row, or none.
     */
    public void setSts(long sts) {
        this.sts = sts;
    }

    
    public long getEts() {
        return ets;
    }

    
    public void setEts(long ets) {
        this.ets = ets;
    }

    
    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    
    /**
     * Only 0 and 1 are used by the queries; other values are neither picked up as pending nor set
     * by updateUploadSuccess.
     */
    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    /**
     * Prints index too, although it is never stored, so a bean read back from the table shows
     * index=0.
     */
    @Override
    public String toString() {
        return "EvaluationReport{" +
                "pid=" + pid +
                ", index=" + index +
                ", evaluationSys=" + evaluationSys +
                ", evaluationDia=" + evaluationDia +
                ", evaluationHr=" + evaluationHr +
                ", evaluationSpo2=" + evaluationSpo2 +
                ", evaluationRespiratoryRate=" + evaluationRespiratoryRate +
                ", evaluationEcgAnalyseResult=" + evaluationEcgAnalyseResult +
                ", evaluationTired=" + evaluationTired +
                ", evaluationMentalStress=" + evaluationMentalStress +
                ", evaluationPressureResistance=" + evaluationPressureResistance +
                ", evaluationStressIndex=" + evaluationStressIndex +
                ", evaluationHrvResult=" + evaluationHrvResult +
                ", evaluationHrvAdvise=" + evaluationHrvAdvise +
                ", evaluationVascular_global_state=" + evaluationVascular_global_state +
                ", evaluationVascular_abnormal_risk_index=" + evaluationVascular_abnormal_risk_index +
                ", evaluationVascular_pressure_tolerance=" + evaluationVascular_pressure_tolerance +
                ", evaluationVascular_age=" + evaluationVascular_age +
                ", evaluationCardiovascularResult=" + evaluationCardiovascularResult +
                ", evaluationCardiovascularAdvise=" + evaluationCardiovascularAdvise +
                ", evaluationDrinkIndex=" + evaluationDrinkIndex +
                ", evaluationDrinkResult=" + evaluationDrinkResult +
                ", evaluationDrinkAdvise=" + evaluationDrinkAdvise +
                ", evaluationBodyHeat=" + evaluationBodyHeat +
                ", evaluationAllPercent=" + evaluationAllPercent +
                ", evaluationAllResult=" + evaluationAllResult +
                ", evaluationAllAdvise=" + evaluationAllAdvise +
                ", sts=" + sts +
                ", ets=" + ets +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }

    
    /**
     * Sets the 25 score fields only; pid, index, sts, ets and isUploadSuccess stay 0, so pid and
     * sts must be set before the bean is saved or matched.
     */
    public EvaluationReport(int evaluationSys, int evaluationDia, int evaluationHr, int evaluationSpo2, int evaluationRespiratoryRate, int evaluationEcgAnalyseResult, int evaluationTired, int evaluationMentalStress, int evaluationPressureResistance, int evaluationStressIndex, int evaluationHrvResult, int evaluationHrvAdvise, int evaluationVascular_global_state, int evaluationVascular_abnormal_risk_index, int evaluationVascular_pressure_tolerance, int evaluationVascular_age, int evaluationCardiovascularResult, int evaluationCardiovascularAdvise, int evaluationDrinkIndex, int evaluationDrinkResult, int evaluationDrinkAdvise, int evaluationBodyHeat, int evaluationAllPercent, int evaluationAllResult, int evaluationAllAdvise) {
        this.evaluationSys = evaluationSys;
        this.evaluationDia = evaluationDia;
        this.evaluationHr = evaluationHr;
        this.evaluationSpo2 = evaluationSpo2;
        this.evaluationRespiratoryRate = evaluationRespiratoryRate;
        this.evaluationEcgAnalyseResult = evaluationEcgAnalyseResult;
        this.evaluationTired = evaluationTired;
        this.evaluationMentalStress = evaluationMentalStress;
        this.evaluationPressureResistance = evaluationPressureResistance;
        this.evaluationStressIndex = evaluationStressIndex;
        this.evaluationHrvResult = evaluationHrvResult;
        this.evaluationHrvAdvise = evaluationHrvAdvise;
        this.evaluationVascular_global_state = evaluationVascular_global_state;
        this.evaluationVascular_abnormal_risk_index = evaluationVascular_abnormal_risk_index;
        this.evaluationVascular_pressure_tolerance = evaluationVascular_pressure_tolerance;
        this.evaluationVascular_age = evaluationVascular_age;
        this.evaluationCardiovascularResult = evaluationCardiovascularResult;
        this.evaluationCardiovascularAdvise = evaluationCardiovascularAdvise;
        this.evaluationDrinkIndex = evaluationDrinkIndex;
        this.evaluationDrinkResult = evaluationDrinkResult;
        this.evaluationDrinkAdvise = evaluationDrinkAdvise;
        this.evaluationBodyHeat = evaluationBodyHeat;
        this.evaluationAllPercent = evaluationAllPercent;
        this.evaluationAllResult = evaluationAllResult;
        this.evaluationAllAdvise = evaluationAllAdvise;
    }

    /**
     * Builds the CREATE TABLE text for the table named by getTableName; IF NOT EXISTS makes
     * repeated calls harmless once the table exists.
     */
    @Override
    public String getTableCreateSql() {
        // Every value column is INTEGER; pid, sts and ets are filled from long fields and the rest
        // from int fields.
        String sql = "CREATE TABLE IF NOT EXISTS  " + getTableName() + " (" +
                " _id  INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                "   pid INTEGER" +
                ",   evaluationSys INTEGER" +
                ",   evaluationDia INTEGER" +
                ",   evaluationHr INTEGER" +
                ",   evaluationSpo2 INTEGER" +
                ",   evaluationRespiratoryRate INTEGER" +
                ",   evaluationEcgAnalyseResult  INTEGER" +
                ",   evaluationTired  INTEGER" +
                ",   evaluationMentalStress  INTEGER" +
                ",   evaluationPressureResistance  INTEGER" +
                ",   evaluationStressIndex  INTEGER" +
                ",   evaluationHrvResult  INTEGER" +
                ",   evaluationHrvAdvise  INTEGER" +
                ",   evaluationVascular_global_state  INTEGER" +
                ",   evaluationVascular_abnormal_risk_index  INTEGER" +
                ",   evaluationVascular_pressure_tolerance  INTEGER" +
                ",   evaluationVascular_age  INTEGER" +
                ",   evaluationCardiovascularResult  INTEGER" +
                ",   evaluationCardiovascularAdvise  INTEGER" +
                ",   evaluationDrinkIndex  INTEGER" +
                ",   evaluationDrinkResult  INTEGER" +
                ",   evaluationDrinkAdvise  INTEGER" +
                ",   evaluationBodyHeat  INTEGER" +
                ",   evaluationAllPercent  INTEGER" +
                ",   evaluationAllResult  INTEGER" +
                ",   evaluationAllAdvise  INTEGER" +
                ",   sts  INTEGER" +
                ",   ets  INTEGER" +
                ",   isUploadSuccess  INTEGER)";
        return sql;
    }

    /**
     * Returning null declares no extra index, so lookups on sts or pid scan the table.
     */
    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * Shared by the create SQL and the static helpers; updateUploadSuccess uses TAG directly,
     * which is the same string.
     */
    @Override
    public String getTableName() {
        return TAG;
    }

    /**
     * Declares sts as the key column name handed to the database manager alongside the key value
     * below.
     */
    @Override
    public String getTableKey() {
        return "sts";
    }

    /**
     * Turns sts into its decimal text, e.g. sts 42 gives "42", matching the string form used by
     * the bound sts parameters.
     */
    @Override
    public String getTableKeyValue() {
        return sts + "";
    }

    /**
     * Returns the stored owner id; deleteTable and updateUploadSuccess callers pass this value to
     * match rows.
     */
    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Copies one Cursor row into a new bean by looking up each column by name, so column order in
     * the table does not matter.
     */
    @Override
    public EvaluationReport mapRow(Cursor cursor) {
        EvaluationReport bean = new EvaluationReport();
        // pid is read as a long to keep the full range of the INTEGER column, as are sts and ets
        // below.
        bean.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        bean.setEvaluationSys(cursor.getInt(cursor.getColumnIndex("evaluationSys")));
        bean.setEvaluationDia(cursor.getInt(cursor.getColumnIndex("evaluationDia")));
        bean.setEvaluationHr(cursor.getInt(cursor.getColumnIndex("evaluationHr")));
        bean.setEvaluationSpo2(cursor.getInt(cursor.getColumnIndex("evaluationSpo2")));
        bean.setEvaluationRespiratoryRate(cursor.getInt(cursor.getColumnIndex("evaluationRespiratoryRate")));
        bean.setEvaluationEcgAnalyseResult(cursor.getInt(cursor.getColumnIndex("evaluationEcgAnalyseResult")));
        bean.setEvaluationTired(cursor.getInt(cursor.getColumnIndex("evaluationTired")));
        bean.setEvaluationMentalStress(cursor.getInt(cursor.getColumnIndex("evaluationMentalStress")));
        bean.setEvaluationPressureResistance(cursor.getInt(cursor.getColumnIndex("evaluationPressureResistance")));
        bean.setEvaluationStressIndex(cursor.getInt(cursor.getColumnIndex("evaluationStressIndex")));
        bean.setEvaluationHrvResult(cursor.getInt(cursor.getColumnIndex("evaluationHrvResult")));
        bean.setEvaluationHrvAdvise(cursor.getInt(cursor.getColumnIndex("evaluationHrvAdvise")));
        bean.setEvaluationVascular_global_state(cursor.getInt(cursor.getColumnIndex("evaluationVascular_global_state")));
        bean.setEvaluationVascular_abnormal_risk_index(cursor.getInt(cursor.getColumnIndex("evaluationVascular_abnormal_risk_index")));
        bean.setEvaluationVascular_pressure_tolerance(cursor.getInt(cursor.getColumnIndex("evaluationVascular_pressure_tolerance")));
        bean.setEvaluationVascular_age(cursor.getInt(cursor.getColumnIndex("evaluationVascular_age")));
        bean.setEvaluationCardiovascularResult(cursor.getInt(cursor.getColumnIndex("evaluationCardiovascularResult")));
        bean.setEvaluationCardiovascularAdvise(cursor.getInt(cursor.getColumnIndex("evaluationCardiovascularAdvise")));
        bean.setEvaluationDrinkIndex(cursor.getInt(cursor.getColumnIndex("evaluationDrinkIndex")));
        bean.setEvaluationDrinkResult(cursor.getInt(cursor.getColumnIndex("evaluationDrinkResult")));
        bean.setEvaluationDrinkAdvise(cursor.getInt(cursor.getColumnIndex("evaluationDrinkAdvise")));
        bean.setEvaluationBodyHeat(cursor.getInt(cursor.getColumnIndex("evaluationBodyHeat")));
        bean.setEvaluationAllPercent(cursor.getInt(cursor.getColumnIndex("evaluationAllPercent")));
        bean.setEvaluationAllResult(cursor.getInt(cursor.getColumnIndex("evaluationAllResult")));
        bean.setEvaluationAllAdvise(cursor.getInt(cursor.getColumnIndex("evaluationAllAdvise")));
        // getColumnIndex returns -1 for a name not in the result, so a query that does not select
        // this column would fail when read.
        bean.setSts(cursor.getLong(cursor.getColumnIndex("sts")));
        bean.setEts(cursor.getLong(cursor.getColumnIndex("ets")));
        // _id and index are not read, so the bean carries no row id and its index stays 0.
        bean.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        return bean;
    }
}
