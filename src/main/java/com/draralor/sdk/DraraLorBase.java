/*
 * Holds the process-wide SDK base as a lazily created singleton. While its stored app key is still
 * empty, initialization builds one shared OkHttpClient with a 100 MB disk cache and gives it to
 * the HTTP engine, the Rx client and the download manager. It then opens the common database and
 * installs a global RxJava error handler. Callers configure it through BaseInitBuilder, whose
 * build() forwards to initBase. Every call, including later ones that skip the network setup,
 * rebuilds the connect configuration and re-initializes DraraLorManager. Per-user database
 * managers are created on demand and cached by user id, and the network fields stay null until
 * initBase has run.
 */
package com.draralor.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.draralor.bean.config.CSConfig;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.database.CSUserSDKWCDBManager;
import com.draralor.network.CSNewHttpEngine;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.bean.CSOKHttpConfig;
import com.draralor.network.download.b_2;
import com.draralor.utils.CSFileUtils;
import com.draralor.utils.CSLOG;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class DraraLorBase {
    //默认超时时间
    public static final long DEFAULT_SECONDS = 10;
    /**
     * Application context captured by the first effective initBase; null before that, and needed
     * by initOkhttpConfig and getUserWCDBManager.
     */
    public Context appContext;
    public b_2 downloadManager;
    public CSNewHttpEngine mEngine;
    public CSRxAsyncHttpClient mRxAsyncHttpClient;
    /**
     * Per-user database managers keyed by user id, filled lazily by getUserWCDBManager.
     */
    HashMap<String, CSUserSDKWCDBManager> mUserWCDBManagers;
    /**
     * The single client shared by mEngine and downloadManager; null until initBase has run.
     */
    OkHttpClient okHttpClient;
    private String appkey;
    private String caliKey;
    private String appMultiKey;
    /**
     * True by default and overwritten on every initBase(BaseInitBuilder) call, unlike appkey and
     * caliKey, which keep their first non-empty values.
     */
    private boolean isReleaseServer;

    /**
     * Collects init values: isReleaseServer defaults to true, and every other field stays null
     * unless its setter is called. build() applies them to the singleton instead of returning an
     * object.
     */
    public static class BaseInitBuilder {
        private Context appContext;
        private String appkey;
        private String appMultiKey;
        private String caliKey;
        private boolean isReleaseServer = true;
        private CSLOG.LogConfig logConfig;

        public BaseInitBuilder() {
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

        public BaseInitBuilder setReleaseServer(boolean isServer) {
            this.isReleaseServer = isServer;
            return this;
        }

        public BaseInitBuilder setAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        public BaseInitBuilder setLogConfig(CSLOG.LogConfig logConfig) {
            this.logConfig = logConfig;
            return this;
        }

        public void build() {
            DraraLorBase.getInstance().initBase(this);
        }
    }

    public static DraraLorBase getInstance() {
        return Singleton.singleton;
    }

    /**
     * Holder class: the instance is created when Singleton is first loaded, on the first
     * getInstance call, and class initialization runs that creation once.
     */
    private static class Singleton {
        private static DraraLorBase singleton = new DraraLorBase();
    }

    private DraraLorBase() {
        isReleaseServer = true;
        mUserWCDBManagers = new HashMap<>();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }


    /**
     * Order matters: the private initBase runs first and may skip network setup if an app key is
     * already stored. The release-server flag and multi key are then set unconditionally, so these
     * two change on every call.
     */
    public void initBase(BaseInitBuilder baseInitBuilder) {
        initBase(baseInitBuilder.appContext, baseInitBuilder.appkey, baseInitBuilder.caliKey, baseInitBuilder.logConfig);
        setReleaseServer(baseInitBuilder.isReleaseServer);
        appMultiKey = baseInitBuilder.appMultiKey;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCaliKey() {
        return caliKey;
    }

    public String getAppMultiKey() {
        return appMultiKey;
    }

    public void setAppMultiKey(String appKey) {
        this.appMultiKey = appKey;
    }

    public boolean isReleaseServer() {
        return isReleaseServer;
    }


    /**
     * Network, database and Rx setup run only while the stored appkey is null or empty. Passing an
     * empty key keeps that guard open, so the next call repeats the setup. context must be
     * non-null when the setup runs, since getApplicationContext is called on it.
     */
    private void initBase(Context context, String appKey, String caliKey, CSLOG.LogConfig logConfig) {
        if (TextUtils.isEmpty(this.appkey)) {
            this.appkey = appKey;
            this.caliKey = caliKey;
            appContext = context.getApplicationContext();
            // appContext has to be assigned before this line, because initOkhttpConfig builds the
            // cache directory from it.
            okHttpClient = provideClient(initOkhttpConfig());
            mEngine = new CSNewHttpEngine(appContext, okHttpClient);
            mRxAsyncHttpClient = new CSRxAsyncHttpClient(mEngine);
            initDaoSeesion(appContext);
            downloadManager = new b_2(appContext, okHttpClient);

            // rxjava
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {

                    // Unwraps one level so the checks below see the underlying exception.
                    if (e instanceof UndeliverableException) {
                        e = e.getCause();
                    }

                    // IOException and InterruptedException are dropped silently.
                    if (e instanceof IOException) {
                        return;
                    }
                    if (e instanceof InterruptedException) {
                        return;
                    }
                    // NullPointerException, IllegalArgumentException and IllegalStateException go
                    // to the current thread's uncaught-exception handler so they surface as
                    // uncaught errors; every other type is ignored.
                    if (e instanceof NullPointerException || e instanceof IllegalArgumentException) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    } else if (e instanceof IllegalStateException) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    } else {
                        return;
                    }
                }
            });
        }
        // Runs on every call, even when the network setup was skipped. A null logConfig selects
        // the serial-port connection, LogConfig(false, 6) and type 10005. A non-null one selects
        // BLE with the Bluetooth config below, the given log config and type 10004.
        CSConfig.Builder builder = new CSConfig.Builder();
        //设置SDK连接蓝牙设备配置
        CSBluetoothConnectConfig csBluetoothConnectConfig = new CSBluetoothConnectConfig();
        // Built on every call, but it reaches the connect config only in the BLE branch; the
        // connect timeout is 15 * 1000 = 15000.
        csBluetoothConnectConfig.setDeviceKey("vita");
        csBluetoothConnectConfig.setConnectTimeOut(15 * 1000);
        csBluetoothConnectConfig.setBluetoothType(2);
        if (logConfig == null) {
            builder.setConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT)).
                    setLog(new CSLOG.LogConfig(false, 6)).setType(10005);
        } else {
            builder.setConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE, csBluetoothConnectConfig)).
                    setLog(logConfig).setType(10004);
        }
        // Re-initializes DraraLorManager with the context as passed in; its boolean result is not
        // checked here.
        DraraLorManager.getInstance().init(context, new CSConfig(builder));
        com.draralor.j.a_2.a().b();
    }


    public void setReleaseServer(boolean releaseServer) {
        isReleaseServer = releaseServer;
    }

    /**
     * Builds a new client from the config. Each timeout uses the configured value in seconds when
     * positive and DEFAULT_SECONDS otherwise: initOkhttpConfig gives connect 10, read 10 and write
     * 20, while a 0 becomes 10. Interceptors are added in list order, a null or empty list adds
     * none, and a null cache leaves caching off.
     */
    public OkHttpClient provideClient(CSOKHttpConfig baseOkHttpConfig) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        long connectTimeout = DEFAULT_SECONDS;
        if (baseOkHttpConfig.getConnectTimeout() > 0) {
            connectTimeout = baseOkHttpConfig.getConnectTimeout();
        }
        long readTimeout = DEFAULT_SECONDS;
        if (baseOkHttpConfig.getReadTimeout() > 0) {
            readTimeout = baseOkHttpConfig.getReadTimeout();
        }
        long writeTimeout = DEFAULT_SECONDS;
        if (baseOkHttpConfig.getWriteTimeout() > 0) {
            writeTimeout = baseOkHttpConfig.getWriteTimeout();
        }
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        if (baseOkHttpConfig.getmInterceptors() != null && baseOkHttpConfig.getmInterceptors().size() > 0) {
            for (Interceptor interceptor : baseOkHttpConfig.getmInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        if (baseOkHttpConfig.getCache() != null) {
            builder.cache(baseOkHttpConfig.getCache());
        }
        return builder.build();
    }


    /**
     * The cache lives in an "okcache" subfolder of the SDK cache directory, capped at 100 * 1024 *
     * 1024 = 104,857,600 bytes. It requires appContext to be set already. The cache time of 1000
     * is stored in the config but is not read by provideClient.
     */
    public CSOKHttpConfig initOkhttpConfig() {
        //设置缓存
        File httpCacheDirectory = new File(CSFileUtils.getCacheFile(appContext), "okcache");
        Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);
        CSOKHttpConfig okHttpConfig = new CSOKHttpConfig.Builder()
                //设置超时
                .setConnectTimeout(10)
                .setReadTimeout(10)
                .setWriteTimeout(20)
                //设置缓存
                .setCacheTime(1000)
                .setCache(cache)
                .build();
        return okHttpConfig;
    }

    public void initDaoSeesion(Context context) {
        CSCommonSDKWCDBManager.getInstance().init(context);
    }

    /**
     * Returns the cached manager for userId, or creates and caches one, so repeated calls with the
     * same id share one instance. HashMap accepts a null key, so a null userId is cached too. It
     * uses appContext, so call it after initBase.
     */
    public CSUserSDKWCDBManager getUserWCDBManager(String userId) {
        if (mUserWCDBManagers == null) {
            mUserWCDBManagers = new HashMap<>();
        }
        CSUserSDKWCDBManager sdkWCDBManager = mUserWCDBManagers.get(userId);
        if (sdkWCDBManager == null) {
            sdkWCDBManager = new CSUserSDKWCDBManager(appContext, userId);
            mUserWCDBManagers.put(userId, sdkWCDBManager);
        }
        return sdkWCDBManager;
    }

    /**
     * 判断服务是否在运行
     *
     * @param context     Context
     * @param activityCls 服务类名
     * @return true 运行
     */
    public static boolean isServiceRunning(Context context, String activityCls) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        // An empty list returns false early, the same result the loop would give.
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(activityCls)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
