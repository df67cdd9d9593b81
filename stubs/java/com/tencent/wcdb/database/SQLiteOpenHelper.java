// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (wcdb-android). WCDB's native
// library loads on Android only; this helper opens the file through the platform's
// android.database.sqlite.SQLiteOpenHelper and hands its onCreate/onUpgrade on to the
// subclass with the database wrapped in WCDB's SQLiteDatabase type.
package com.tencent.wcdb.database;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {

    private final Platform platform;
    private SQLiteDatabase wrapped;
    private android.database.sqlite.SQLiteDatabase wrappedFrom;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            final DatabaseErrorHandler errorHandler) {
        android.database.DatabaseErrorHandler platformHandler = null;
        if (errorHandler != null) {
            platformHandler = new android.database.DatabaseErrorHandler() {
                @Override
                public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
                    errorHandler.onCorruption(wrap(dbObj));
                }
            };
        }
        // The factory argument is dropped and the platform helper gets null, so queries give
        // platform cursors, unlike WCDB, which creates its cursors with the given factory.
        this.platform = new Platform(context, name, version, platformHandler);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return wrap(platform.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrappedFrom != db) {
            wrapped = new SQLiteDatabase(db);
            wrappedFrom = db;
        }
        return wrapped;
    }

    private final class Platform extends android.database.sqlite.SQLiteOpenHelper {
        Platform(Context context, String name, int version, android.database.DatabaseErrorHandler handler) {
            super(context, name, null, version, handler);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }
    }
}
