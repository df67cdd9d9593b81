/*
 * Builds and migrates the ProductCommon database through WCDB's open helper at schema version 8. A
 * new database runs the create SQL of the four log tables in onCreate. An existing older database
 * goes through onUpgrade, which reruns three of those creates and then applies only the column
 * additions and table creation newer than oldVersion. Each upgrade statement sits in its own try
 * block, so a failing one is printed and the rest still run.
 */
package com.draralor.test.databases;

import android.content.Context;

import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.test.log.ProductSnTimeTempLog;
import com.draralor.test.log.ProductX3TestLog;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSCommonProductWCDBHelper extends SQLiteOpenHelper {
    private Context context;

    public CSCommonProductWCDBHelper(Context context) {
        // Raising the version 8 here is what makes the helper call onUpgrade on an existing file,
        // so each new migration step there needs a matching oldVersion check.
        super(context, "ProductCommon.db", null, 8, null);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new ProductActiveLogTable().getTableCreateSql());
        db.execSQL(new ProductSnTimeTempLog().getTableCreateSql());
        db.execSQL(new ProductX3TestLog().getTableCreateSql());
        db.execSQL(new ProductRingTestLogTable().getTableCreateSql());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(new ProductActiveLogTable().getTableCreateSql());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(new ProductSnTimeTempLog().getTableCreateSql());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(new ProductX3TestLog().getTableCreateSql());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each check tests oldVersion alone, so an upgrade from 5 to 8 runs alterAddSpo2Led,
        // alterAddTemp2 and the ProductRingTestLogTable create, in that order.
        if (oldVersion < 4) {
            try {
                db.execSQL(ProductX3TestLog.alterAddPhoneInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 5) {
            try {
                db.execSQL(ProductX3TestLog.alterAddIsUpload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 6) {
            try {
                db.execSQL(ProductX3TestLog.alterAddSpo2Led);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 7) {
            try {
                db.execSQL(ProductX3TestLog.alterAddTemp2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 8) {
            try {
                db.execSQL(new ProductRingTestLogTable().getTableCreateSql());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
