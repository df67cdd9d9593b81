/*
 * Lets the user pick a daily step goal with a seek bar in steps of 1000, and shows the matching
 * calories and distance from StepArithmetic. On start, the goal is read from the connected device
 * through a DeviceOperator picked by its data source, and the Save button writes it back to the
 * device. Only after the device accepts it is the goal posted to the server and stored in
 * preferences under the user's pid. stepTarget is the single value shared by the seek bar, the
 * labels and every request.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.StepArithmetic;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 计步目标设置
 */
public class StepTargetSettingActivity extends BaseTitleActivity {
    private final static String TAG = StepTargetSettingActivity.class.getSimpleName();
    private CSUserInfo userInfo;
    private VitaPhoneApplication app;
    DeviceOperator deviceHelper;
    /**
     * Goal in steps; the seek bar shows it in thousands, so this default appears as progress 10
     * until the device read replaces it.
     */
    private int stepTarget = 10000;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tv_calories)
    TextView tvCalories;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_target)
    TextView tvTarget;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_step_target_setting);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitle(R.string.step_target_setting);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.save);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStepTarget();
            }
        });
        // Integer division drops the remainder, so a goal of 7500 would be shown as progress 7.
        seekBar.setProgress(stepTarget / 1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 8 gives a goal of 8000; the setProgress inside updateViews then passes
                // the same value, which does not fire this listener again.
                stepTarget = progress * 1000;
                updateViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Fills the labels with the default goal so they are not empty while the device read is
        // pending.
        updateViews();

        loadStepTargetFromDevice();
    }

    /**
     * When a device is connected, the target is written to it first, and the server upload and
     * local store follow only on success. When none is connected, an error message is shown;
     * nothing is written, uploaded or stored.
     */
    private void saveStepTarget() {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (deviceHelper == null) {
                // Created lazily here or in loadStepTargetFromDevice from the connected device's
                // data source.
                deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            }
            // The config carries the step-target setting type and the current goal, for example
            // 8000.
            deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET, stepTarget),
                    new CSBaseListener() {
                        @Override
                        public void onError(int type, int errorCode, String msg) {
                            hideLoading();
                            showError(getString(R.string.load_device_data_failed) + "[" + errorCode + "]");
                        }

                        @Override
                        public void onSuccess(int type, Object obj) {
                            hideLoading();
                            showMsg(R.string.save_success);
                            uploadStepTarget();
                        }
                    });

        } else {
            hideLoading();
            showError(getString(R.string.load_device_data_failed));
        }
    }

    /**
     * Shows a loading indicator, posts the goal to the server and stores it in preferences; the
     * preference write runs as soon as the request is subscribed, without waiting for its reply.
     */
    private void uploadStepTarget() {
        showLoading(getString(R.string.is_loading));
        Map<String, String> map = new HashMap<>();
        // The request carries the user's pid, the goal and the current time in milliseconds, each
        // as a string; did and status are sent as 0.
        map.put("pid", "" + VitaPhoneApplication.getInstance().getUserInfo().getPid());
        map.put("did", "" + 0);
        map.put("target", "" + stepTarget);
        map.put("status", "" + 0);
        map.put("uptime", "" + System.currentTimeMillis());


        // The POST runs on an io thread, and its reply is delivered on the main thread, where the
        // loading indicator is hidden.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_step_target_save)
                .setIsTimeout(true)
                .setParam(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {

                        hideLoading();
                        // The indicator is hidden whatever the code; only a non-null response with
                        // code 0 has its data read.
                        if (null != response && response.getCode() == 0) {

                            Object obj = response.getData();


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the indicator; no message is shown and the
                        // stored preference stays written.
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Stored per pid, so the goal is kept locally even if the upload fails.
        CSPreferenceSettingUtils.putStepTarget(VitaPhoneApplication.getInstance().getUserInfo().getPid(), stepTarget);
    }

    /**
     * Redraws the number, calories and distance for the current goal and moves the seek bar to
     * match; 10000, for example, shows progress 10.
     */
    private void updateViews() {
        tvTarget.setText("" + stepTarget);
        tvCalories.setText(String.format(getString(R.string.expend_calorie_value), StepArithmetic.getCalorieString(stepTarget)));
        tvDistance.setText(String.format(getString(R.string.distance_value), StepArithmetic.getDistanceString(stepTarget)));
        seekBar.setProgress(stepTarget / 1000);
    }

    /**
     * @desc 加载设备步数目标
     */
    public void loadStepTargetFromDevice() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.is_loading));
        // Asks the device for its stored goal with a sync request of the step-target setting type
        // and no extra data.
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET, null),
                new CSBaseListener() {
                    @Override
                    public void onError(int type, int errorCode, String msg) {
                        hideLoading();
                        showError(getString(R.string.load_device_data_failed) + "[" + errorCode + "]");
                    }

                    @Override
                    public void onSuccess(int type, Object obj) {
                        hideLoading();
                        // Only an Integer result is accepted; null or any other type keeps the
                        // current goal and shows an error with a fixed code in brackets.
                        if (obj != null && obj instanceof Integer) {
                            stepTarget = (int) obj;
                            updateViews();
                        } else {
                            showError(getString(R.string.load_device_data_failed) + "[1006]");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
