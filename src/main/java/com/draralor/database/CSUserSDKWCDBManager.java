/*
 * Opens one user's database through CSUserSDKWCDBHelper under the name "SDK" + userId + ".db", so
 * user "42" gets "SDK42.db", and deletes that file on request.
 */
package com.draralor.database;

import android.content.Context;

import com.draralor.database.bean.CSSQLiteTemplate;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSUserSDKWCDBManager extends CSSQLiteTemplate {


    protected CSUserSDKWCDBManager() {
    }

    public CSUserSDKWCDBManager(Context context, String userId) {
        mDBHelper = new CSUserSDKWCDBHelper(context, "SDK" + userId + ".db");
        mDB = mDBHelper.getWritableDatabase();
    }

    @Override
    public Boolean deletemDB() {
        if (mDBHelper != null) {
            return ((CSUserSDKWCDBHelper) mDBHelper).onDelete();
        } else {
            return false;
        }
    }


}
