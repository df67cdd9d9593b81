/*
 * Checks two database behaviours with the WCDB SQLite classes under Robolectric. The upgrade test
 * opens one file at version 1 to create and fill an old DynamicHrUploadTable, reopens it at
 * version 2 so onUpgrade runs CSSQLiteUpdateUtils.upgradeTable with the bean's schema, then reads
 * the old rows back together with a new column. The batch test writes two Row models through
 * CommonDatabase.insertOrUpdateList where the second one breaks a NOT NULL rule, and expects the
 * whole batch to be undone.
 */
package com.draralor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;

import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.databases.CommonDatabase;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Upgrading a table of an older database version to the bean's schema keeps its rows, and a batch
 * write that fails partway keeps and counts none of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    /**
     * Both versions use the same file name, so the version-2 helper finds the version-1 database
     * and runs onUpgrade from 1 to 2.
     */
    private static SQLiteOpenHelper helper(Context context, int version) {
        return new SQLiteOpenHelper(context, "Upgrade.db", null, version, null) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // version 1: the table before its spo2 and dname columns
                db.execSQL("CREATE TABLE DynamicHrUploadTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, sts INTEGER, hr INTEGER, isUploadSuccess INTEGER)");
                // Two rows with sts 1000 and 2000, so the ordered query below can tell them apart.
                db.execSQL("INSERT INTO DynamicHrUploadTable (pid, sts, hr, isUploadSuccess) VALUES (7, 1000, 64, 0)");
                db.execSQL("INSERT INTO DynamicHrUploadTable (pid, sts, hr, isUploadSuccess) VALUES (7, 2000, 70, 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                CSSQLiteUpdateUtils.upgradeTable(db, new DynamicHrUploadTable(), CSSQLiteUpdateUtils.OPERATION_TYPE.ADD);
            }
        };
    }

    @Test
    public void upgradeAddsTheNewColumnsAndKeepsTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Closed so the next helper reopens the file and triggers the upgrade.
        helper(context, 1).getWritableDatabase().close();
        SQLiteDatabase db = helper(context, 2).getWritableDatabase();
        // ORDER BY sts returns the 1000 row (hr 64) first and the 2000 row (hr 70) second.
        Cursor c = db.rawQuery("SELECT hr, isUploadSuccess, spo2 FROM DynamicHrUploadTable ORDER BY sts", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(64, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.moveToNext();
        assertEquals(70, c.getInt(0));
        assertEquals(1, c.getInt(1));
        // getInt yields 0 for both a stored 0 and a NULL, so this holds either way for the added
        // spo2 column.
        assertEquals(0, c.getInt(2));
        c.close();
        // No DynamicHrUploadTable_temp table may remain in sqlite_master once the upgrade has
        // finished.
        assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name='DynamicHrUploadTable_temp'", null).getCount());
    }

    /** A row keyed by k; its table refuses a null v, so updating a kept row with none fails. */
    private static final class Row implements CSSQLiteDataBaseModel<Row> {
        private final String k;
        private final String v;

        Row(String k, String v) {
            this.k = k;
            this.v = v;
        }

        public String getTableCreateSql() {
            // v is NOT NULL, so any write of a Row whose v is null fails.
            return "CREATE TABLE Batch (k TEXT, v TEXT NOT NULL)";
        }

        public String getTableIndexSql() {
            return null;
        }

        public String getTableName() {
            return "Batch";
        }

        public String getTableKey() {
            return "k";
        }

        public String getTableKeyValue() {
            return k;
        }

        public ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            values.put("k", k);
            values.put("v", v);
            return values;
        }

        /**
         * Rows are never read back as objects in this test, so mapping returns null.
         */
        public Row mapRow(Cursor cursor) {
            return null;
        }
    }

    @Test
    public void aBatchThatFailsPartwayCountsNoRowAndKeepsNone() {
        CommonDatabase db = CommonDatabase.getInstance();
        // A Row with nulls is built only to get the table's create statement.
        db.execSQL(new Row(null, null).getTableCreateSql());
        // "b" exists beforehand, so the batch's second row becomes an update that sets v to null
        // and fails.
        db.execSQL("INSERT INTO Batch (k, v) VALUES ('b', 'old')");
        ArrayList<CSSQLiteDataBaseModel> rows = new ArrayList<>();
        rows.add(new Row("a", "new"));
        rows.add(new Row("b", null));
        // The return counts rows written; 0 means row "a", written before the failure, was rolled
        // back too.
        assertEquals(0, db.insertOrUpdateList(rows));
        assertFalse(db.isExistsByField("Batch", "k", "a"));
    }
}
