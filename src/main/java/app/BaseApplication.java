/*
 * Application base that prepares the process when it is created. It records itself as the static
 * instance, prepares a cache directory and runs the app initializer and hooks. It then builds the
 * dependency component from that directory, an HTTP config and interceptors, and finally calls
 * initModules, which subclasses must supply. It also keeps a list of activities that can be
 * finished together, and offers Umeng share and push setup for subclasses to call.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.draralor.R;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;
import com.bravitec.frame.net.download.DownloaderModule;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Cache;
import okhttp3.Interceptor;

import app.image.ImageModule;
import app.network.NetworkConfig;
import app.network.OkHttpModule;
import app.network.init.AppInitializer;
import app.social.PushHelper;
import app.social.ShareHelper;

public class BaseApplication extends Application {

    /**
     * Holds activities passed to addActivity, in registration order; nothing here adds or removes
     * them automatically.
     */
    private LinkedList<Activity> activities = new LinkedList<Activity>();

    private AppComponent appComponent;
    /**
     * Set at the start of onCreate, so getInstance returns null before that point.
     */
    protected static BaseApplication instance;
    private String cacheDirPath;

    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator() {
            @Override
            public com.scwang.smart.refresh.layout.api.RefreshHeader createRefreshHeader(Context context, RefreshLayout _layout) {
                _layout.setPrimaryColorsId(R.color.base_space_background, R.color.text_color_middle);
                return new ClassicsHeader(context).setSpinnerStyle(com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator() {
            @Override
            public com.scwang.smart.refresh.layout.api.RefreshFooter createRefreshFooter(Context context, RefreshLayout _layout) {
                return new ClassicsFooter(context).setSpinnerStyle(com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate);
            }
        });
    }


    public BaseApplication() {
    }

    public static BaseApplication getInstance() {
        return instance;
    }


    /**
     * For package "com.example" the directory is "<external cache dir>/.com.example", or the same
     * under the internal cache dir when external storage is unavailable; it is created if absent.
     */
    private void initCacheDir() {
        File baseCacheDir = getExternalCacheDir();
        if (baseCacheDir == null) {
            baseCacheDir = getCacheDir();
        }
        cacheDirPath = baseCacheDir.getAbsolutePath() + "/." + getPackageName();
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that the rest of start-up can load
        // classes from secondary dex files.
        androidx.multidex.MultiDex.install(this);
    }

    public void finishAllActivities() {
        // Finishes each registered activity in list order; the list is not cleared here, so
        // entries stay until removeActivity is called for them.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }


    public LinkedList<Activity> getActivities() {
        return activities;
    }


    public AppComponent getAppComponent() {
        return appComponent;
    }

    protected void initComponent() {
        // The modules are set in one chain; build throws IllegalStateException if the cache,
        // OkHttp or downloader module is missing. getAppCacheDir reads cacheDirPath, so
        // initCacheDir must have run first.
        appComponent = DaggerAppComponent.builder()
                .setCacheModule(new CacheModule(this, getAppCacheDir()))
                .setOkHttpModule(new OkHttpModule(createHttpConfig(), createInterceptors()))
                .setImageModule(new ImageModule())
                .setDownloaderModule(new DownloaderModule(this))
                .build();

        // The component's inject body is empty, so this call sets no fields.
        appComponent.inject(this);
    }

    protected File getAppCacheDir() {
        // Built from the path set in initCacheDir; if that path is still null, new File throws a
        // NullPointerException.
        return new File(cacheDirPath);
    }

    protected ArrayList<Interceptor> createInterceptors() {
        // Subclasses override this to add application-level OkHttp interceptors; with the empty
        // list, OkHttpModule adds none.
        return new ArrayList<Interceptor>();
    }

    public NetworkConfig createHttpConfig() {
        File httpCacheDirectory = new File(CSFileUtils.getCacheFile(this), "okcache");
        // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, in an okcache
        // subfolder of the utility's cache directory.
        Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);

        // OkHttpModule applies these timeouts in seconds: 10 s connect, 10 s read and 20 s write,
        // all above zero, so its 20-second default is not used.
        NetworkConfig config = new NetworkConfig.Builder()
                .setConnectTimeout(10)
                .setReadTimeout(10)
                .setWriteTimeout(20)
                .setMaxAge(1000)
                .setCache(cache)
                .build();
        return config;
    }

    /**
     * onCreate calls this last, after the component is built; the base body throws a
     * NullPointerException, so each subclass must override it without calling super.
     */
    protected void initModules() {
        // The base implementation must not be called.
        throw null;
    }

    /**
     * Empty hook that runs after AppInitializer and before the component is built; subclasses
     * override it to do work at that point.
     */
    protected void initHooks() {
    }

    protected void initUmeng(final String weiXinAPPId,final String pushKey) {
        // The Umeng SDK is initialised first, for phone devices, ahead of the share config and
        // platform setup that follow.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

        UMShareConfig umShareConfig = new UMShareConfig();
        umShareConfig.isNeedAuthOnGetUserInfo(true);
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        // When UMShareAPI.get returns null, only a debug log is written and the share config is
        // not applied.
        if (umShareAPI == null) {
            CSLOG.d("application", "null==umShareAPI");
        } else {
            umShareAPI.setShareConfig(umShareConfig);
        }
        UMConfigure.setLogEnabled(true);

        ShareHelper.configurePlatforms(false,weiXinAPPId);
        // Push registration runs on a new thread so that it does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushHelper.register(getApplicationContext(), pushKey);
            }
        }).start();
    }

    public void initUmengDefault() {
        initUmeng("","");
    }


    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters. instance is set first so the steps below can use getInstance, the
        // cache directory must exist before initComponent reads its path, and initModules runs
        // last, once the component is available.
        instance = this;

        initCacheDir();
        AppInitializer.init(this);
        initHooks();
        //初始化依赖注入
        initComponent();
        initModules();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
