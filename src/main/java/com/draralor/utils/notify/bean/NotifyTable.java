/*
 * Builds the SQLite CREATE TABLE statement for stored notifications and names the table after the
 * class. IF NOT EXISTS lets the statement run on every open without failing once the table exists.
 */
package com.draralor.utils.notify.bean;

/**
 * 通知记录表: one forwarded notification (app package and name, title, content, receive time).
 * The common SDK database creates the table from getTableCreateSql; the table name is the class
 * simple name, as for the other model beans.
 */
public class NotifyTable {

    public String getTableName() {
        return NotifyTable.class.getSimpleName();
    }

    /**
     * 建表语句
     */
    public String getTableCreateSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
        sql.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("  packName TEXT, ");
        sql.append("  appName TEXT, ");
        sql.append("  title TEXT, ");
        sql.append("  content TEXT, ");
        sql.append("  msgTime INTEGER");
        sql.append(")");
        return sql.toString();
    }
}
