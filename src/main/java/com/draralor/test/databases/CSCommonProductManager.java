/*
 * Keeps one shared manager, created when getInstance is first called, that opens the writable
 * ProductCommon database through CSCommonProductWCDBHelper; init must run before the inherited mDB
 * is used.
 */
package com.draralor.test.databases;

import android.content.Context;

import com.draralor.database.bean.CSSQLiteTemplate;

/**
 * 通用产品数据库 管理类
 */
public class CSCommonProductManager extends CSSQLiteTemplate {
    private CSCommonProductManager() {
    }

    private static class SingletonHolder {
        private static CSCommonProductManager instance = new CSCommonProductManager();
    }

    public static CSCommonProductManager getInstance() {
        return CSCommonProductManager.SingletonHolder.instance;
    }

    public void init(Context context) {
        // Once mDB is set, later init calls return early, so the first Context passed is the one
        // kept.
        if (mDB != null) {
            return;
        }
        mDBHelper = new CSCommonProductWCDBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }


}
