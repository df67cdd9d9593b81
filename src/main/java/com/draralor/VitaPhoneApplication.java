/*
 * Process-wide state for the phone app. initModules starts the SDK, the common database, crash
 * handling, sharing and push, weather and the timer service, in that order. Screens share the
 * signed-in user through getUserInfo, which never returns null. getCurrentDatabase lazily opens
 * the per-user database keyed by that user's pid and reopens it when the pid changes. onLogout
 * clears the token and the user and drops the cached database, so the next user gets their own.
 */
package com.draralor;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.draralor.base.CrashHandler;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.measure.ClinicMeasureDatabean;
import com.draralor.databases.CommonDatabase;
import com.draralor.databases.UserDatabase;
import com.draralor.network.TokenStore;
import com.draralor.service.TimerManagerService;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;
import com.draralor.weather.api.WeatherManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.BaseApplication;

/**
 * The phone app: holds the signed-in user, that user's database and the lists the screens share,
 * and starts the modules that nothing else starts.
 */
public class VitaPhoneApplication extends BaseApplication {

    /** Gates the debug screens (cardiovascular list, device debug rows). */
    public boolean debugEnabled = false;

    /**
     * Starts as an empty CSUserInfo, so callers need no null check before anyone signs in.
     */
    private CSUserInfo userInfo = new CSUserInfo();
    private UserDatabase currentDatabase;
    /**
     * -1 marks that no database is cached; this value is compared with the user's pid to detect a
     * change of user.
     */
    private long currentDatabasePid = -1;
    private final ArrayList<ClinicMeasureDatabean> clinicMeasureList = new ArrayList<>();
    private ArrayList<DiseaseHistoryBean> diseaseHistoryList = new ArrayList<>();
    private ArrayList<DiseaseHistoryBean> diseaseHistoryCache = new ArrayList<>();

    public static VitaPhoneApplication getInstance() {
        // instance is held by BaseApplication, and the cast holds only when this class is the
        // running application.
        return (VitaPhoneApplication) instance;
    }

    public static VitaPhoneApplication getAppInstance() {
        return getInstance();
    }

    public static VitaPhoneApplication getApp() {
        return getInstance();
    }

    @Override
    protected void initModules() {
        // Logging is configured with false and CSLOG.ERROR, and the release server is selected.
        new DraraLorBase.BaseInitBuilder()
                .setAppContext(this)
                .setAppkey("vita")
                .setCaliKey("vita")
                .setAppMultiKey("vita")
                .setLogConfig(new CSLOG.LogConfig(false, CSLOG.ERROR))
                .setReleaseServer(true)
                .build();
        CommonDatabase.getInstance().init(this);
        CrashHandler.getInstance().init(this, this);
        // initUmeng hands its first value to ShareHelper as the file provider and its second to
        // PushHelper as the resource package.
        initUmeng("com.draralor.phone.fileprovider", "com.draralor.phone");
        WeatherManager.getInstance().init(this);
        // Started last, after the other modules are set up.
        startTimerService();
    }

    /** The splash screen opens once the guide and the privacy consent are behind the user. */
    public void onSplashCreate() {
        CSLOG.d("VitaPhoneApplication", "splash created, user " + userInfo.getPid());
    }

    public void startTimerService() {
        startService(new Intent(this, TimerManagerService.class));
    }

    /** Never null: a fresh CSUserInfo (pid 0) stands for "nobody signed in". */
    public CSUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CSUserInfo userInfo) {
        // Null resets the user to an empty one instead of storing null, which keeps getUserInfo
        // non-null.
        this.userInfo = userInfo == null ? new CSUserInfo() : userInfo;
    }

    /** User_<pid>.db of the signed-in user, opened again when the user changes. */
    public UserDatabase getCurrentDatabase() {
        long pid = userInfo.getPid();
        // Example: pid 7 opens the database for "7". Repeated calls with pid 7 reuse the cached
        // database, and a later switch to pid 9 creates a new UserDatabase for "9".
        if (currentDatabase == null || currentDatabasePid != pid) {
            currentDatabase = new UserDatabase(this, String.valueOf(pid));
            currentDatabasePid = pid;
        }
        return currentDatabase;
    }

    /** Language code of the phone, for example "zh" or "en". */
    public String getPhoneLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Appended to H5 addresses that already carry parameters. */
    public String getLanguageParam() {
        // Starts with &, so it only fits an address that already has a query, for example
        // "&lan=en".
        return "&lan=" + getPhoneLanguage();
    }

    public ArrayList<ClinicMeasureDatabean> getClinicMeasureList() {
        // Returns the live list, not a copy, so every screen sees any change made through it.
        return clinicMeasureList;
    }

    public void setDiseaseHistoryList(ArrayList<DiseaseHistoryBean> diseaseHistoryList) {
        this.diseaseHistoryList = diseaseHistoryList;
    }

    public ArrayList<DiseaseHistoryBean> getDiseaseHistoryList() {
        return diseaseHistoryList;
    }

    public void setDiseaseHistoryCache(ArrayList<DiseaseHistoryBean> diseaseHistoryCache) {
        this.diseaseHistoryCache = diseaseHistoryCache;
    }

    public List<Activity> getActivityList() {
        // A new list, so changes to the returned list do not affect the stored one.
        return new ArrayList<>(getActivities());
    }

    public void finishAllActivity() {
        finishAllActivities();
    }

    /** Forgets the signed-in user and the token; the saved account stays for the login screen. */
    public void onLogout() {
        DraraLorAccountManager.getInstance().loginOut();
        TokenStore.saveToken("");
        setUserInfo(null);
        // Dropping the cached database makes getCurrentDatabase open a fresh one for whoever signs
        // in next.
        currentDatabase = null;
        currentDatabasePid = -1;
    }

    public void exitApp() {
        finishAllActivity();
        // Finishing only requests that the activities close, and the kill ends the process without
        // waiting for them.
        Process.killProcess(Process.myPid());
    }
}
