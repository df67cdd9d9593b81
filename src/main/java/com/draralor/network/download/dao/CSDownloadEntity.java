/*
 * Row model for the cs_download table, one row per taskKey, holding the URL, temp and save paths
 * and total size that DownloadManager compares when deciding whether to resume. getTableCreateSql
 * defines the columns, getContentValues writes them and mapRow reads them back by the same names,
 * so a renamed column must change in all three.
 */
package com.draralor.network.download.dao;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.tencent.wcdb.Cursor;

/**
 * 下载记录（公共库的表），按 taskKey 保存一个未完成的下载，用于断点续传。
 */
public class CSDownloadEntity implements CSSQLiteDataBaseModel<CSDownloadEntity> {

    private static final String tableName = "cs_download";

    private String taskKey;
    private String url;
    private String tempFilePath;
    private String saveFilePath;
    /**
     * 文件总长度，未知时 -1
     */
    private long totalSize;

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String getTableCreateSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        sql.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // UNIQUE on taskKey means the table can hold at most one row per key.
        sql.append(" taskKey TEXT UNIQUE, ");
        sql.append(" url TEXT, ");
        sql.append(" tempFilePath TEXT, ");
        sql.append(" saveFilePath TEXT, ");
        // INTEGER holds the long total, including -1 for unknown.
        sql.append(" totalSize INTEGER");
        sql.append(")");
        return sql.toString();
    }

    @Override
    public String getTableIndexSql() {
        // Returns null: no extra index is declared, and the UNIQUE constraint above already
        // indexes taskKey.
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getTableKey() {
        // getTableKey and getTableKeyValue name the identifying column and this row's value for
        // it, the same taskKey that DownloadManager queries and deletes by.
        return "taskKey";
    }

    @Override
    public String getTableKeyValue() {
        return taskKey;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("taskKey", taskKey);
        values.put("url", url);
        values.put("tempFilePath", tempFilePath);
        values.put("saveFilePath", saveFilePath);
        values.put("totalSize", totalSize);
        return values;
    }

    @Override
    public CSDownloadEntity mapRow(Cursor cursor) {
        CSDownloadEntity entity = new CSDownloadEntity();
        // Columns are found by name with getColumnIndex, so their order in the query does not
        // matter.
        entity.setTaskKey(cursor.getString(cursor.getColumnIndex("taskKey")));
        entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        entity.setTempFilePath(cursor.getString(cursor.getColumnIndex("tempFilePath")));
        entity.setSaveFilePath(cursor.getString(cursor.getColumnIndex("saveFilePath")));
        entity.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
        return entity;
    }
}
