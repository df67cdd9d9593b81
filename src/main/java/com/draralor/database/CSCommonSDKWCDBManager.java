/*
 * Process-wide holder for the common database, built on CSSQLiteTemplate. getInstance returns one
 * shared object, and init must run before the inherited mDBHelper and mDB fields can be used.
 */
package com.draralor.database;

import android.content.Context;

import com.draralor.database.bean.CSSQLiteTemplate;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSCommonSDKWCDBManager extends CSSQLiteTemplate {

    private CSCommonSDKWCDBManager() {
    }

    public static CSCommonSDKWCDBManager getInstance() {
        return Singleton.singleton;
    }

    public Boolean deleteDatabase() {
        if (mDBHelper != null) {
            // Before init has run, mDBHelper is null, so this returns false instead of throwing.
            return ((CSCommonSDKWCDBHelper) mDBHelper).onDelete();
        } else {
            return false;
        }
    }

    /**
     * 初始化
     *
     * @param context ctx
     */
    public void init(Context context) {
        mDBHelper = new CSCommonSDKWCDBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }

    private static class Singleton {
        private static CSCommonSDKWCDBManager singleton = new CSCommonSDKWCDBManager();
    }

}
