/*
 * Checks a server for a newer app build and, when asked, hands the download to UpdateAppService.
 * checkUpdate sends a GET with the app name, language, current version code and product name, then
 * parses the reply into an UpdateInfo that replaces the stored one. It reports through
 * UpdateCallback whether that version code is higher than the installed one. startDownload builds
 * the URL and file name from the stored UpdateInfo, starts the service with them as extras, and
 * registers a receiver for the service's completion broadcast. UpdateInfo's state moves to
 * downloading when the service starts and back to new when the broadcast arrives.
 */
package com.draralor.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.draralor.R;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.update.bean.UpdateInfo;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdateAppManager {
    private static final String TAG = "UpdateAppManager";

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static UpdateAppManager instance;
    private  Context context;
    public UpdateCallback callback;

    private UpdateInfo updateInfo;

    public UpdateAppManager(Context context){
        this.context = context;
        // Replaced by the parsed server reply in checkUpdate; until then, startDownload reads from
        // this freshly created object.
        updateInfo = new UpdateInfo();
    }

    public static UpdateAppManager getInstance(Context context){
        if (instance == null){
            instance = new UpdateAppManager(context);
        }
        return instance;
    }



    /**
     * Must follow a checkUpdate that stored server data, since every download parameter comes from
     * updateInfo. A new receiver is registered on each call.
     */
    public void startDownload() {
        //---初始化接收者---
        DownloadReceiver downloadReceiver = new DownloadReceiver();
        //---设置过滤器---
        IntentFilter intentFilter = new IntentFilter();
        // Same action string as the BroadcastName extra below, so the service's broadcast reaches
        // this receiver.
        intentFilter.addAction("com.draralor.vitaphone.manager.UpdateAppManager");
        //---注册---
        context.registerReceiver(downloadReceiver, intentFilter);
        // The file name is name.versionCode.type; for example, apkname "App", vercode 12 and
        // apptype "apk" give "App.12.apk".
        String fileName = updateInfo.getApkname()+"."+ updateInfo.getVercode()+"."+updateInfo.getApptype();


        String apkUrl = CSVitaHttpHelper.appendHost(context.getString(R.string.upgrade_url, String.valueOf(updateInfo.getApkname()), updateInfo.getVername(), fileName), CSVitaHttpHelper.HOST);
        String appPath = CSFileUtils.getInternalFileDirPath(context, context.getString(R.string.folder_exception));
        String appName = updateInfo.getApkname() + ".apk";

        Intent downIntent = new Intent(context, UpdateAppService.class);
        downIntent.putExtra("KeyAppPath", appPath);
        downIntent.putExtra("KeyAppName", appName);
        downIntent.putExtra("KeyDownUrl", apkUrl);
        // Inside the service, a non-empty third-party URL replaces apkUrl.
        downIntent.putExtra("thirdUrl", updateInfo.getThirdpartyurl());
        downIntent.putExtra("BroadcastName", "com.draralor.vitaphone.manager.UpdateAppManager");
        // The service compares the downloaded file's MD5 with this checksum and treats a mismatch
        // as failure.
        downIntent.putExtra("md5", updateInfo.getChecksum());
        context.startService(downIntent);
        if(updateInfo != null) {
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_DOWNLOAD_ING);
        }
    }

    public class DownloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Runs after both success and failure, because the service broadcasts after handling
            // either result; the state returns to new in both cases.
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_NEW);

        }
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
    /**
     * 检查是否有新版本
     */
    public void checkUpdate() {
        // Without package info no request is sent and the callback is never invoked.
        PackageInfo packageInfo = CSDeviceUtils.getCurrAppPackageInfo(context);
        if (packageInfo != null) {
            String appName = context.getResources().getString(R.string.app_name);
            int appVersionCode = packageInfo.versionCode;
            String productName = context.getResources().getString(R.string.product_name);

            String language = context.getResources().getString(R.string.language);


            // Local holder for the URL parameters only; it shadows the field, which changes only
            // when a reply parses.
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setApkname(appName);
            // The installed version code is sent as the minapi parameter.
            updateInfo.setMinapi(appVersionCode);
            updateInfo.setDevice(productName);
            updateInfo.setLang(language);

            CSLOG.i(TAG,"获取最新apk、");
            // Network work runs on the io scheduler and results arrive on the main thread, so
            // callbacks may touch the UI.
            DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                    .setReqHost(CSRequest.REQ_HOST).setUrlId(R.string.url_app_update).setIsTimeout(true)
                    .setUrlParams(new String[]{updateInfo.getApkname(), updateInfo.getLang(), String.valueOf(updateInfo.getMinapi()), updateInfo.getDevice()}))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSBaseNetResponse>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(CSBaseNetResponse baseNetResponse) {
                            if (baseNetResponse != null && baseNetResponse.getCode() == 0) {

                                // Treats both a missing data field and one whose string form is
                                // the literal "null" as no update.
                                if (baseNetResponse.getData() == null || TextUtils.equals(String.valueOf(baseNetResponse.getData()), "null")) {
                                    CSLOG.i(TAG, "没有版本需要更新");
                                    if (callback != null) {
                                        callback.onUpdateResult(false, null);
                                    }
                                } else {
                                    UpdateInfo updateInfo = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), UpdateInfo.class);
                                    // With no callback set, a null parse result is still stored
                                    // below, and handleVersionInfo then returns without doing
                                    // anything.
                                    if (callback != null && updateInfo == null) {
                                        callback.onUpdateResult(false, null);
                                        return;
                                    }
                                    UpdateAppManager.this.updateInfo = updateInfo;
                                    handleVersionInfo(updateInfo);
                                }

                            } else {
                                if (callback != null) {
                                    callback.onUpdateResult(false, null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are reported the same way as no update.
                            if (callback != null) {
                                callback.onUpdateResult(false, null);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            CSLOG.e(TAG, "拿不到APP信息");
        }
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * 判断是否有更新版本
     * @param updateInfo
     */
    private void handleVersionInfo(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        // Compares with the installed version. A server vercode of 15 against installed 14 marks
        // the info new and passes it to the callback; 14 against 14 reports no update.
        int currVersionCode = CSDeviceUtils.getCurrAppVersionCode(context);
        if (updateInfo.getVercode() > currVersionCode) {
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_NEW);
            if (callback != null) {
                callback.onUpdateResult(true, updateInfo);
            }
        } else {
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_NOT_NEW);
            if (callback != null) {
                callback.onUpdateResult(false, null);
            }
        }
    }

    public interface UpdateCallback {
        void onUpdateResult(boolean haveUpdate, UpdateInfo updateInfo);
    }

}
