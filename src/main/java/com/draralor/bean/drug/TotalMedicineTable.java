/*
 * Maps a two-column SQLite table of name and hword text to objects and back, and wraps common
 * queries on it as static helpers. Every helper goes through the shared CommonDatabase instance
 * and passes a throwaway instance, from which the database layer reads the table name, row mapper
 * or content values. Rows are written through getContentValues and read back through mapRow. The
 * table is created from getTableCreateSql, whose column names must match the keys those two
 * methods use. name is reported as the table key.
 */
package com.draralor.bean.drug;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TotalMedicineTable implements CSSQLiteDataBaseModel<TotalMedicineTable> {

    private static final String TAG = "TotalMedicineTable";

    private String name;
    private String hword;


    public TotalMedicineTable(String name, String hword) {
        this.name = name;
        this.hword = hword;
    }

    public TotalMedicineTable() {
    }

    /**
     * Loads every row and indexes it by name. When two rows share a name, the later one replaces
     * the earlier in the map, so the map can hold fewer entries than the table has rows.
     */
    public static HashMap<String, TotalMedicineTable> getAllTable() {
        List<TotalMedicineTable> list =CommonDatabase.getInstance().queryAllList(new TotalMedicineTable(),"");
        HashMap<String, TotalMedicineTable> cmap=new HashMap<>();
        for(TotalMedicineTable table:list){
            cmap.put(table.getName(),table);
        }

        return cmap;
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers must null-check here.
     * The two like-searches below return an empty list instead.
     */
    public static List<TotalMedicineTable> findAllItem() {
        List<TotalMedicineTable> list = CommonDatabase.getInstance().queryForList(new TotalMedicineTable(), "", null);
        if (list.isEmpty()) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * Looks up a row whose name equals the argument. The argument is bound as a parameter rather
     * than pasted into the SQL.
     */
    public static TotalMedicineTable findItemByIdDB(String usermsg) {

        TotalMedicineTable targetInfo = CommonDatabase.getInstance().queryForObject(new TotalMedicineTable(),
                " name =  ?  ",
                new String[]{usermsg});

        return targetInfo;
    }

    /**
     * The argument goes into LIKE with no wildcards added. So "a" matches only an hword equal to
     * "a" (SQLite LIKE ignores ASCII case), while "a%" matches every hword starting with a.
     */
    public static List<TotalMedicineTable> findItemByFirstname(String name) {
        List<TotalMedicineTable> list = CommonDatabase.getInstance().queryForList(new TotalMedicineTable(), "hword like ?", new String[]{name});
        if (list.isEmpty()) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    /**
     * Same pattern rule as findItemByFirstname, but applied to the name column.
     */
    public static List<TotalMedicineTable> findItemByFullname(String name) {
        List<TotalMedicineTable> list = CommonDatabase.getInstance().queryForList(new TotalMedicineTable(), "name like ?", new String[]{name});
        if (list.isEmpty()) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    /**
     * Deletes every row whose name equals the bean's name, so duplicate rows with that name all
     * go.
     */
    public static void deleteTable(TotalMedicineTable bean) {
        CommonDatabase.getInstance().deleteByCondition(new TotalMedicineTable().getTableName(),
                "  name = ?  ",
                new String[]{bean.getName()});
    }

    /**
     * The condition 1=? bound to "1" is true for every row, so this empties the table while still
     * passing a where clause.
     */
    public static void deleteAllTable() {
        CommonDatabase.getInstance().deleteByCondition(new TotalMedicineTable().getTableName(),
                "  1=? ",
                new String[]{"1"});
    }

    public static void insert(TotalMedicineTable bean) {
        CommonDatabase.getInstance().insertOrUpdate(bean);
    }


    /**
     * Empties the table first and then inserts the given beans, so stored rows absent from the
     * list are gone afterwards. Copying into a list of the interface type lets the beans be handed
     * to insertOrUpdateList.
     */
    public static void updateAndDelete(List<TotalMedicineTable> beans) {
        deleteAllTable();
        ArrayList<CSSQLiteDataBaseModel> cssqLiteDataBaseModels = new ArrayList<>();
        cssqLiteDataBaseModels.addAll(beans);
        CommonDatabase.getInstance().insertOrUpdateList(cssqLiteDataBaseModels);

    }

    public String getName() {
        return name;
    }

    public String getHword() {
        return hword;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHword(String hword) {
        this.hword = hword;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TotalMedicineTable)) {
            return false;
        }
        TotalMedicineTable that = (TotalMedicineTable) obj;
        return that.hword.equals(this.hword) &&
               that.name.equals(this.name);

    }

    /**
     * Builds a fresh bean from the cursor's current row and finds each column by name, so the
     * column order in the table does not matter.
     */
    @Override
    public TotalMedicineTable mapRow(Cursor cursor) {
        TotalMedicineTable tableBean = new TotalMedicineTable();

        tableBean.setName(cursor.getString(cursor.getColumnIndex("name")));
        tableBean.setHword(cursor.getString(cursor.getColumnIndex("hword")));
        return tableBean;
    }


    @Override
    public String getTableName() {
        return TAG;
    }

    /**
     * The _id column is an auto-increment key that the bean never reads or writes; name and hword
     * are the only stored values.
     */
    @Override
    public String getTableCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(" ");
        sb.append(getTableName());
        sb.append(" ");
        sb.append("( _id  INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("  name TEXT, ");
        sb.append("  hword TEXT)");
        return sb.toString();
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public String getTableKeyValue() {
        return name;
    }

    @Override
    public String getTableKey() {
        return "name";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("hword", hword);
        return cv;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
