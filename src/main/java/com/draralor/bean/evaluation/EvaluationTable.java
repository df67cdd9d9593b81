/*
 * Maps one evaluation row, holding demographic, cholesterol, blood-pressure and body values, to a
 * SQLite table and back, and wraps the table's queries as static helpers on the shared
 * CommonDatabase instance. A row is written via getContentValues and read via mapRow, and both
 * must use the column names in getTableCreateSql. The pair of updatets and type picks out rows for
 * deleteTable and updateSuccessState. isUploadSuccess tracks upload state: getNotAllData lists
 * rows where it is 0, and updateSuccessState later rewrites it.
 */
package com.draralor.bean.evaluation;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;

public class EvaluationTable implements CSSQLiteDataBaseModel<EvaluationTable>, Serializable{

    /**
     * getSimpleName yields the class name, which serves as the table name and is also passed
     * straight to update in updateSuccessState. Renaming the class therefore renames the table.
     */
    private static final String TAG = EvaluationTable.class.getSimpleName();
    public static final int TYPE_TIP_CONTINUE_BEFORE_MEASURE = 200;
    public static final int TYPE_TIP_DYNAMIC_BEFORE_MEASURE = 201;
    public static final int TYPE_TIP_SINGLE_BEFORE_MEASURE = 202;
    public static final int TYPE_FRAMINGHAM = 0;
    public static final int TYPE_ICVD = 1;
    public static final int TYPE_COMPLETE_CARDIOVASCULAR=2;
    private long pid;

    private int age;

    private int sex;

    /**
     * 总胆固醇
     */
    private float zdgc;
    /**
     * 是否吸烟
     */
    private int smoke;

    /**
     * 高密度脂蛋白胆固醇
     */
    private float HDL;

    private int sys;
    private int treatOrNot;

    // 评估报告
    private int evaluation_report;

    /**
     * Reported as the table key. Together with type, it picks the rows that deleteTable and
     * updateSuccessState act on.
     */
    private long updatets;

    /**
     * Rows holding 0 here are the ones getNotAllData returns. Besides insert, updateSuccessState
     * is the helper that writes this column.
     */
    private int isUploadSuccess;

    /**
     * Matched together with updatets, so two rows sharing an updatets but differing in type are
     * deleted or updated separately.
     */
    private int type;
    private int height;
    private float weight;
    private long birthdate;
    private int zdgcu;



    /**
     * The condition 1=? bound to "1" holds for every row, so this empties the table.
     */
    public static void deleteAllTable() {
        CommonDatabase.getInstance().deleteByCondition(new EvaluationTable().getTableName(),
                "  1=? ",
                new String[]{"1"});
    }

    /**
     * The numbers become strings by concatenation. updatets 42 and type 1 become "42" and "1", and
     * SQLite applies numeric affinity when comparing them with the INTEGER columns, so they still
     * match.
     */
    public static void deleteTable(EvaluationTable bean) {
        CommonDatabase.getInstance().deleteByCondition(new EvaluationTable().getTableName(),
                "  updatets = ? and type =?  ",
                new String[]{bean.getUpdatets()+"",bean.getType()+""});
    }

    /**
     * Returns null rather than an empty list when the table is empty, so callers must null-check.
     */
    public static List<EvaluationTable> findAllItem() {
        List<EvaluationTable> list = CommonDatabase.getInstance().queryForList(new EvaluationTable(), "", null);
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * The filter is written into the SQL with no placeholders, hence the null argument array. This
     * also returns null instead of an empty list when no row matches.
     */
    public static List<EvaluationTable> getNotAllData() {
        List<EvaluationTable> list = CommonDatabase.getInstance().queryForList(new EvaluationTable(),
                " isUploadSuccess =0 ",
                null);
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }


    public static void insert(EvaluationTable bean) {
        CommonDatabase.getInstance().insertOrUpdate(bean);
    }


    /**
     * Changes only isUploadSuccess, and only on rows matching both updatets and type; every other
     * column keeps its stored value.
     */
    public static void updateSuccessState(long updatets, int type, int isUploadSuccess) {
        ContentValues cv = new ContentValues();
        cv.put("isUploadSuccess", isUploadSuccess);
        CommonDatabase.getInstance().update(TAG, cv, "  updatets = ? and type =?  ", new String[]{"" + updatets, "" + type});
    }




    public int getAge() {
        return age;
    }

    public long getBirthdate() {
        return birthdate;
    }

    /**
     * Keys must equal the column names in getTableCreateSql and mapRow. Float fields go to REAL
     * columns, and int and long fields go to INTEGER columns.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("age", age);
        cv.put("sex", sex);
        cv.put("zdgc", zdgc);
        cv.put("smoke", smoke);
        cv.put("HDL", HDL);
        cv.put("sys", sys);
        cv.put("treatOrNot", treatOrNot);
        cv.put("evaluation_report", evaluation_report);
        cv.put("updatets", updatets);
        cv.put("isUploadSuccess", isUploadSuccess);
        cv.put("type", type);
        cv.put("height", height);
        cv.put("weight", weight);
        cv.put("birthdate", birthdate);
        cv.put("zdgcu",zdgcu);
        return cv;
    }

    public int getEvaluation_report() {
        return evaluation_report;
    }

    public float getHDL() {
        return HDL;
    }

    public int getHeight() {
        return height;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public long getPid() {
        return pid;
    }

    public int getSex() {
        return sex;
    }

    public int getSmoke() {
        return smoke;
    }

    public int getSys() {
        return sys;
    }

    /**
     * _id is an auto-increment key the bean never reads or writes. The other sixteen columns
     * correspond one-to-one with the fields written in getContentValues.
     */
    @Override
    public String getTableCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(" ");
        sb.append(getTableName());
        sb.append(" ");
        sb.append("( _id  INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("  pid INTEGER, ");
        sb.append("  age INTEGER, ");
        sb.append("  sex INTEGER, ");
        sb.append("  zdgc REAL, ");
        sb.append("  smoke INTEGER, ");
        sb.append("  HDL REAL, ");
        sb.append("  sys INTEGER, ");
        sb.append("  treatOrNot INTEGER, ");
        sb.append("  evaluation_report INTEGER, ");
        sb.append("  updatets INTEGER, ");
        sb.append("  isUploadSuccess INTEGER, ");
        sb.append("  type INTEGER, ");
        sb.append("  height INTEGER, ");
        sb.append("  weight REAL, ");
        sb.append("  birthdate INTEGER, ");
        sb.append("  zdgcu INTEGER)");
        return sb.toString();
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    /**
     * "" + updatets turns the long into its decimal text, matching the key column named by
     * getTableKey.
     */
    @Override
    public String getTableKeyValue() {
        return "" + updatets;
    }

    @Override
    public String getTableKey() {
        return "updatets";
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    public int getTreatOrNot() {
        return treatOrNot;
    }

    public int getType() {
        return type;
    }

    public long getUpdatets() {
        return updatets;
    }

    public float getWeight() {
        return weight;
    }

    public float getZdgc() {
        return zdgc;
    }

    public int getZdgcu() {
        return zdgcu;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setEvaluation_report(int evaluation_report) {
        this.evaluation_report = evaluation_report;
    }

    public void setHDL(float HDL) {
        this.HDL = HDL;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTreatOrNot(int treatOrNot) {
        this.treatOrNot = treatOrNot;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatets(long updatets) {
        this.updatets = updatets;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setZdgc(float zdgc) {
        this.zdgc = zdgc;
    }

    public void setZdgcu(int zdgcu) {
        this.zdgcu = zdgcu;
    }

    @Override
    public String toString() {
        return "EvaluationTable{" +
                "pid=" + pid +
                ", age=" + age +
                ", sex=" + sex +
                ", zdgc=" + zdgc +
                ", smoke=" + smoke +
                ", HDL=" + HDL +
                ", sys=" + sys +
                ", treatOrNot=" + treatOrNot +
                ", evaluation_report=" + evaluation_report +
                ", updatets=" + updatets +
                ", isUploadSuccess=" + isUploadSuccess +
                ", type=" + type +
                ", height=" + height +
                ", weight=" + weight +
                ", birthdate=" + birthdate +
                ", zdgcu=" + zdgcu +
                '}';
    }

    /**
     * Reads each column by name into a fresh bean, using getFloat for the REAL columns and getLong
     * for pid, updatets and birthdate, so the long values are not cut to int.
     */
    @Override
    public EvaluationTable mapRow(Cursor cursor) {
        EvaluationTable bean = new EvaluationTable();
        bean.setPid(cursor.getLong(cursor.getColumnIndex("pid")));
        bean.setAge(cursor.getInt(cursor.getColumnIndex("age")));
        bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
        bean.setZdgc(cursor.getFloat(cursor.getColumnIndex("zdgc")));
        bean.setSmoke(cursor.getInt(cursor.getColumnIndex("smoke")));
        bean.setHDL(cursor.getFloat(cursor.getColumnIndex("HDL")));
        bean.setSys(cursor.getInt(cursor.getColumnIndex("sys")));
        bean.setTreatOrNot(cursor.getInt(cursor.getColumnIndex("treatOrNot")));
        bean.setEvaluation_report(cursor.getInt(cursor.getColumnIndex("evaluation_report")));
        bean.setUpdatets(cursor.getLong(cursor.getColumnIndex("updatets")));
        bean.setIsUploadSuccess(cursor.getInt(cursor.getColumnIndex("isUploadSuccess")));
        bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        bean.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        bean.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));
        bean.setBirthdate(cursor.getLong(cursor.getColumnIndex("birthdate")));
        bean.setZdgcu(cursor.getInt(cursor.getColumnIndex("zdgcu")));

        return bean;
    }
}
