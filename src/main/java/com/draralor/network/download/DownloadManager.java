/*
 * Starts downloads through OkHttpDownloader and keeps one running task per taskKey, cancelling the
 * older task when a newer one with the same key arrives. addTask reads the persisted
 * CSDownloadEntity row for the key to choose the resume offset. It then wraps the caller's
 * listener so the row is rewritten with the real total on start, deleted on success and kept on
 * cancel or failure. The runningTasks map is touched both by the calling thread and by the
 * download callback threads, so every access to it is synchronized on the map.
 */
package com.draralor.network.download;

import android.content.Context;

import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.network.download.dao.CSDownloadEntity;
import com.draralor.utils.CSLOG;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * SDK 的下载管理：按 taskKey 管理进行中的任务，同一个 taskKey 的新任务会取消旧任务。
 * 未完成的下载记录在公共库的 CSDownloadEntity 表中，可续传的任务据此从临时文件的长度继续。
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    private final OkHttpDownloader downloader;
    /**
     * Maps each task key to the one task currently allowed to run; guarded by synchronizing on the
     * map itself.
     */
    private final Map<String, DownloadTask> runningTasks = new HashMap<>();

    public DownloadManager(Context context, OkHttpClient client) {
        this.downloader = new OkHttpDownloader(context, client);
    }

    public void addTask(final DownloadTask task) {
        final String key = task.getTaskKey();
        DownloadTask previous;
        synchronized (runningTasks) {
            // put returns the task being replaced, so registering this task and finding the old
            // one happen in one locked step.
            previous = runningTasks.put(key, task);
        }
        // Adding the same task object twice does not cancel it.
        if (previous != null && previous != task) {
            CSLOG.d(TAG, "cancel previous task " + key);
            previous.cancel();
        }

        long offset = 0;
        File tempFile = new File(task.getTempFilePath());
        CSDownloadEntity record = queryRecord(key);
        // Resumes only when the stored row has the same URL and temp path; otherwise the bytes of
        // another file would be appended to.
        if (task.isResumable() && record != null && tempFile.exists()
                && task.getUrl() != null && task.getUrl().equals(record.getUrl())
                && task.getTempFilePath().equals(record.getTempFilePath())) {
            // The offset is the temp file's current length; e.g. 400 bytes on disk with a stored
            // total of 1000 requests bytes 400 onward.
            offset = tempFile.length();
            // A temp file already at or beyond the stored total cannot be continued, so the
            // download starts over from zero.
            if (record.getTotalSize() > 0 && offset >= record.getTotalSize()) {
                offset = 0;
            }
        }
        // When starting from zero, stale partial bytes are removed so the new response is not
        // written after them.
        if (offset == 0 && tempFile.exists()) {
            tempFile.delete();
        }
        // Writes the row before the request: a resume keeps the known total, anything else stores
        // -1 until onDownloadStart reports the real size.
        saveRecord(task, record != null && offset > 0 ? record.getTotalSize() : -1);

        downloader.download(task, offset, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadTask t, long totalSize, long downloadSize, int progress) {
                // Records the total from the response, e.g. 400 bytes already present plus a
                // 600-byte partial body gives 1000.
                saveRecord(t, totalSize);
                if (t.getListener() != null) {
                    t.getListener().onDownloadStart(t, totalSize, downloadSize, progress);
                }
            }

            @Override
            public void onDownloadProgress(DownloadTask t, long totalSize, long downloadSize, int progress) {
                if (t.getListener() != null) {
                    t.getListener().onDownloadProgress(t, totalSize, downloadSize, progress);
                }
            }

            @Override
            public void onDownloadSuccess(DownloadTask t, File file) {
                // The row is deleted before the caller hears of success, so a later addTask with
                // the same key starts fresh.
                finish(t, true);
                if (t.getListener() != null) {
                    t.getListener().onDownloadSuccess(t, file);
                }
            }

            @Override
            public void onDownloadCancel(DownloadTask t) {
                // 被新任务替换时记录归新任务所有，这里不删除
                finish(t, false);
                if (t.getListener() != null) {
                    t.getListener().onDownloadCancel(t);
                }
            }

            @Override
            public void onDownloadFailed(DownloadTask t, int errorCode) {
                // 保留记录和临时文件，下次可续传
                finish(t, false);
                if (t.getListener() != null) {
                    t.getListener().onDownloadFailed(t, errorCode);
                }
            }
        });
    }

    /**
     * Removes the map entry only if it still holds this task, so a replaced task finishing late
     * does not unregister its successor; deleteRecord also drops the database row, and database
     * errors are only printed.
     */
    private void finish(DownloadTask task, boolean deleteRecord) {
        synchronized (runningTasks) {
            if (runningTasks.get(task.getTaskKey()) == task) {
                runningTasks.remove(task.getTaskKey());
            }
        }
        if (deleteRecord) {
            try {
                CSCommonSDKWCDBManager.getInstance().deleteByField(new CSDownloadEntity().getTableName(), "taskKey", task.getTaskKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the row for the key, or null on a database error, which addTask treats as nothing to
     * resume.
     */
    private CSDownloadEntity queryRecord(String key) {
        try {
            return CSCommonSDKWCDBManager.getInstance().queryForObject(new CSDownloadEntity(), "taskKey = ?", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a row from the task's fields and passes it to insertOrUpdate (taskKey is unique in
     * the table); a failure is only printed and the download still proceeds.
     */
    private void saveRecord(DownloadTask task, long totalSize) {
        CSDownloadEntity entity = new CSDownloadEntity();
        entity.setTaskKey(task.getTaskKey());
        entity.setUrl(task.getUrl());
        entity.setTempFilePath(task.getTempFilePath());
        entity.setSaveFilePath(task.getSaveFilePath());
        entity.setTotalSize(totalSize);
        try {
            CSCommonSDKWCDBManager.getInstance().insertOrUpdate(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
