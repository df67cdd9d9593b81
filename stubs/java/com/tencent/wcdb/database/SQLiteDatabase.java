// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (wcdb-android). WCDB's native
// library loads on Android only; this class hands every call on to the platform's
// android.database.sqlite.SQLiteDatabase, which it wraps. No cipher API is used by the app.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

import java.io.File;

public final class SQLiteDatabase {

    /** WCDB's factory for custom cursors; the app always passes null (platform cursors are used). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    /** WCDB binds Object arguments; the platform query binds strings, so each is converted. */
    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        // For example an Integer 5 is bound as the text "5" rather than as an integer, unlike
        // WCDB, which binds each Object by its type.
        return wrap(db.rawQuery(sql, toStrings(selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(db.query(table, columns, selection, toStrings(selectionArgs), groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) return null;
        if (args instanceof String[]) return (String[]) args;
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return out;
    }

    private static Cursor wrap(android.database.Cursor c) {
        return c == null ? null : new PlatformCursor(c);
    }

    /** A platform cursor seen through WCDB's Cursor type. */
    private static final class PlatformCursor extends CursorWrapper implements Cursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
