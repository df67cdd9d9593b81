/*
 * Downloads an APK on a background thread, checks it against an expected MD5 and opens the system
 * installer. onStartCommand reads the path, URL, checksum and broadcast action from the intent. If
 * a file with a matching checksum already exists, it goes straight to the success path; otherwise
 * it deletes the old file and starts DownloadThread. The thread streams the body to apkFile,
 * posting UpdateProgressValue events on EventBus, then hands a success or failure Message to the
 * main-thread handler. The handler posts the final progress event, installs on success, stops the
 * service and sends the broadcast that UpdateAppManager listens for.
 */
package com.draralor.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.draralor.VitaPhoneApplication;
import com.draralor.update.bean.UpdateProgressValue;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class UpdateAppService extends Service {
    private static final String TAG = UpdateAppService.class.getSimpleName();

    private Intent broadcastIntent;
    /**
     * 下载文件名
     */
    private String apkName;
    private String downloadUrl;
    /**
     * 下载文件的MD5校验值
     */
    private String expectedMd5;
    /**
     * Static so other code can read the latest reported percentage. It rises in steps of 3 during
     * a download and is set to 100 only when a cached file is reused.
     */
    public static int downloadProgress = 0;//下载进度
    private File apkFile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created with the service on the main thread, so messages from DownloadThread are handled
     * there; what 1 means success and 0 means failure.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //下载完成
                    EventBus.getDefault().post(new UpdateProgressValue(1,100));
                    installApk();
                    stopSelf();
                    break;

                case 0:
                    //下载失败
                    EventBus.getDefault().post(new UpdateProgressValue(0,-1));
                    stopSelf();
                    break;

            }
            // Sent for both outcomes, after stopSelf has been requested.
            sendBroadcast(broadcastIntent);
        }
    };

    private void installApk() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 适配android 7.0及以上
           contentUri  = FileProvider.getUriForFile(VitaPhoneApplication.getInstance().getApplicationContext(),"com.draralor.phone.fileprovider", apkFile);
           installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If installs from this app are not yet allowed, the settings screen is opened, but
            // the install intent below is still started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                if (!installAllowed) {
                    openUnknownSourcesSettings();
                }
            }
        } else {
            contentUri = Uri.fromFile(apkFile);
        }

        // Required because the activity is started from a Service context, which has no task of
        // its own.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        startActivity(installIntent);
    }

    private void openUnknownSourcesSettings() {
        Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * 开启文件下载线程
     */
    public void startDownloadThread() {
        Thread downLoadThread = new DownloadThread();
        downLoadThread.start();
    }

    /**
     * 下载线程类
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                downloadProgress = 0;
                long downloadSize = downloadFile(downloadUrl, apkFile.toString());
                // A zero-byte download sends no message at all, so neither result is reported and
                // the service keeps running.
                if (downloadSize > 0) {
                    String localMd5 = CSFileUtils.getFileMD5ByPath(apkFile.getAbsolutePath());
                    // A null or empty expected checksum also fails here, because equalsIgnoreCase
                    // returns false. The bad file is deleted before the failure path runs.
                    if (TextUtils.isEmpty(localMd5) || !localMd5.equalsIgnoreCase(expectedMd5)) {
                        apkFile.delete();
                        throw new Exception("md5 mismatch");
                    }
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes the failure message, including an MD5 mismatch, network
                // errors and file errors.
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 下载文件
     *
     * @param urlStr
     * @param path
     * @return
     * @throws Exception
     */
    public long downloadFile(String urlStr, String path) throws Exception {
        long fileSize;
        long downLoadFileSize = 0;

        int lastPercent = 0;
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Identity encoding keeps getContentLength equal to the bytes actually read, which the
        // percentage arithmetic relies on.
        conn.setRequestProperty("Accept-Encoding", "identity");//禁止gzip压缩
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        fileSize = conn.getContentLength();
        //异常抛出
        if (conn.getResponseCode() == 404) {
            // Only 404 is checked explicitly; for other error codes of 400 and above,
            // getInputStream throws instead.
            throw new Exception("fail!");
        }
        InputStream inputStream = conn.getInputStream();
        FileOutputStream fileOutputStream = null;

        // false means overwrite: any existing file at path is truncated.
        fileOutputStream = new FileOutputStream(path, false);

        byte[] buffer = new byte[1024];
        int byteSize = 0;
        while ((byteSize = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, byteSize);
            // In the check below, the first chunk always posts 3 because lastPercent starts at 0.
            // After that, a post happens whenever the real percentage is at least 3 above
            // lastPercent, and lastPercent grows by exactly 3. Example: with fileSize 100000, the
            // first 1024 bytes post 3, and the next post comes at 6000 bytes (6 - 3 = 3). A zero
            // content length throws ArithmeticException on the second chunk, which DownloadThread
            // turns into failure.
            downLoadFileSize += byteSize;
            //实时更新下载进度
            if (lastPercent == 0 || (downLoadFileSize * 100 / fileSize - lastPercent) >= 3) {
                lastPercent += 3;
                EventBus.getDefault().post(new UpdateProgressValue(-1,lastPercent));
                downloadProgress = lastPercent;
            }
        }
        conn.disconnect();
        inputStream.close();
        fileOutputStream.close();
        return downLoadFileSize;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String broadcastName = intent.getStringExtra("BroadcastName");
                //初始化Broadcast
                broadcastIntent = new Intent(broadcastName);

                String appPath = intent.getStringExtra("KeyAppPath");
                // The saved file name is always this fixed value; the KeyAppName extra is not
                // read.
                apkName =   "VitaH1_APP.apk";
                downloadUrl = intent.getStringExtra("KeyDownUrl");
                String thirdUrl = intent.getStringExtra("thirdUrl");
                if (!TextUtils.isEmpty(thirdUrl)){
                    // A non-empty thirdUrl takes precedence over the URL built by the caller.
                    downloadUrl = thirdUrl;
                }
                String md5= intent.getStringExtra("md5");
                expectedMd5 = md5;

                CSLOG.i(TAG, "apppath:" + appPath);
                CSLOG.i(TAG, "appName:" + apkName);
                CSLOG.i(TAG, "downUrl:" + downloadUrl );
                CSLOG.i(TAG,"md5:"+md5);
                File path = new File(appPath);
                if (!path.exists()) {
                    path.mkdirs();
                }

                apkFile = new File(appPath, apkName);

                // An earlier file with a matching MD5 is reused without downloading; any other
                // leftover is deleted so the download starts fresh.
                if (apkFile.exists()){
                   String localMd5 =  CSFileUtils.getFileMD5ByPath(apkFile.getAbsolutePath());
                   if (!TextUtils.isEmpty(localMd5) && localMd5.equalsIgnoreCase(md5)){
                       if (handler != null){
                           handler.sendEmptyMessage(1);
                           downloadProgress = 100;
                           // Returning here skips startDownloadThread; the queued success message
                           // still installs the APK and stops the service.
                           return super.onStartCommand(intent, flags, startId);
                       }
                   }
                   apkFile.delete();
                }

                startDownloadThread();

            } else {
                // A null intent leaves every field unset and starts no download.
                CSLOG.i("yan", "intent==null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
