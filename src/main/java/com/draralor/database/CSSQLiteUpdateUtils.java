package com.draralor.database;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.Arrays;

public class CSSQLiteUpdateUtils {

    public static final String TAG = "SQLiteUpdateUtils";

    public enum OPERATION_TYPE {
        ADD,
        DELETE
    }


    /**
     * Returns one name per row of table_info, in column order. Returns null when the result has no
     * "name" column or the query throws.
     */
    private static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (c != null) {
                int nameColumn = c.getColumnIndex("name");
                if (nameColumn == -1) {
                    return null;
                }
                int index = 0;
                columnNames = new String[c.getCount()];
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    columnNames[index] = c.getString(nameColumn);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return columnNames;
    }

    /**
     * 升级表结构：重命名旧表，按新结构建表，复制旧数据后删除临时表
     *
     * @param db            数据库
     * @param dataBaseModel 表模型
     * @param type          增加或删除字段
     */
    public static <T> void upgradeTable(SQLiteDatabase db, CSSQLiteDataBaseModel<T> dataBaseModel, OPERATION_TYPE type) {
        String oldTableName = dataBaseModel.getTableName();
        db.beginTransaction();
        try {
            // For a table named "steps", the old data moves to "steps_temp" while "steps" is
            // recreated with the new schema.
            String tempTableName = oldTableName + "_temp";
            //改旧表名
            db.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + tempTableName);
            //创建新表 新表名与原表名一致
            db.execSQL(dataBaseModel.getTableCreateSql());
            //查询要复制的字段
            String cols = "";
            // With ADD, the new table holds every old column, so the old table's list is the one
            // both sides share. With DELETE, the new table's smaller list is the shared one.
            if (type == OPERATION_TYPE.ADD) {
                String[] oldcols = getColumnNames(db, tempTableName);
                // Arrays.toString gives "[id, time]", and stripping the brackets leaves "id,
                // time", which works as an SQL column list for both INSERT and SELECT.
                cols = Arrays.toString(oldcols).replace("[", "").replace("]", "");
            } else if (type == OPERATION_TYPE.DELETE) {
                String[] oldcols = getColumnNames(db, oldTableName);
                cols = Arrays.toString(oldcols).replace("[", "").replace("]", "");

            } else {
                throw new IllegalArgumentException("OPERATION_TYPE error");
            }
            //复制旧表数据到新表
            db.execSQL("INSERT INTO " + oldTableName + " (" + cols + ")  SELECT " + cols + " FROM " + tempTableName);
            //删除临时表
            db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
