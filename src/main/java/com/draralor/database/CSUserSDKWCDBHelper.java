/*
 * Opens a per-user database under the file name the caller passes in, with its version taken from
 * Constants.DEFAULT_COPY. The stored context and name are used only by onDelete to find and delete
 * that file.
 */
package com.draralor.database;

import android.content.Context;

import com.draralor.Constants;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSUserSDKWCDBHelper extends SQLiteOpenHelper {

    private Context mContext;
    private String mDataBaseName = null;


    public CSUserSDKWCDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, Constants.DEFAULT_COPY.intValue(), null);
        this.mContext = context;
        this.mDataBaseName = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean onDelete() {
        // Returns whether the named database file was deleted.
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(mDataBaseName));
    }
}
