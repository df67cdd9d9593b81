/*
 * Wraps the WCDB database held in mDB with helpers that delete, insert, update, count and query
 * rows. Each helper catches exceptions, prints the stack trace and returns a fallback value (0,
 * -1, false, null or an empty list) instead of throwing. Upsert helpers first run a COUNT(*) query
 * through isExistsBySQL, then insert or update using the table, key and ContentValues taken from a
 * CSSQLiteDataBaseModel. Batch helpers run their loop in one transaction: begin, mark successful
 * after the loop, then end in finally, so an exception rolls the batch back. Query helpers turn
 * each cursor row into an object with the model's mapRow and close the cursor in finally.
 */
package com.draralor.database.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**(DAO层)
 * 作用描述: 根据不同条件进行操作sqlite数据库
 */

public class CSSQLiteTemplate {
	/**
	 * Key column used by deleteById and isExistsById; updateById writes the same "_id" name as a
	 * literal.
	 */
	public final static String PRIMARY_KEY = "_id";
	
	/**
	 * 数据访问接口
	 */
	protected  SQLiteDatabase mDB;
	/**
	 * 数据访问辅助类
	 */
	protected SQLiteOpenHelper mDBHelper;

	/**
	 * Leaves mDB and mDBHelper null; mDB must be set before any method other than the four
	 * null-guarded ones is called.
	 */
	protected CSSQLiteTemplate(){}
	
	/**
	 * 开始事务处理
	 */
	public void beginTransaction() {
		// With no database attached this is a no-op, and so is the matching endTransaction, so
		// paired calls stay balanced.
		if (mDB != null) {
			// Pair with endTransaction; calling setTransactionSuccessful in between commits,
			// otherwise ending the transaction rolls it back.
			mDB.beginTransaction();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// The field is not cleared here, so the null guards elsewhere still pass after closing.
		if (mDB != null) {
			mDB.close();
		}
	}

	/**
	 * 根据条件删除数据库记录
	 */
	public int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
		try {
		// Returns the number of rows removed; on the Android API a null whereClause removes every
		// row.
		return	mDB.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 marks an exception, unlike deleteByField and deleteById, which return 0.
		return -1;
	}
	
	/**
	 * 删除多张表中的数据
	 * 
	 * @param multipleTables
	 *            表名数组
	 * @param multipleTablesFileds
	 *            对应多张的查询字段
	 */
	public int deleteByConditionMultiTable(String[] multipleTables, String[] multipleTablesFileds) {
		// Stays -1 for null arrays, arrays of different lengths, or any exception in the loop.
		int num=-1;
		if (multipleTables == null || multipleTablesFileds == null) {
			return num;
		}
		// Table i uses clause i, e.g. tables {"a","b"} with clauses {"x=1", null} deletes matching
		// rows from a and every row from b.
		if (multipleTables.length != multipleTablesFileds.length) {
			return num;
		}
		try {
			// 开启事务
			mDB.beginTransaction();
			for (int i = 0; i < multipleTables.length; i++) {
				// No bind arguments are passed, so each clause must carry literal values.
				int ret = mDB.delete(multipleTables[i], multipleTablesFileds[i], null);
				// num stays -1 until some delete reports a count. After that, later counts are
				// added to the running total. For example, counts 2 and 3 give 5.
				if (num < 0 && ret >= 0) {
					num = ret;
				} else if (num >= 0) {
					num += ret;
				}
			}
			// 标记事务成功
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// setTransactionSuccessful was skipped, so endTransaction below rolls back the deletes
			// already made.
			num = -1;
		} finally {
			mDB.endTransaction();
		}
		return num;
	}

	/**
	 * 根据条件删除数据库记录
	 */
	public int deleteByField(String tableName, String fieldName, String fieldValue) {
		// e.g. fieldName "name" gives "name=?", with fieldValue bound as the only argument.
		String where = fieldName + "=?";
		try {
		return	 mDB.delete(tableName, where, new String[] { fieldValue });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 is returned both for an exception and for no matching row.
		return 0;
	}

	/**
	 * 根据ID删除数据库记录
	 */
	public int deleteById(String tableName, String id) {
		try {
		return	deleteByField(tableName, PRIMARY_KEY, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据ids批量删除
	 * @param tableName
	 * @param ids
	 */
	public void deleteByIds(String tableName, Object... ids) {
		try {
			// Without this return, the empty builder would make deleteCharAt(-1) throw.
			if(ids.length == 0) {
				return;
			}
			StringBuilder idString = new StringBuilder();
			for(Object id : ids) {
				idString.append("?").append(",");
			}
			// Drops the trailing comma: three ids give "?,?,?".
			idString.deleteCharAt(idString.length() - 1);
			// Builds e.g. "delete from t where _id in(?,?,?)" and binds the ids to the
			// placeholders in order.
			mDB.execSQL("delete from " + tableName + " where " + PRIMARY_KEY + " in(" + idString + ")", ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 始终返回true
	 */
	public Boolean deletemDB() {
		return true;
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		if (mDB != null) {
			// Commits if setTransactionSuccessful was called since beginTransaction, otherwise
			// rolls back.
			mDB.endTransaction();
		}
	}

	/**
	 * 执行SQL语句
	 */
	public void execSQL(String sql) {
		try {
			// Failures are printed, not thrown, so the caller cannot see whether the statement
			// ran.
			mDB.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			// bindArgs fill the ? placeholders in order.
			mDB.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回根据条件查询记录个数
	 * 
	 */
	public Integer getCount(String tableName, String whereClause, String[] whereArgs) {
		Cursor c = null;
		String where = "";
		String[] args = null;
		// A null or empty clause counts every row and ignores whereArgs.
		if (!TextUtils.isEmpty(whereClause)) {
			where = " where ";
			where += " (" + whereClause + ")";
			args = whereArgs;
		}
		String sql = "select count(*) from " + tableName + where;
		try {
		c = mDB.rawQuery(sql, args);
        // count(*) without GROUP BY yields one row, so the 0 below is reached when the query
        // throws.
        if (c.moveToNext()) {
            return c.getInt(0);
        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return 0;
	}
	
	public long insert(String tableName, ContentValues initialValues) {
		try {
		// Returns the new row id, or -1 when the Android insert reports a failure; 0 below means
		// an exception escaped.
		return	mDB.insert(tableName, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 默认存在则不插入
     * @param sqliteModel
     * @return
     */
    public long insertExistDontInsert(CSSQLiteDataBaseModel sqliteModel) {
        try {
        	int insertNum =0;
            // Checks for a row whose key column equals the model's key value.
            if (isExistsByField(sqliteModel.getTableName(), sqliteModel.getTableKey(), sqliteModel.getTableKeyValue())) {
                // Returns 0 when the key already exists, otherwise the new row id.
                return insertNum;
            } else {
               return  mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
	 * 批量插入 存在则不更新,即，插入前判断是否已经存在
     * @param slist
     */
    public long insertExistDontUpdateList(ArrayList<CSSQLiteDataBaseModel> slist) {
    	long num=0;
        try {
            // 利用事务操作数据,提升批量访问速度
            mDB.beginTransaction();
            for (CSSQLiteDataBaseModel model : slist) {
            	// The check runs inside the transaction, so it sees rows inserted earlier in this
            	// batch: two models with the same key insert only the first.
            	if(!isExistsByField(model.getTableName(), model.getTableKey(), model.getTableKeyValue())){
					mDB.insert(model.getTableName(), null, model.getContentValues());
				}
            	 // Counts every model processed, skipped ones included, so a finished batch
            	 // returns slist's size.
            	 num++;
			}
            // 可以批量访问数据库
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
        return num;
    }

    /**
	 * 批量插入
     * @param slist
     */
    public long insertList(ArrayList<CSSQLiteDataBaseModel> slist) {
    	long num=0;
        try {
            // 利用事务操作数据,提升批量访问速度
            mDB.beginTransaction();
            for (CSSQLiteDataBaseModel model : slist) {
                // The insert result is ignored; num counts the calls made.
                mDB.insert(model.getTableName(), null, model.getContentValues());
                num++;
            }
            // 可以批量访问数据库
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
        return num;
    }

	public long insertOrUpdate(CSSQLiteDataBaseModel sqliteModel) {
		try {
			// The result is a changed-row count on update and a row id on insert, so the number
			// alone does not show which path ran.
			if (isExistsByField(sqliteModel.getTableName(), sqliteModel.getTableKey(), sqliteModel.getTableKeyValue())) {

				// Extra spaces are harmless: key "code" gives "code   = ?  ".
				return  mDB.update(sqliteModel.getTableName(), sqliteModel.getContentValues(), sqliteModel.getTableKey() + "   = ?  ", new String[] { sqliteModel.getTableKeyValue() });
			} else {

				return  mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
/**
 * 根据自定义条件更新
 * @param sqliteModel
 * @param whereClause
 * @param whereArgs
 * @return
 */
public long insertOrUpdateByCustom(CSSQLiteDataBaseModel sqliteModel,String whereClause, String[] whereArgs) {
		try {
			// Existence is tested with the caller's clause, and the update below matches the
			// same clause, so both select the same rows.
			if(isExistsTableBySQL(sqliteModel.getTableName(), whereClause, whereArgs)){

				// Returns the number of rows updated, or the new row id if none matched.
				return  mDB.update(sqliteModel.getTableName(), sqliteModel.getContentValues(), whereClause, whereArgs);
			}else{

				return  mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
    
    /**
	 * 批量插入，先判断是否存在，利用key
     * @param slist
     */
    public long insertOrUpdateList(ArrayList<CSSQLiteDataBaseModel> slist) {
    	long num =0;
        try {
            // 利用事务操作数据,提升批量访问速度
            mDB.beginTransaction();
            for (CSSQLiteDataBaseModel model : slist) {
            	// Earlier inserts in the same batch are visible here, so a repeated key in slist
            	// updates the row it just inserted.
            	if(!isExistsByField(model.getTableName(), model.getTableKey(), model.getTableKeyValue())){
					mDB.insert(model.getTableName(), null, model.getContentValues());
				}else{
					mDB.update(model.getTableName(), model.getContentValues(), model.getTableKey() + "   =  ? ", new String[] { model.getTableKeyValue() });
				}
            	 num++;
			}
            // 可以批量访问数据库
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // endTransaction below rolls back every row, so none is counted.
            num = 0;
        } finally {
            mDB.endTransaction();
        }
        return num;
    }
    
    /**
	 *  先判断是否存在，利用key
     */
    public long insertReturnOrUpdateNoReturn(CSSQLiteDataBaseModel sqliteModel) {
        try {
            // Stays -1 on the update path; only the insert path returns a row id.
            long num = -1;
            if (isExistsByField(sqliteModel.getTableName(), sqliteModel.getTableKey(), sqliteModel.getTableKeyValue())) {
                mDB.update(sqliteModel.getTableName(), sqliteModel.getContentValues(), sqliteModel.getTableKey()
                        + "   = ?  ", new String[] {
                        sqliteModel.getTableKeyValue()
                });

            } else {
                num = mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
            }
            return num;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
	/**
	 * 根据条件判断记录是否存在
	 */
	public Boolean isExistsByField(String tableName, String fieldName, String fieldValue) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT COUNT(*) FROM ").append(tableName);
		// e.g. table "user" and field "code" give "SELECT COUNT(*) FROM user WHERE code =?".
		sBuilder.append(" WHERE ").append(fieldName).append(" =?");
		try {
		return	isExistsBySQL(sBuilder.toString(), new String[] { fieldValue });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据ID判断记录是否存在
	 */
	public Boolean isExistsById(String tableName, String id) {
		try {
		return	isExistsByField(tableName, PRIMARY_KEY, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据SQL语句判断记录是否存在
	 */
	public Boolean isExistsBySQL(String sql, String[] selectionArgs) {
		try {
		// The query must put the count in the first column.
		Cursor cursor = mDB.rawQuery(sql, selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);

				return count > 0;
			}

			return false;
		} finally {
			// Closes the cursor before the return value leaves; the outer catch turns bad SQL or a
			// null mDB into false.
			cursor.close();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据条件判断表是否存在记录
	 */
	public Boolean isExistsTableBySQL(String tableName, String whereClause, String[] whereArgs) {
		StringBuilder sBuilder = new StringBuilder();
		// whereClause goes in verbatim, with whereArgs filling its placeholders.
		sBuilder.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(whereClause);
		try {
		return	isExistsBySQL(sBuilder.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询某表所有数据
	 * 
	 */
	public <T> List<T> queryAllList(CSSQLiteDataBaseModel<T> ob,String orderBy) {
		Cursor c = null;
        List<T> list=null;
		try {
			// orderBy is appended as raw text, so callers pass a full clause such as "order by _id
			// desc", or "".
			String sql = "select * from " + ob.getTableName() + "    "+ orderBy;
			c = mDB.rawQuery(sql, null);
			// Created only after the query succeeds, so a failing query returns null instead of an
			// empty list.
			list = new ArrayList<T>();

			while (c.moveToNext()) {
                // mapRow reads the cursor's current row.
                T t = ob.mapRow(c);
                list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 根据条件查询数据库记录
	 */
	public <T> List<T> queryForList(CSSQLiteDataBaseModel<T> ob, String whereClause, String[] whereArgs) {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			// " 1=1 " keeps the fixed "where" keyword valid and matches every row.
			if (TextUtils.isEmpty(whereClause)) {
				whereClause = " 1=1 ";
			}
			String sql = "select * from " + ob.getTableName() + "  where  " + whereClause;
			c = mDB.rawQuery(sql, whereArgs);
			// The list was already created above, so on failure this overload returns an empty
			// list, not null.
			list = new ArrayList<T>();

			while (c.moveToNext()) {
				list.add(ob.mapRow(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * 根据条件查询数据库记录
	 */
	public <T> T queryForObject(CSSQLiteDataBaseModel<T> ob, String whereClause, String[] whereArgs) {
		T t = null;
		Cursor c = null;
		try {
			if (TextUtils.isEmpty(whereClause)) {
				whereClause = " 1=1 ";
			}
			String sql = "select * from " + ob.getTableName() + "  where  " + whereClause;
			c = mDB.rawQuery(sql, whereArgs);

			// Only the first row is mapped; null comes back when nothing matches or the query
			// fails.
			if (c.moveToFirst()) {
				t = ob.mapRow(c);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return t;
	}

	/**
	 * 事务执行成功
	 */
	public void setTransactionSuccessful() {
		if (mDB != null) {
			mDB.setTransactionSuccessful();
		}
	}

	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		try {
		// Returns the number of rows changed, or 0 on exception.
		return	mDB.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int updateById(String tableName, String id, ContentValues initialValues) {
		try {
		 return	mDB.update(tableName, initialValues, "_id =? ", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * 插入数据库 
	 * @param sqliteModel
	 * @return
	 */
	public long insert(CSSQLiteDataBaseModel  sqliteModel){
		try {
		// Returns the new row id, or 0 on exception.
		return mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 更新 uniqueKeyName 是否存在 ,key对象为uniqueKeyName，值对应为uniqueKeyValue
	 * @param sqliteModel
	 * @param uniqueKeyName
	 * @param uniqueKeyValue
	 */
	public long insertOrUpdate(CSSQLiteDataBaseModel  sqliteModel,String[] uniqueKeyName,String[] uniqueKeyValue){
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("select count(*) from "+sqliteModel.getTableName());
			// Names {"a","b"} give "  where     a = ?    and     b = ?  ", and uniqueKeyValue must
			// list the values in the same order.
			if(uniqueKeyName!=null&&uniqueKeyName.length>0){
				sBuffer.append("  where  ");
				for (int i=0;i<uniqueKeyName.length;i++) {
					if(i!=0){
						sBuffer.append("  and  ");
					}
					sBuffer.append("   "+uniqueKeyName[i]+" = ?  ");
				}
			}
			// The row counts as existing when the combined condition matches at least one row.
			boolean isexist=  isExistsBySQL(sBuffer.toString(), uniqueKeyValue);
			if(!isexist){
				return  mDB.insert(sqliteModel.getTableName(), null, sqliteModel.getContentValues());
			}else{
				// Rebuilds the condition without the select prefix, because update adds WHERE
				// itself.
				sBuffer.delete(0, sBuffer.length());
				for (int i=0;i<uniqueKeyName.length;i++){
					if(i!=0){
						sBuffer.append("  and  ");
					}
					sBuffer.append("   "+uniqueKeyName[i]+" = ?  ");
				}
				return  mDB.update(sqliteModel.getTableName(), sqliteModel.getContentValues(),sBuffer.toString(), uniqueKeyValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 根据条件查询数据库记录
	 * @param ob
	 * @param whereClause
	 * @param page
	 * @param rows
	 * @return
	 */
	public <T> List<T> queryForList(CSSQLiteDataBaseModel<T> ob, String whereClause,int page,int rows) {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			if (TextUtils.isEmpty(whereClause)) {
				whereClause = " 1=1 ";
			}
			// SQLite reads "limit a,b" as offset a, count b, so page 2 with rows 10 skips 2 rows
			// and returns up to 10.
			String sql = "select * from " + ob.getTableName() + "  where  " + whereClause+" limit ?,?";
			// Only the two limit values are bound, so whereClause must carry literal values.
			c = mDB.rawQuery(sql, new String[]{String.valueOf(page),String.valueOf(rows)});
			list = new ArrayList<T>();

			while (c.moveToNext()) {
				list.add(ob.mapRow(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

    public <T> List<T> queryForList(CSSQLiteDataBaseModel<T> ob, String tableName, String[] columns,
                                    String selection, String[] selectionArgs) {
        // Empty groupBy, having, orderBy and limit are left out by the Android query builder.
        return queryForList(ob, tableName, columns, selection, selectionArgs, "", "", "", "");
    }
	/**
	 * 查询数据库记录
	 * @param ob
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public <T> List<T> queryForList(CSSQLiteDataBaseModel<T> ob, String tableName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = null;
		Cursor c = null;
		try {
			// The SELECT uses the tableName argument, not ob's table, so ob only maps rows; null
			// columns select all columns.
			c = mDB.query(tableName, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			// Created after the query succeeds, so a failing query returns null.
			list = new ArrayList<T>();

			while (c.moveToNext()) {
				list.add(ob.mapRow(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
