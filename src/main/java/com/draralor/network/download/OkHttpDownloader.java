/*
 * Runs a single HTTP download for a DownloadTask and reports it through a DownloadListener.
 * download builds the GET request, adding a Range header when the offset is positive, and enqueues
 * it. handleResponse uses the status to decide whether to append to the temp file or overwrite it.
 * It then streams the body with progress and cancel checks, checks the length and moves the file
 * into place. Each outcome is reported as success, cancel or failure, with the codes listed on
 * DownloadListener.
 */
package com.draralor.network.download;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.utils.CSLOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 OkHttp 下载文件：GET 地址，写入临时文件（续传时带 Range 头并追加），完成后移到保存路径。
 * 回调在 OkHttp 的线程中执行。
 */
public class OkHttpDownloader {

    private static final String TAG = OkHttpDownloader.class.getSimpleName();

    private final OkHttpClient client;

    public OkHttpDownloader(Context context, OkHttpClient client) {
        // 下载不经过接口的响应缓存，其余配置（超时、连接池、拦截器）沿用传入的 client
        this.client = client.newBuilder().cache(null).build();
    }

    /**
     * 开始下载；offset 大于 0 时请求从 offset 开始的部分并追加到临时文件
     */
    void download(final DownloadTask task, final long offset, final DownloadListener listener) {
        Request request;
        try {
            // FORCE_NETWORK keeps OkHttp from answering from a cache; url throws on a null or
            // malformed address, which is reported as 1008.
            Request.Builder builder = new Request.Builder().url(task.getUrl()).cacheControl(CacheControl.FORCE_NETWORK);
            if (offset > 0) {
                // Open-ended range: e.g. offset 400 gives bytes=400-, asking for everything after
                // the first 400 bytes.
                builder.header("Range", "bytes=" + offset + "-");
            }
            request = builder.build();
        } catch (Exception e) {
            CSLOG.e(TAG, "download url error: " + task.getUrl());
            listener.onDownloadFailed(task, 1008);
            return;
        }
        // An empty save path fails with 1010 before any network traffic, since the finished file
        // would have nowhere to go.
        if (TextUtils.isEmpty(task.getSaveFilePath())) {
            listener.onDownloadFailed(task, 1010);
            return;
        }
        Call call = client.newCall(request);
        // Stored before enqueue so that DownloadTask.cancel can abort the request from here on.
        task.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling the call surfaces here as an IOException, so the task flag decides
                // between cancel and failure.
                if (task.isCanceled()) {
                    listener.onDownloadCancel(task);
                    return;
                }
                CSLOG.d(TAG, "download failure: " + task.getUrl() + " " + e.getMessage());
                if (e instanceof ConnectException) {
                    listener.onDownloadFailed(task, 1001);
                } else if (e instanceof SocketTimeoutException) {
                    listener.onDownloadFailed(task, 1009);
                } else {
                    listener.onDownloadFailed(task, 1007);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    handleResponse(task, offset, response, listener);
                } finally {
                    // Closing releases the connection whether handleResponse returned normally or
                    // threw.
                    response.close();
                }
            }
        });
    }

    private void handleResponse(DownloadTask task, long offset, Response response, DownloadListener listener) {
        int httpCode = response.code();
        boolean append;
        // 206 is accepted only when a range was requested; a 206 with offset 0 falls through to
        // failure 1005.
        if (httpCode == 206 && offset > 0) {
            append = true;
        } else if (httpCode == 200) {
            // 服务器不支持续传时从头写
            append = false;
        } else {
            CSLOG.d(TAG, "download " + task.getUrl() + " httpCode=" + httpCode);
            listener.onDownloadFailed(task, httpCode == 404 ? 1003 : httpCode == 500 ? 1004 : 1005);
            return;
        }
        ResponseBody body = response.body();
        // Bytes count as done from the offset only when appending, e.g. offset 400 with a 600-byte
        // body gives total 1000; a body of unknown length (-1) leaves total at -1.
        long done = append ? offset : 0;
        long length = body == null ? -1 : body.contentLength();
        long total = length < 0 ? -1 : done + length;

        File tempFile = new File(task.getTempFilePath());
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Fires before the file is opened; this is when DownloadManager persists the total.
        listener.onDownloadStart(task, total, done, percent(done, total));

        InputStream in = null;
        OutputStream out = null;
        try {
            // With append false any existing temp file is truncated, which is how a plain 200
            // after a Range request restarts cleanly.
            out = new FileOutputStream(tempFile, append);
            if (body != null) {
                in = body.byteStream();
                byte[] buffer = new byte[8192];
                int lastPercent = percent(done, total);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one buffer; the
                    // finally block still closes both streams.
                    if (task.isCanceled()) {
                        listener.onDownloadCancel(task);
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int p = percent(done, total);
                    // Reported only when the whole percent changes, so there is about one callback
                    // per percent; with an unknown total the percent stays 0 and none is sent.
                    if (p != lastPercent) {
                        lastPercent = p;
                        listener.onDownloadProgress(task, total, done, p);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // Cancelling the call in the middle of a read makes the stream throw, so the flag is
            // checked again here.
            if (task.isCanceled()) {
                listener.onDownloadCancel(task);
            } else {
                CSLOG.d(TAG, "download write/read error: " + e.getMessage());
                listener.onDownloadFailed(task, e instanceof SocketTimeoutException ? 1009 : 1007);
            }
            return;
        } finally {
            close(in);
            close(out);
        }
        // With a known total, a short body is a failure; with an unknown total, any length is
        // accepted as complete.
        if (total > 0 && done != total) {
            // 连接提前断开，临时文件保留给续传
            listener.onDownloadFailed(task, 1007);
            return;
        }

        File saveFile = new File(task.getSaveFilePath());
        if (!moveFile(tempFile, saveFile)) {
            listener.onDownloadFailed(task, 1010);
            return;
        }
        listener.onDownloadSuccess(task, saveFile);
    }

    /**
     * Integer percent rounded down, e.g. 512 of 2048 gives 25; 0 when the total is unknown or
     * zero.
     */
    private static int percent(long done, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (done * 100 / total);
    }

    /**
     * 临时文件移到保存路径：先改名，不在同一分区时复制后删除临时文件
     */
    private static boolean moveFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file at the destination is replaced; if it cannot be deleted the move fails
        // and the temp file stays.
        if (to.exists() && !to.delete()) {
            return false;
        }
        if (from.renameTo(to)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
        // The temp file is deleted only after a full copy; a failed copy returns false and leaves
        // the temp file in place.
        from.delete();
        return true;
    }

    /**
     * Close errors are ignored so they cannot turn a finished download into a failure.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
