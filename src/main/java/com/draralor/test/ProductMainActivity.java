/*
 * Serves as the production-line home screen. Every tapped view reaches doClick, which opens a ring
 * test, activation, update or log screen, picks the device type, uploads the log folder, or logs
 * out after confirmation. The deviceSource field is state shared across methods: init gives it a
 * default while it is still -1, the wheel dialog overwrites it from the parallel deviceTypeCodes
 * array, and the two activation buttons pass it on as an extra. The test buttons go through a
 * chain of gates (Bluetooth on, a stored ring type, a non-empty stored version string), and a
 * failing preference gate opens ProductTabScanActivity instead of the test.
 */
package com.draralor.test;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.crypto.HashUtils;
import com.draralor.dialog.MiddleDialog;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.databases.CSCommonProductManager;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.datetime.ScreenInfo;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductMainActivity extends BaseTitleActivity {
    private final static String logTag = ProductMainActivity.class.getSimpleName();


    /**
     * Bound in initView and also tappable itself; the OK button of the device-type dialog writes
     * the chosen name into it.
     */
    TextView deviceTypeLabel;

    /**
     * Selected device source code; -1 means none chosen yet, which init and showDeviceTypeDialog
     * each replace with a default constant.
     */
    int deviceSource = -1;
    /**
     * Parallel to deviceTypeNames: index i of one array matches index i of the other, so both must
     * keep the same length and order, because one wheel index selects from both.
     */
    int[] deviceTypeCodes = {10001, 450, 453, 465,454, 455};
    String[] deviceTypeNames = {"G5", "G28", "FD", "HolyWatch", "G3", "vitaVh66"};

    /**
     * Gzips the file or directory at path as log_<millis>.gz under tmp_upload and posts it with a
     * pid and an MD5 hash. The loading indicator shown first is hidden by onNext, by onError or by
     * the outer catch.
     */
    private void uploadLogFile(String path) {
        showLoading("上传中",true);
        // Empties or creates the staging folder first so that only the new archive sits in it; a
        // failure here is only logged, and the upload still goes ahead.
        try {
            File tempFile = new File(CSFileUtils.getExternalFileDirPath("tmp_upload"));
            if (tempFile.exists()) {
                CSFileUtils.deleteAllInDir(tempFile);
            }
            tempFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String filePath = CSFileUtils.getExternalFileDirPath("tmp_upload") + "/log_" + System.currentTimeMillis() + ".gz";

            File file = new File(filePath);
            // The millisecond timestamp gives a fresh name, so zipping normally runs; a file
            // already present under that name would be sent unchanged.
            if (!file.exists()) {
                CSZipUtil.zip(path, filePath);
            }

            Map<String, String> postParam = new HashMap<String, String>();
            // Uses the logged-in user's pid when a user exists and the pid is non-zero, otherwise
            // a fixed fallback pid string.
            if (VitaPhoneApplication.getInstance().getUserInfo() != null && VitaPhoneApplication.getInstance().getUserInfo().getPid() != 0) {
                postParam.put("pid", "" + VitaPhoneApplication.getInstance().getUserInfo().getPid());
            } else {
                postParam.put("pid", "14455");
            }

            // Holds the hex MD5 of the archive; if hashing throws, filehash is put into the map as
            // null and the request is still sent.
            String fileHash = null;
            try {
                fileHash = CSHex.bytesToHexString(HashUtils.digestFile(file, "MD5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            postParam.put("filehash", fileHash);
            // Maps a form field name to a list of local paths; here the field "file" holds the
            // single archive.
            Map<String, List<String>> postFiles = new HashMap<String, List<String>>();
            List<String> uploadList = new ArrayList<String>();
            uploadList.add(filePath);
            postFiles.put("file", uploadList);


            // 使用请求框架上传文件
            DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                    .setRequestType(CSRequest.REQ_POST).setUrlId(R.string.url_upload_file).setIsTimeout(true).setUploadFiles(postFiles)
                    .setParam(postParam))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSBaseNetResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSBaseNetResponse response) {
                            hideLoading();
                            // Codes 0 and 402 both count as success; a null response or any other
                            // code is reported as a failure.
                            if (response != null && (response.getCode() == 0 || response.getCode() == 402)) {
                                showMsg("上传成功");
                            } else {
                                showError("上传失败");
                            }

                        }

                        @Override
                        public void onError(Throwable t) {
                            hideLoading();
                            showError("上传失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        } catch (Exception e) {
            hideLoading();
            showError("上传失败");
            e.printStackTrace();
        }

    }

    /**
     * Gate for the ring tests: a stored ring type of 0 means none chosen, so the scan screen is
     * opened and false is returned, and the caller skips its own navigation.
     */
    public boolean isDeviceSourceSelected() {
        int type = PreferenceStore.getProductDefaultRingType();
        if (type == 0) {
            startActivity(new Intent(this, ProductTabScanActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Second gate: a null or empty stored version string also opens the scan screen and returns
     * false.
     */
    public boolean hasSerialNumber() {
        String serial = PreferenceStore.getProductDefaultVersion();
        if (TextUtils.isEmpty(serial)) {
            startActivity(new Intent(this, ProductTabScanActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Preselects the wheel at the index whose code equals deviceSource, and stays at index 0 when
     * no code matches. For example, deviceSource 453 matches index 2 and shows "FD". OK copies the
     * wheel's index back into both the label and deviceSource.
     */
    public void showDeviceTypeDialog() {
        if (deviceSource == -1) {
            deviceSource = CSDeviceInfo.DEVICE_SOURCE_UTE_ACTIVE;
        }
        int currentItem = 0;

        for (int i = 0; i < deviceTypeCodes.length; ++i) {


            if (deviceSource == deviceTypeCodes[i]) {
                currentItem = i;
                break;
            }
        }
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.alertdialog_auto_wheel);
        ((TextView) dialog.getContentView().findViewById(R.id.tv_title)).setText("设备类型");
        final WheelView wva = (WheelView) dialog.getContentView().findViewById(R.id.main_wv);
        WheelAdapter adapter = new ArrayWheelAdapter<String>(this, deviceTypeNames);
        adapter.setTextColor(ContextCompat.getColor(this, R.color.c_f200a0));
        adapter.setTextSize(17);

        wva.setViewAdapter(adapter);
        wva.setCurrentItem(currentItem);
        wva.setTransparencyTextColor(true);
        // Called on the class rather than on wva, so this call does not target this wheel alone.
        WheelView.setCurrentTextSize(20);
        wva.setCyclic(true);
        ScreenInfo screenInfo = new ScreenInfo(this);
        int itemHeight = screenInfo.getScreenHeight() / 100;

        dialog.show();
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label text and deviceSource both read the same current wheel index, so the
                // shown name and the stored code correspond.
                deviceTypeLabel.setText("设备类型：" + deviceTypeNames[wva.getCurrentItem()] + "(点击更改)");
                dialog.cancel();
                deviceSource = deviceTypeCodes[wva.getCurrentItem()];

            }
        });


    }

    /**
     * Carries no ids here; the generated binding attaches this method to each of its views itself.
     */
    @OnClick
    void doClick(View v) {
        // Drops a repeated click on the same view id that ButtonUtils judges too fast, on top of
        // the binding's debouncing listener.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_ring_test_new:
                // Checks run in the order Bluetooth, ring type, version string, and each later
                // check is skipped once an earlier one fails; only the Bluetooth failure shows an
                // error here.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (isDeviceSourceSelected()) {
                        if (hasSerialNumber()) {
                            startActivity(new Intent(ProductMainActivity.this, ProductRingTestActivity.class));
                        }
                    }
                } else {
                    showError("请先开启手机系统蓝牙");
                }

                break;
            case R.id.tv_device_type_label:
                showDeviceTypeDialog();
                break;
            // Opens activation with isAuto false and the current deviceSource;
            // btn_ring_active_device below passes the same deviceSource but no isAuto extra.
            case R.id.btn_ring_active:

                Intent activeIntent = new Intent(ProductMainActivity.this, ProductActiveActivity.class);
                activeIntent.putExtra("isAuto", false);
                activeIntent.putExtra("deviceSource", deviceSource);
                startActivity(activeIntent);


                break;
            case R.id.btn_ring_test_1:
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (isDeviceSourceSelected()) {
                        if (hasSerialNumber()) {
                            Intent testType0Intent = new Intent(ProductMainActivity.this, ProductRingTestActivity.class);
                            // Sends testType 1 here and 2 for btn_ring_test_2, while
                            // btn_ring_test_new sends no testType.
                            testType0Intent.putExtra("testType", 1);
                            startActivity(testType0Intent);
                        }
                    }
                } else {
                    showError("请先开启手机系统蓝牙");
                }

                break;
            case R.id.btn_ring_test_2:
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (isDeviceSourceSelected()) {
                        if (hasSerialNumber()) {
                            Intent testType2Intent = new Intent(ProductMainActivity.this, ProductRingTestActivity.class);
                            testType2Intent.putExtra("testType", 2);
                            startActivity(testType2Intent);
                        }
                    }
                } else {
                    showError("请先开启手机系统蓝牙");
                }

                break;
            case R.id.btn_x3_test:
                // The X3 test checks Bluetooth and the version string, but not the ring type.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (hasSerialNumber()) {
                        startActivity(new Intent(ProductMainActivity.this, ProductX3TestActivity.class));
                    }
                } else {
                    showError("请先开启手机系统蓝牙");
                }

                break;
            case R.id.btn_ring_active_log:
                startActivity(new Intent(ProductMainActivity.this, ProductActiveLogActivity.class));
                break;
            case R.id.btn_ring_active_device:
                Intent activeDeviceIntent = new Intent(ProductMainActivity.this, ProductActiveActivity.class);
                activeDeviceIntent.putExtra("deviceSource", deviceSource);
                startActivity(activeDeviceIntent);


                break;
            case R.id.btn_ring_sn_time_temp:
                startActivity(new Intent(ProductMainActivity.this, ProductSnTimeTempActivity.class));

                break;


            case R.id.btn_ring_update:
                startActivity(new Intent(ProductMainActivity.this, ProductUpdateActivity.class));
                break;
            case R.id.btn_ring_upload_log:
                try {
                    // Uploads the whole "log" directory under the external files dir; an exception
                    // while resolving the path shows a path error instead.
                    String filePath = CSFileUtils.getExternalFileDirPath("log");
                    uploadLogFile(filePath);
                } catch (Exception e) {
                    showError("路径不对，上传失败");
                    e.printStackTrace();
                }

                break;
            case R.id.btn_logout:


                // On confirmation it logs the application out, opens the password login,
                // disconnects the device, clears the user info and the stored password, and then
                // finishes this screen.
                AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(
                        this,
                        new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.dialog_yes))
                                .setTitle(getString(R.string.protect_tag_dialog_hint))
                                .setContent("是否要退出，请确认！")
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        VitaPhoneApplication.getInstance().onLogout();
                                        Intent intent = new Intent(ProductMainActivity.this,
                                                AccountPasswordLoginActivity.class);
                                        startActivity(intent);
                                        CSConnectDeviceManager.getInstance().disConnect();
                                        VitaPhoneApplication.getInstance().getUserInfo().cleanUserInfo();
                                        // 密码置为空
                                        PreferenceStore.setPassword(null);
                                        ProductMainActivity.this.finish();

                                    }
                                }));

                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);

                break;
        }
    }


    @Override
    protected void updateContentView() {
        super.updateContentView();

        setContentView(R.layout.activity_product_main);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Initializes the product manager singleton with the application context rather than this
        // activity.
        CSCommonProductManager.getInstance().init(getApplicationContext());
        // Default source used when none has been chosen, so the activation extras carry a device
        // code instead of -1.
        if (-1 == deviceSource) {
            deviceSource = CSDeviceInfo.DEVICE_SOURCE_G28W;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("生产帮助首页");
        deviceTypeLabel = (TextView) findViewById(R.id.tv_device_type_label);
        TextView version = (TextView) findViewById(R.id.version);
        // The version text is a fixed string set here; it is not read from package info.
        version.setText("版本号:1.2.157");

    }


    /**
     * Shows the same logout confirmation as btn_logout, but here the login screen is started after
     * the cleanup rather than before it. Returns true whether or not the user confirms.
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(
                this,
                new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.dialog_yes))
                        .setTitle(getString(R.string.protect_tag_dialog_hint))
                        .setContent("是否要退出登录，请慎重选择！")
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                VitaPhoneApplication.getInstance().onLogout();
                                CSConnectDeviceManager.getInstance().disConnect();
                                VitaPhoneApplication.getInstance().getUserInfo().cleanUserInfo();
                                // 密码置为空
                                PreferenceStore.setPassword(null);

                                Intent intent = new Intent(ProductMainActivity.this,
                                        AccountPasswordLoginActivity.class);
                                startActivity(intent);
                                ProductMainActivity.this.finish();

                            }
                        }));

        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        return true;

    }
}
