/*
 * Contract that each table model implements so generic code, such as the create and upgrade code
 * in this package, can create, key, fill and read its table.
 */
package com.draralor.database.bean;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public interface CSSQLiteDataBaseModel<T> {

    /**
     * 建表语句
     */
    String getTableCreateSql();

    /**
     * 索引
     */
    String getTableIndexSql();

    /**
     * 表名
     */
    String getTableName();

    /**
     * 表中字段名称
     */
    String getTableKey();

    /**
     * 表中字段名对应的值
     */
    String getTableKeyValue();

    /**
     * contentvalues用to put；
     */
    ContentValues getContentValues();

    /**
     * 获取数据在java中的数据结构
     */
    T mapRow(Cursor cursor);
}
