/*
 * Provides one process-wide handle to the common database; the holder class creates it lazily on
 * the first getInstance call.
 */
package com.draralor.databases;

import android.content.Context;

import com.draralor.database.bean.CSSQLiteTemplate;

/**
 * @Description: APP 公共库
 */
public class CommonDatabase extends CSSQLiteTemplate {

    private CommonDatabase() {
    }

    public static CommonDatabase getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must run before any query, because it fills the mDB field the template works on.
     */
    public void init(Context context) {
        mDBHelper = new CSCommonAppWCDBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }

    private static class SingletonHolder {
        private static CommonDatabase instance = new CommonDatabase();
    }

}
