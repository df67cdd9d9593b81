/*
 * Maps one chunk of an upload to and from a row of a local database table through the
 * CSSQLiteDataBaseModel contract. Setters fill a record, getContentValues turns it into column
 * values for writing, and mapRow builds a record from the current cursor row. All of these use the
 * same column names that getTableCreateSql declares, so a column renamed in one place must be
 * renamed in all three.
 */
package com.draralor.network.upload.bean;

import android.content.ContentValues;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.tencent.wcdb.Cursor;

public class UploadChunkRecord implements CSSQLiteDataBaseModel<UploadChunkRecord> {
    private static final String tableName = "a";
    /**
     * 文件保存地址
     */
    private String saveDirPath;
    /**
     * 文件保存名字
     */
    private String fileName;

    private int chunkIndex;

    private int chunkCount;

    private String uploadId;
    private String url;

    /**
     * Boxed so that a null status can be stored; getContentValues then writes it as SQL NULL.
     */
    private Integer uploadStatus;

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadStatus(Integer uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uploadId", uploadId);
        contentValues.put("chunck", chunkIndex);
        contentValues.put("chuncks", chunkCount);
        contentValues.put("url", url);
        contentValues.put("saveDirPath", saveDirPath);
        contentValues.put("fileName", fileName);
        contentValues.put("uploadStatus", uploadStatus);
        return contentValues;
    }


    @Override
    public UploadChunkRecord mapRow(Cursor cursor) {
        // Reads only the cursor's current position and never moves the cursor, so the caller does
        // the iterating. It returns a new instance instead of filling this one, so the object it
        // is called on serves only as a row mapper.
        UploadChunkRecord model = new UploadChunkRecord();
        model.setUploadId(cursor.getString(cursor.getColumnIndex("uploadId")));
        model.setChunkIndex(cursor.getInt(cursor.getColumnIndex("chunck")));
        model.setChunkCount(cursor.getInt(cursor.getColumnIndex("chuncks")));
        model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        model.setSaveDirPath(cursor.getString(cursor.getColumnIndex("saveDirPath")));
        model.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        model.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
        return model;
    }


    @Override
    public String getTableCreateSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(" ").append(getTableName()).append(" ").append("(");
        // _id is the real primary key. uploadId, which getTableKey reports as the table key, has
        // no unique constraint, so several rows, for example one per chunk, can share one
        // uploadId.
        sql.append(" _id  INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("  uploadId TEXT, ");
        sql.append("  chunck INTEGER, ");
        sql.append("  chuncks INTEGER, ");
        sql.append("  url TEXT, ");
        sql.append("  saveDirPath TEXT, ");
        sql.append("  fileName TEXT, ");
        sql.append("  uploadStatus INTEGER");
        sql.append(")");
        return sql.toString();
    }

    @Override
    public String getTableKey() {
        return "uploadId";
    }

    @Override
    public String getTableKeyValue() {
        return uploadId;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getTableIndexSql() {
        // Null means this table supplies no index statement.
        return null;
    }
}
