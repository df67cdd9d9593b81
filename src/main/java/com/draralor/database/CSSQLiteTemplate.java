/*
 * Wraps a WCDB SQLiteDatabase held in mDB with insert, upsert, delete, update, exists, count and
 * query helpers for tables described by CSSQLiteDataBaseModel. Models supply the table name, key
 * column, key value and ContentValues for writes, and mapRow turns each cursor row into a T on
 * reads. Most methods catch every exception, print it and return a default (0, false, an empty
 * list or null), so callers cannot tell a failure from an empty result. mDB must be assigned
 * before any data method runs. The transaction helpers expose begin, mark-successful and end so
 * callers can group several calls into one commit.
 */
package com.draralor.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CSSQLiteTemplate {

    /**
     * Column name used by every id-based helper (deleteById, deleteByIds, updateById,
     * isExistsById).
     */
    public static final String PRIMARY_KEY="_id";

    protected SQLiteDatabase mDB;
    protected SQLiteOpenHelper mDBHelper;

    /**
     * Protected, so instances come only from subclasses, which are expected to assign mDB and
     * mDBHelper.
     */
    protected CSSQLiteTemplate(){

    }

    /**
     * 执行sql
     *
     * @param sql SQL语句
     */
    public void execSQL(String sql) {
        try{
            mDB.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 执行sql
     *
     * @param sql SQL语句
     * @param params 参数
     */
    public void execSQL(String sql,Object[] params) {
        try{
            mDB.execSQL(sql, params);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 单条插入
     *
     * @param tableName 表名
     * @param values    ContentValues
     */
    public long insert(String tableName, ContentValues values) {
        // On an exception the result is 0, not a row id, so 0 here means the insert failed or
        // threw.
        try {
            return mDB.insert(tableName, null, values);
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 单条插入DataModel
     */
    public long insert(CSSQLiteDataBaseModel model) {
        try {
            return mDB.insert(model.getTableName(), null, model.getContentValues());
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 单条插入或更新
     */
    public long insertOrUpdate(CSSQLiteDataBaseModel model) {
        // The upsert takes two statements: a COUNT(*) on the model's key column decides between
        // insert and update. The return value is the new row id after an insert but the number of
        // changed rows after an update, so the two cases share one number range.
        try{
            if (!isExistsByField(model.getTableName(), model.getTableKey(), model.getTableKeyValue())) {
                return mDB.insert(model.getTableName(), null, model.getContentValues());
            } else {
                return mDB.update(model.getTableName(), model.getContentValues(), model.getTableKey()+"   = ?  ", new String[]{model.getTableKeyValue()});
            }
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 单条插入或更新,有返回值就是insert，更新返回-1
     */
    public long insertReturnOrUpdateNoReturn(CSSQLiteDataBaseModel model) {
        try{
            if (!isExistsByField(model.getTableName(), model.getTableKey(), model.getTableKeyValue())) {
                return mDB.insert(model.getTableName(), null, model.getContentValues());
            } else {
                // The update's row count is discarded so that -1 marks the update branch; any
                // other value is the insert result, or 0 on an exception.
                mDB.update(model.getTableName(), model.getContentValues(), model.getTableKey()+"   = ?  ", new String[]{model.getTableKeyValue()});
                //更新返回-1
                return -1;
            }
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public long insertOrUpdateList(ArrayList<CSSQLiteDataBaseModel> modelArrayList) {
        long count = 0;
        try {
            // All rows share one transaction. If any model throws, setTransactionSuccessful is
            // skipped, endTransaction rolls back every row and 0 is returned. An empty list
            // returns 0.
            mDB.beginTransaction();
            for (CSSQLiteDataBaseModel model:modelArrayList) {
                if (!isExistsByField(model.getTableName(), model.getTableKey(), model.getTableKeyValue())) {
                    mDB.insert(model.getTableName(), null, model.getContentValues());
                } else {
                    mDB.update(model.getTableName(), model.getContentValues(), model.getTableKey()+"   =  ? ", new String[]{model.getTableKeyValue()});
                }
                // Counts processed models, both inserts and updates, not only new rows.
                count++;
            }

            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            mDB.endTransaction();
        }

        return count;
    }

    public long insertOrUpdate(CSSQLiteDataBaseModel model, String[] inTableKeyArray, String[] inTableKeyValueArray) {
        try{
            // Builds "select * from T where k1 = ?  and k2 = ?" from the key names, with one
            // placeholder per key. inTableKeyValueArray must hold the values in the same order.
            // For keys {"a","b"}, the clause reads "a = ? and b = ?".
            StringBuffer whereSql = new StringBuffer();
            whereSql.append("select * from " + model.getTableName());
            if(inTableKeyArray!=null&&inTableKeyArray.length>0){
                whereSql.append("  where  ");
                for(int i=0;i<inTableKeyArray.length;i++){
                    if(i!=0){
                        whereSql.append("  and  ");
                    }
                    whereSql.append("   "+inTableKeyArray[i]+" = ?  ");
                }
            }

            // isExistsBySQL tests whether the first column of the first row is greater than 0, so
            // with "select *" the decision rests on the value in the table's first column of the
            // first matching row.
            if (!isExistsBySQL(whereSql.toString(), inTableKeyValueArray)) {
                return mDB.insert(model.getTableName(), null, model.getContentValues());
            } else {
                // Clears the buffer and rebuilds only the condition, because update() takes the
                // bare where clause without "select ... where". A null key array passed the first
                // check but throws here; the exception is caught and 0 is returned.
                whereSql.delete(0,whereSql.length());

                for(int i=0;i<inTableKeyArray.length;i++){
                    if(i!=0){
                        whereSql.append("  and  ");
                    }
                    whereSql.append("   "+inTableKeyArray[i]+" = ?  ");
                }

                return mDB.update(model.getTableName(), model.getContentValues(), whereSql.toString(), inTableKeyValueArray);
            }
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 多条插入
     *
     * @param modelArrayList 多个model
     */
    public long insertList(ArrayList<CSSQLiteDataBaseModel> modelArrayList) {
        long count = 0;
        try {
            mDB.beginTransaction();
            for (CSSQLiteDataBaseModel model:modelArrayList) {
                mDB.insert(model.getTableName(), null, model.getContentValues());
                count++;
            }

            // The whole batch commits only if every insert succeeded. Otherwise endTransaction
            // rolls it back, but count is not reset, so the return value is the number inserted
            // before the failure even though none were kept.
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }

        return count;
    }

    public int deleteByField(String tableName, String key, String value) {
        try {
            return mDB.delete(tableName, key + "=?", new String[]{value});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deleteByIds(String tableName, Object... ids) {
        try {
            // An empty id list issues no SQL, because "in()" would be an invalid statement.
            if (ids.length > 0) {
                // Builds one placeholder per id. For three ids the loop gives "?,?,?," and
                // deleteCharAt drops the trailing comma, leaving "?,?,?". The ids are bound rather
                // than spliced into the SQL.
                StringBuilder sb = new StringBuilder();
                for (Object id : ids) {
                    sb.append("?");
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                mDB.execSQL("delete from " + tableName + " where " + PRIMARY_KEY + " in(" + sb + ")", ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
        try {
            return mDB.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int deleteById(String tableName, String id) {
        try {
            // deleteByField already catches its own exceptions, so this catch only sees failures
            // before that call.
            return deleteByField(tableName, PRIMARY_KEY, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据主键修改数据
     *
     * @param tableName 表名
     * @param id        要修改的ID
     * @param values    修改的数据集
     * @return
     */
    public int updateById(String tableName, String id, ContentValues values) {
        try {
            // Returns the number of rows changed: 0 when no row has that _id, and also 0 on an
            // exception.
            return mDB.update(tableName, values, PRIMARY_KEY + " =? ", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据条件修改数据
     *
     * @param tableName   表名
     * @param values      修改的数据集
     * @param whereClause 条件语句
     * @param whereArgs   占位参数
     * @return
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDB.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Boolean isExistsById(String tableName, String id) {
        try {
            return isExistsByField(tableName, PRIMARY_KEY, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Produces "SELECT COUNT(*) FROM T WHERE key =?", so isExistsBySQL reads the count from column
     * 0.
     */
    public Boolean isExistsByField(String tableName, String key, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) ");
        sql.append("FROM ").append(tableName);
        sql.append(" WHERE ").append(key).append(" =?");
        try {
            return isExistsBySQL(sql.toString(), new String[]{value});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works for any query whose first column of the first row is numeric. A positive value means
     * true. No rows, a zero or an exception all give false. The cursor is closed in finally on
     * every path.
     */
    public Boolean isExistsBySQL(String sql, String[] params) {
        Cursor c = null;
        try {
            c = mDB.rawQuery(sql, params);
            if (c.moveToFirst()) {
                return c.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public <T> T queryForObject(CSSQLiteDataBaseModel<T> t, String selection, String[] selectionArgs) {
        Cursor c = null;
        T obj = null;
        try {
            // An empty selection becomes " 1=1 ", which keeps "where" valid and matches all rows.
            // Only the first row is mapped, and null is returned when no row matches or the query
            // throws.
            c = mDB.rawQuery("select * from " + t.getTableName() + "  where  " + (TextUtils.isEmpty(selection) ? " 1=1 " : selection), selectionArgs);
            if (c.moveToFirst()) {
                obj = t.mapRow(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public <T> List<T> queryForList(final CSSQLiteDataBaseModel<T> t, String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = mDB.rawQuery("select * from " + t.getTableName() + "  where  " + (TextUtils.isEmpty(selection) ? " 1=1 " : selection), selectionArgs);
            // Starts as an empty list, so an exception returns an empty or partly filled list,
            // never null.
            list = new ArrayList<T>();
            while (c.moveToNext()) {
                list.add(t.mapRow(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public <T> List<T> queryForList(final CSSQLiteDataBaseModel<T> t, String selection, int offset, int limit) {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            // SQLite reads "limit ?,?" as offset then count. offset 20 with limit 10 returns rows
            // 21 to 30 of the unordered result. Both are bound as strings.
            c = mDB.rawQuery("select * from " + t.getTableName() + "  where  " + (TextUtils.isEmpty(selection) ? " 1=1 " : selection) + " limit ?,?", new String[]{String.valueOf(offset), String.valueOf(limit)});
            list = new ArrayList<T>();
            while (c.moveToNext()) {
                list.add(t.mapRow(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Integer getCount(String tableName, String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            // With no selection, the where clause and its arguments are dropped entirely.
            // Otherwise the selection is wrapped in parentheses so that any OR inside it stays
            // grouped.
            if (TextUtils.isEmpty(selection)) {
                c = mDB.rawQuery("select count(*) from " + tableName, null);
            } else {
                c = mDB.rawQuery("select count(*) from " + tableName + " where (" + selection + ")", selectionArgs);
            }
            if (c.moveToNext()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public <T> List<T> queryForList(final CSSQLiteDataBaseModel<T> t, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Starts as null, unlike the other list queries, so an exception thrown by mDB.query
        // returns null rather than an empty list.
        List<T> list = null;
        Cursor c = null;
        try {
            // Delegates clause assembly to SQLiteDatabase.query. Null or empty groupBy, having,
            // orderBy or limit leave that clause out.
            c = mDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            list = new ArrayList<T>();
            while (c.moveToNext()) {
                list.add(t.mapRow(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public <T> List<T> queryForList(final CSSQLiteDataBaseModel<T> t, String selection, String[] selectionArgs, String groupBy, String[] groupByArr) {
        return queryForList(t, selection, selectionArgs, groupBy, groupByArr, "", "", "", "");
    }

    /**
     * 查询表中全部数据，tailSql 直接拼接在表名之后
     */
    public <T> List<T> queryAllList(final CSSQLiteDataBaseModel<T> t
            , String tailSql) {
        List<T> list = null;
        Cursor c = null;
        Object obj = null;

        try {
            // tailSql is appended verbatim after the table name, for example "order by _id desc"
            // or "where x=1". No bind arguments are passed, so any values must already be in the
            // string. A null tailSql adds the text "null" to the statement.
            c = mDB.rawQuery("select * from " + t.getTableName() + "    " + tailSql, null);
            list = new ArrayList<T>();
            while (c.moveToNext()) {
                obj = t.mapRow(c);

                // Unchecked cast back to T; mapRow already returns T, and obj is typed Object only
                // as a holder.
                list.add((T) obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void closeDB() {
        if (mDB != null) {
            // After this, mDB stays non-null but closed, so later calls fail inside their catch
            // blocks and return defaults.
            mDB.close();
        }
    }

    public Boolean deletemDB() {
        return true;
    }

    /**
     * The three transaction helpers must be used in order: begin, then setTransactionSuccessful
     * only if all work succeeded, then end in a finally. end without the success mark rolls back.
     * Each does nothing when mDB is null.
     */
    public void beginTransaction() {
        if (mDB != null) {
            mDB.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (mDB != null) {
            mDB.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (mDB != null) {
            mDB.endTransaction();
        }
    }


}
