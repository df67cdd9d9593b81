/*
 * Runs a background service that, for as long as it lives, regularly asks UploadManager to upload
 * data while the network is connected. onCreate starts a java.util.Timer whose UploadTask runs
 * first after 10 minutes and then about every 30 minutes; onDestroy cancels it. Binding is not
 * supported, since onBind returns null.
 */
package com.draralor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draralor.sync.UploadManager;
import com.draralor.utils.CSLOG;

import app.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 定时上传数据
 */

public class TimerManagerService extends Service {

    private Timer timer;

    private void startTimer() {
        CSLOG.i(tag, "=======init=======");
        timer = new Timer();
        UploadTask uploadTask = new UploadTask(this);
        // A delay of 600000 ms is 10 minutes and a period of 1800000 ms is 30 minutes; with
        // schedule, each run is timed from the actual start of the previous run.
        timer.schedule(uploadTask, 600000, 1800000);
    }

    private static final String tag = TimerManagerService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        CSLOG.i(tag, "=======onCreate=======");
        startTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops future runs and ends the timer's thread; nulling the field makes a
        // repeated onDestroy do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CSLOG.i(tag, "=======onStartCommand=======");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the Timer's own background thread. When there is no connection, that tick is simply
     * skipped and nothing is retried until the next period.
     */
    class UploadTask extends TimerTask {

        private Context context;

        public UploadTask(Context context) {
            this.context = context;
        }


        @Override
        public void run() {

            boolean isConnect = NetworkUtils.isNetworkConnected();
            if (isConnect) {
                CSLOG.i(tag, "有网络开始上传数据");
                UploadManager uploadManager = UploadManager.getInstance();
                if (uploadManager != null) {
                    uploadManager.startUpload(1);
                }
            } else {
                CSLOG.i(tag, "没有网络不能上传数据");
            }

        }
    }
}
