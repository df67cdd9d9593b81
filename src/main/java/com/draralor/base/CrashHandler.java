/*
 * Installs a singleton as the process-wide handler for uncaught exceptions. init must run first:
 * it stores the context, the application, the previously installed handler, the log directory and
 * the show_toast flag. On a crash the stack trace of the exception and its causes is logged with
 * device details. When the toast flag is set, the code also shows a toast on a pool thread and
 * writes the trace to a timestamped file. uncaughtException then either passes the crash to the
 * previous handler or sleeps and exits through the application.
 */
package com.draralor.base;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.crash.CrashBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSThreadPools;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序崩溃时记录奔溃记录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * Set in the constructor to true unless the log level is 6; it decides whether handleException
     * reports the crash as handled.
     */
    private boolean debugEnabled = true;

    /**
     * 注册前的默认异常处理器
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private boolean showToast;

    private CrashHandler() {
        // 日志级别为6时视为关闭调试
        debugEnabled = CSLOG.getLogLevel() != 6;
    }

    private static CrashHandler sInstance;// CrashHandler实例

    private VitaPhoneApplication application;

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * 初始化,注册Context对象, 获取系统默认的UncaughtException处理器,设置该CrashHandler为程序的默认处理器
     */
    public void init(Context ctx, VitaPhoneApplication application) {

        this.context = ctx;
        this.application = application;

        // The previous handler is saved before this one is installed so uncaughtException can
        // delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // saveCrashLog appends the file name directly onto this path string.
        logDir = CSFileUtils.getInternalFileDirPath(context, context.getString(R.string.path_log));

        showToast = this.context.getResources().getBoolean(R.bool.show_toast);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegation needs both a false result and a saved handler; otherwise, including when no
        // previous handler exists, the thread sleeps two seconds and the app exits itself.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Sleep一会后结束程序
            // 来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
            SystemClock.sleep(2000);
            application.exitApp();
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存崩溃日志.
     * 
     * @param ex
     *            异常
     * @return true:如果由本类结束程序;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Recording comes before the toast check, so every non-null crash is logged even when it
        // is then passed on.
        recordCrash(ex);

        SystemClock.sleep(1000);

        // Without the toast flag the crash goes to the previous handler and no log file is
        // written.
        if (!showToast) {
            return false;
        }

        // 使用Toast来显示异常信息
        CSThreadPools.execute(new Runnable() {

            @Override
            public void run() {
                // The pool thread has no Looper, which Toast needs; Looper.loop() then blocks that
                // thread so the toast can be shown while the crashing thread waits.
                Looper.prepare();
                Toast.makeText(context, R.string.error_info, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        });

        saveCrashLog(ex);

        // Example: log level 6 makes debugEnabled false, so this returns true and the app exits
        // itself; any other level returns false and the previous handler takes over.
        return !debugEnabled;
    }

    private void recordCrash(Throwable throwable) {

        CrashBean crashBean = new CrashBean();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        // printStackTrace already prints the "Caused by" chain, so each cause appears again in the
        // text after the outer trace.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close(); // 记得关闭
        crashBean.setTrace(sw.toString());
        crashBean.setTs(System.currentTimeMillis());

        logCrash(crashBean);
    }

    private void logCrash(CrashBean crashBean) {
        Map<String, String> params = new HashMap<>(10);
        params.put("trace", crashBean.getTrace());
        params.put("ts", crashBean.getTs() + "");
        params.put("phoneType", PreferenceStore.getPhoneType());
        params.put("version", PreferenceStore.getAppVersionName());
        params.put("androidVer", PreferenceStore.getAndroidVersion());

        CSLOG.d(TAG, "crashBean=" + crashBean.toString());
    }

    private String logDir;

    private String saveCrashLog(Throwable ex) {

        StringBuffer sb = new StringBuffer();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close(); // 记得关闭
        sb.append(sw.toString());

        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // Name combines the local time and the millisecond timestamp, in the form
            // vita-yyyy_MM_dd-HH_mm_ss-<millis>.log, so two crashes within the same second still
            // get different files.
            String fileName = "vita-" + time + "-" + timestamp + ".log";
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(logDir + fileName);
            fos.write(sb.toString().getBytes(Charset.forName("utf-8")));

            fos.close();

            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        // null means the file could not be written; the error has already been logged above.
        return null;
    }

}
