/*
 * Opens a per-user database file and can delete it; for example, userId 42 gives User_42.db.
 */
package com.draralor.databases;

import android.content.Context;

import com.draralor.database.bean.CSSQLiteTemplate;

/**
 * @Description: APP 私有库
 */
public class UserDatabase extends CSSQLiteTemplate {

    public UserDatabase(Context context, String userId) {
        mDBHelper = new UserDatabaseHelper(context, "User_" + userId + ".db");
        mDB = mDBHelper.getWritableDatabase();
    }

    @Override
    public Boolean deletemDB() {
        if (mDBHelper != null) {
            // The constructor stores a UserDatabaseHelper here, which is what makes the cast
            // valid.
            return ((UserDatabaseHelper) mDBHelper).onDelete();
        }
        return false;
    }

}
