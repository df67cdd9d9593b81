/*
 * Opens one user's database under a file name given by the caller, with version
 * Constants.DEFAULT_COPY, and creates the dynamic heart-rate and blood-oxygen upload tables.
 * onDelete resolves that same name in the app's database directory, so it deletes exactly the file
 * this helper opened.
 */
package com.draralor.databases;

import android.content.Context;

import com.draralor.Constants;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    private String databaseName;
    private Context context;

    public UserDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, Constants.DEFAULT_COPY, null);
        this.context = context;
        this.databaseName = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 动态心率记录表
        String createDynamicHrUploadTableSql = new DynamicHrUploadTable().getTableCreateSql();
        db.execSQL(createDynamicHrUploadTableSql);
        // 动态血氧记录表
        String createDynamicSpo2UploadTableSql = new DynamicSpo2UploadTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2UploadTableSql);

    }

    /**
     * 删除数据库
     */
    public boolean onDelete() {
        File file = context.getDatabasePath(databaseName);
        return SQLiteDatabase.deleteDatabase(file);
    }

    /**
     * Replays both creates, which must work when the table already exists because they are not in
     * a try. Then, for stored versions below 4, it runs the heart-rate SPO2 statement and discards
     * any exception.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 动态心率记录表
        String createDynamicHrUploadTableSql = new DynamicHrUploadTable().getTableCreateSql();
        db.execSQL(createDynamicHrUploadTableSql);
        // 动态血氧记录表
        String createDynamicSpo2UploadTableSql = new DynamicSpo2UploadTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2UploadTableSql);
        if (oldVersion < 4) {
            try {
                db.execSQL(DynamicHrUploadTable.INSERT_SPO2_SQL);
            } catch (Exception e) {
            }
        }
    }
}
