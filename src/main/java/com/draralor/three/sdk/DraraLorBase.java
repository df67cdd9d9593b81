/*
 * Holds the SDK's process-wide state: the application context, the OkHttp client, the HTTP engine,
 * the Rx client, the download manager and the keys. BaseInitBuilder.build calls initBase(builder),
 * which calls the private initBase. That method sets up the one-time state only while appkey is
 * still empty. On every call it then builds a connection config, initialises DraraLorManager and
 * reloads the calibration cache. Other classes read appContext, mRxAsyncHttpClient and
 * getAppMultiKey directly, so they depend on initBase having run first.
 */
package com.draralor.three.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.draralor.bean.CSConstant;
import com.draralor.bean.config.CSConfig;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.calibrate2.CalibrateCache;
import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.network.CSNewHttpEngine;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.NetworkInterceptor;
import com.draralor.network.bean.CSOKHttpConfig;
import com.draralor.network.download.DownloadManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * sdk基础支持
 */

public class DraraLorBase {

    //默认请求超时时间 20
    public static final long DEFAULT_SECONDS = 20;
    /**
     * These public fields stay null until the first initBase, and they are not reassigned
     * afterward.
     */
    public Context appContext;
    public CSNewHttpEngine mEngine;
    public CSRxAsyncHttpClient mRxAsyncHttpClient;
    public DownloadManager downloadManager;
    /**
     * One client, shared by the HTTP engine and the download manager.
     */
    OkHttpClient okHttpClient;
    private String appMultiKey;
    private String appkey;
    private String caliKey;
    private boolean isReleaseServer = true;
    private int httpType;

    public static DraraLorBase getInstance() {
        return Singleton.singleton;
    }

    private DraraLorBase() {
    }


    private static class Singleton {
        private static DraraLorBase singleton = new DraraLorBase();
    }

    /**
     * Looks only at the first 30 running services the system reports, and matches the class name
     * exactly. An empty list gives false.
     */
    public static boolean isServiceRunning(Context appContext, String className) {
        ActivityManager am = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(30);
        if (list.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).service.getClassName().equals(className)) {

                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Null until initBase or setAppMultiKey sets a value.
     */
    public String getAppMultiKey() {
        return appMultiKey;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCaliKey() {
        return caliKey;
    }

    public int getHttpType() {
        return httpType;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Release server, http type and multi key are applied on every call, after the private init.
     * That init has already configured DraraLorManager before these values change.
     */
    public void initBase(BaseInitBuilder builder) {
        initBase(builder.appContext, builder.appkey, builder.caliKey, builder.logConfig);
        setReleaseServer(builder.isReleaseServer);
        setHttpType(builder.httpType);
        setAppMultiKey(builder.appMultiKey);
    }

    private void initBase(Context appContext, String appkey, String caliKey, CSLOG.LogConfig logConfig) {
        // The first call with a non-empty appkey locks this block. Later calls ignore a new
        // context, appkey or caliKey. If the first appkey is empty, the block runs again on the
        // next call.
        if (TextUtils.isEmpty(this.appkey)) {
            //只能初始化一次，不允许重新赋值
            this.appkey = appkey;
            this.caliKey = caliKey;
            this.appContext = appContext.getApplicationContext();
            // initOkhttpConfig reads this.appContext for its cache directory, so the context has
            // to be assigned before this line.
            okHttpClient = provideClient(initOkhttpConfig());
            mEngine = new CSNewHttpEngine(this.appContext, okHttpClient);
            mRxAsyncHttpClient = new CSRxAsyncHttpClient(mEngine);
            initDaoSeesion(this.appContext);
            downloadManager = new DownloadManager(this.appContext, okHttpClient);
            // Global RxJava handler for errors no subscriber received. An UndeliverableException is first replaced by
            // its cause. IO and interrupt errors are dropped. NullPointer, IllegalArgument and
            // IllegalState go to the thread's uncaught handler. Anything else is dropped silently.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    if (e instanceof UndeliverableException) {
                        e = e.getCause();
                    }
                    if ((e instanceof IOException)) {
                        // fine, irrelevant network problem or API that throws on cancellation
                        return;
                    }
                    if (e instanceof InterruptedException) {
                        // fine, some blocking code was interrupted by a dispose call
                        return;
                    }
                    if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                        // that's likely a bug in the application
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                    if (e instanceof IllegalStateException) {
                        // that's a bug in RxJava or in a custom operator
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                }
            });

        }
        // This part runs on every call, even once the guard above is locked.
        CSConfig.Builder builder = new CSConfig.Builder();
        CSBluetoothConnectConfig bluetoothConfig = new CSBluetoothConnectConfig();
        bluetoothConfig.setDeviceKey("vita");
        bluetoothConfig.setConnectTimeOut(30000l);
        bluetoothConfig.setBluetoothType(2);
        // The transport depends on whether a log config is given. Null selects the serial port,
        // the serial protocol and logging off at ERROR level. A non-null config selects BLE with
        // the "vita" key, a 30000 ms connect timeout and bluetooth type 2.
        if (logConfig == null) {
            builder.setConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT))
                    .setLog(new CSLOG.LogConfig(false, CSLOG.ERROR)).setType(CSConstant.PROTOCOL_TYPE_SERAIL_PORT_ZF1);
        } else {
            builder.setConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE, bluetoothConfig))
                    .setLog(logConfig).setType(CSConstant.PROTOCOL_TYPE_BLUETOOTH_ZF1);
        }
        // This passes the caller's context, not the application context stored above.
        DraraLorManager.getInstance().init(appContext, new CSConfig(builder));
        // Reloaded after DraraLorManager.init, on every initBase call.
        CalibrateCache.getInstance().reloadCalibrateList();

    }

    public void initDaoSeesion(Context appContext) {
        CSCommonSDKWCDBManager.getInstance().init(appContext);
    }

    /**
     * 实例化Okhttp配置
     */
    public CSOKHttpConfig initOkhttpConfig() {

        // The response cache sits in "okcache" under the SDK cache directory and is capped at 1024
        // * 1024 * 100 = 104,857,600 bytes.
        File cacheFile = new File(CSFileUtils.getCacheFile(appContext), "okcache");
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb

        return new CSOKHttpConfig.Builder()
                .setConnectTimeout(DEFAULT_SECONDS)           //设置连接超时
                .setReadTimeout(DEFAULT_SECONDS)              //设置读取超时时间
                .setWriteTimeout(DEFAULT_SECONDS)             //设置写入超时时间
                .setCacheTime(1000)
                .setCache(cache)
                .build();
    }

    /**
     * 实例化okhttpclicenet
     * 修改okhttpclient的属性
     */
    public OkHttpClient provideClient(CSOKHttpConfig config) {

        // A timeout that is zero or negative in the config falls back to DEFAULT_SECONDS. For
        // example, a 0 read timeout becomes 20 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        long connectTimeout;
        long readTimeout;
        long writeTimeout;

        if (config.getConnectTimeout() > 0) {
            connectTimeout = config.getConnectTimeout();
        } else {
            connectTimeout = DEFAULT_SECONDS;
        }

        if (config.getReadTimeout() > 0) {
            readTimeout = config.getReadTimeout();
        } else {
            readTimeout = DEFAULT_SECONDS;
        }

        if (config.getWriteTimeout() > 0) {
            writeTimeout = config.getWriteTimeout();
        } else {
            writeTimeout = DEFAULT_SECONDS;
        }

        //设置请求超时时间
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);

        //设置连接失败后是否重新连接/retryOnConnectionFailure
        builder.retryOnConnectionFailure(false);

        //应用拦截器
        if (config.getmInterceptors() != null && config.getmInterceptors().size() > 0) {
            for (Interceptor interceptor : config.getmInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        //添加网络拦截器
        builder.addNetworkInterceptor(new NetworkInterceptor());

        //添加缓存
        if (config.getCache() != null) {
            builder.cache(config.getCache());
        }

        return builder.build();
    }


    public boolean isReleaseServer() {
        return isReleaseServer;
    }

    /**
     * These public setters can change the value at any time after init, and initBase applies them
     * again on every call.
     */
    public void setAppMultiKey(String appMultiKey) {
        this.appMultiKey = appMultiKey;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public void setReleaseServer(boolean releaseServer) {
        isReleaseServer = releaseServer;
    }

    /**
     * Stops only DraraLorManager. The one-time state stays, so a later initBase does not rebuild
     * it.
     */
    public void stop() {
        DraraLorManager.getInstance().stop();
    }

    /**
     * isReleaseServer defaults to true. build() applies the values to the shared DraraLorBase and
     * needs a non-null appContext.
     */
    public static class BaseInitBuilder {
        private Context appContext;
        private String appkey;
        private String appMultiKey;
        private String caliKey;
        private boolean isReleaseServer = true;
        /**
         * Stays 0 unless set. build passes it to the base as it is.
         */
        private int httpType;
        private CSLOG.LogConfig logConfig;

        public BaseInitBuilder setLogConfig(CSLOG.LogConfig logConfig) {
            this.logConfig = logConfig;
            return this;
        }

        public BaseInitBuilder setAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        public BaseInitBuilder setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public BaseInitBuilder setAppMultiKey(String appMultiKey) {
            this.appMultiKey = appMultiKey;
            return this;
        }

        public BaseInitBuilder setCaliKey(String caliKey) {
            this.caliKey = caliKey;
            return this;
        }

        /**
         * @param releaseServer 是否是发布服务器
         */
        public BaseInitBuilder setReleaseServer(boolean releaseServer) {
            isReleaseServer = releaseServer;
            return this;
        }

        public BaseInitBuilder setHttpType(int httpType) {
            this.httpType = httpType;
            return this;
        }

        public void build() {
            DraraLorBase.getInstance().initBase(this);
        }
    }


}
