/*
 * Writes log messages to Android logcat, filtered by a minimum priority, and can also append the
 * same lines to a text file in an external "log" directory. Each level method compares its fixed
 * priority with the shared static logLevel. When the message passes and isSaveLog is set, the
 * method queues a file write on one background thread and then calls Log. config copies both
 * settings from a LogConfig into the static fields, so logging done before config uses the
 * defaults. File writes run one after another, in the order they were submitted, so the file keeps
 * the order of the calls.
 */
package com.draralor.utils;

import android.util.Log;

import com.draralor.utils.file.CSFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 完善常用log日志工具
 */
public class CSLOG {

    /**
     * A single worker thread means file appends never overlap and run in the order saveLogToFile
     * submits them.
     */
    private static ExecutorService mSingleLogThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Checked by each level method except dLogWrite. config overwrites it.
     */
    public static boolean isSaveLog = false;

    /**
     * These equal android.util.Log's priority values. A message passes when its constant is >=
     * logLevel. For example, with logLevel WARN (5), d (3) and i (4) are dropped, while w and e
     * are printed.
     */
    public static final int VERBOSE = 2; //log.v
    public static final int DEBUG = 3;   //log.d
    public static final int INFO = 4;   //log.i
    public static final int WARN = 5;   //log.w
    public static final int ERROR = 6;   //log.e

    /**
     * The default, VERBOSE, lets every level through. Any value above ERROR, such as 7, suppresses
     * all level methods, but dLogWrite still writes its file.
     */
    private static int logLevel  = VERBOSE;

    /**
     * This field is public and mutable. Queued tasks read it when they run, so a change also
     * affects writes that were already queued.
     */
    public static String logFileName = "zf1log.txt";
    private static Calendar calendar = Calendar.getInstance();

    /***
     * 配置参数
     *
     */
    public static class LogConfig {

        /**
         * Changing these fields after config() has no effect on CSLOG, because config copies the
         * values instead of keeping the object.
         */
        boolean saveLog;
        int logLevel;

        public LogConfig(boolean saveLog, int logLevel) {
            this.saveLog = saveLog;
            this.logLevel = logLevel;
        }

        public int getLogLevel() {
            return logLevel;
        }

        public boolean isSaveLog() {
            return saveLog;
        }

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        public void setSaveLog(boolean saveLog) {
            this.saveLog = saveLog;
        }
    }

    /***
     * 配置输出日志参数
     *
     */
    public static void config(LogConfig config){

        // Both values are copied into the statics, so later edits to the LogConfig object are not
        // seen.
        isSaveLog = config.isSaveLog();
        logLevel = config.getLogLevel();
    }

    public static int getLogLevel(){

        return logLevel;
    }

    /**
     * debug类型
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int d(String tag, String msg) {

        // Returns Log.d's result when the message passes and 0 when it is filtered. The file write
        // is queued before the logcat call.
        if (DEBUG >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "D", null);
            }

            return Log.d(tag, msg);
        }

        return 0;
    }

    /**
     *  dLog类型
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int dLogWrite(String tag, String msg) {

        // This write is queued unconditionally, ignoring both isSaveLog and logLevel. Only the
        // logcat output below is filtered.
        saveLogToFile(tag, msg, "D", null);

        if (DEBUG >= logLevel) {
            return Log.d(tag, msg);
        }

        return 0;

    }

    /**
     * error类型
     *
     * @param tag
     * @param msg
     * @return
     */
    public static int e(String tag, String msg) {

        if (ERROR >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "E", null);
            }

            return Log.e(tag, msg);
        }

        return 0;
    }

    public static int i(String tag, String msg) {

        if (INFO >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "I", null);
            }

            return Log.i(tag, msg);
        }

        return 0;
    }

    public static int v(String tag, String msg) {


        if (VERBOSE >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "V", null);
            }

            return Log.v(tag, msg);
        }

        return 0;
    }

    public static int w(String tag, String msg) {

        if (WARN >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "W", null);
            }

            return Log.w(tag, msg);
        }

        return 0;
    }

    /**
     * The Throwable overloads pass the throwable to logcat, which prints its stack trace. The file
     * receives only thr.toString().
     */
    public static int d(String tag, String msg, Throwable e) {

        if (DEBUG >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "D", e);
            }

            return Log.d(tag, msg, e);
        }

        return 0;
    }

    public static int e(String tag, String msg, Throwable e) {

        if (ERROR >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "E", e);
            }

            return Log.e(tag, msg, e);
        }

        return 0;
    }

    public static int i(String tag, String msg, Throwable e) {

        if (INFO >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "I", e);
            }

            return Log.i(tag, msg, e);
        }

        return 0;
    }

    public static int v(String tag, String msg, Throwable e) {

        if (VERBOSE >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "V", e);
            }

            return Log.v(tag, msg, e);
        }

        return 0;
    }

    public static int w(String tag, String msg, Throwable e) {

        if (WARN >= logLevel) {

            if (isSaveLog) {

                saveLogToFile(tag, msg, "W", e);
            }

            return Log.w(tag, msg, e);
        }

        return 0;
    }

    /***
     * 输出log日志到文件中去
     * @param tag
     * @param msg
     * @param priority
     * @param thr
     */
    private static void saveLogToFile(final String tag, final String msg, final String priority, final Throwable thr) {

        // Runs asynchronously, so the caller returns at once. Failures show up only as a logcat
        // entry from the worker thread.
        mSingleLogThreadExecutor.submit(new Runnable() {

            @Override
            public void run() {

                // The path is rebuilt on every write from CSFileUtils and the current logFileName.
                File logFile = new File(CSFileUtils.getExternalFileDirPath("log") + "/" + logFileName);

                FileOutputStream fileOutputStream = null;
                PrintWriter pw = null;

                try{
                    // true opens the file in append mode, so lines accumulate across calls and app
                    // restarts.
                    fileOutputStream = new FileOutputStream(logFile, true);
                    pw = new PrintWriter(fileOutputStream);

                    if (thr != null) {

                        // Line layout: millisecond timestamp, tab, priority letter, tab, >>tag<<,
                        // tab, message, then \r and the throwable's class and message. For
                        // example: "...\tE\t>>Net<<\ttimeout\rjava.io.IOException: reset".
                        pw.println(CSDateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS") + "\t"
                                + priority + "\t" + ">>" + tag
                                + "<<" + "\t" + msg + "\r" + thr.toString());
                    } else {

                        pw.println(CSDateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS") + "\t"
                                + priority + "\t" + ">>" + tag + "<<" +
                                "\t" + msg + "\r");
                    }

                    // Text held in the PrintWriter's own buffer is written out by pw.close() in
                    // finally.
                    fileOutputStream.flush();

                }catch (Exception e){
                    // The exception is logged under tag "save" with an empty message and then
                    // swallowed, so the executor thread stays usable for later writes.
                    Log.i("save", "", e);
                }finally {
                    if (pw != null){
                        // Closing the writer flushes its text and closes the underlying stream.
                        // The second close below then has nothing left to do.
                        pw.close();
                    }
                    if (fileOutputStream != null){
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            // 关闭失败时忽略
                        }
                    }
                }
            }
        });
    }
}
