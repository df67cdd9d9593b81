/*
 * Checks that CSSQLiteUpdateUtils.upgradeTable, called from a WCDB open helper's onUpgrade, brings
 * an older DynamicHrUploadTable up to the bean's schema and keeps its rows. The helper factory
 * builds the same database file at two versions. Opening at version 1 runs onCreate, which makes
 * the old table and two rows. Reopening at version 2 makes the helper run onUpgrade, because the
 * stored version is lower. The test then reads the rows back through an added column and checks
 * that no temporary table is left.
 */
package com.draralor.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draralor.bean.measure.DynamicHrUploadTable;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upgrading a table of an older database version to the bean's schema keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    /**
     * Both helpers use the file name "Upgrade.db", so the second open finds the database the first
     * one made. Only the version differs, and that difference is what starts onUpgrade.
     */
    private static SQLiteOpenHelper helper(Context context, int version) {
        return new SQLiteOpenHelper(context, "Upgrade.db", null, version, null) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // version 1: the table before its spo2 and dname columns
                db.execSQL("CREATE TABLE DynamicHrUploadTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, sts INTEGER, hr INTEGER, isUploadSuccess INTEGER)");
                // The two rows have different sts values, so ORDER BY sts returns them in a fixed
                // order: 1000 (hr 64) first, then 2000 (hr 70).
                db.execSQL("INSERT INTO DynamicHrUploadTable (pid, sts, hr, isUploadSuccess) VALUES (7, 1000, 64, 0)");
                db.execSQL("INSERT INTO DynamicHrUploadTable (pid, sts, hr, isUploadSuccess) VALUES (7, 2000, 70, 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // ADD is passed whatever oldVersion and newVersion are; with only versions 1 and 2
                // there is a single step.
                CSSQLiteUpdateUtils.upgradeTable(db, new DynamicHrUploadTable(), CSSQLiteUpdateUtils.OPERATION_TYPE.ADD);
            }
        };
    }

    @Test
    public void upgradeAddsTheNewColumnsAndKeepsTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Closing releases the file so the version-2 helper can open it and upgrade it.
        helper(context, 1).getWritableDatabase().close();
        SQLiteDatabase db = helper(context, 2).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT hr, isUploadSuccess, spo2 FROM DynamicHrUploadTable ORDER BY sts", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(64, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.moveToNext();
        assertEquals(70, c.getInt(0));
        assertEquals(1, c.getInt(1));
        // The old rows never held spo2, so after the upgrade the column reads back as 0.
        assertEquals(0, c.getInt(2));
        c.close();
        // The upgrade must not leave a table named DynamicHrUploadTable_temp in sqlite_master.
        assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name='DynamicHrUploadTable_temp'", null).getCount());
    }
}
