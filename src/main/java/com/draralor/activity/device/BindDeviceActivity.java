/*
 * Runs the screen that connects to one device, given by intent extras, and then binds that device
 * to the logged-in user. It works as a small state machine held in mState. In state 1 it scans and
 * connects while a dot animation, driven by a Handler, runs on message 1004. State 2 shows the
 * bind-success text and state 3 shows failure with a retry button. Connection events arrive on the
 * main thread through EventBus. A disconnect restarts state 1 up to four times and then moves to
 * state 3. A connect triggers bindConnectedDevice, which either records the device locally or asks
 * DeviceBindManager to bind it on the server. The connect button's meaning depends on mState:
 * cancel, acknowledge or retry.
 */
package com.draralor.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.login.AutoLoginActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import app.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindDeviceActivity extends BaseTitleActivity implements Handler.Callback {
    private static final String TAG = BindDeviceActivity.class.getSimpleName();
    @BindView(R.id.connect_tip1_tv)
    TextView mConnectTip1Tv;
    @BindView(R.id.connect_tip2_tv)
    TextView mConnectTip2Tv;
    @BindView(R.id.connect_btn)
    TextView mConnectBtn;
    @BindView(R.id.connect_device_info_tv)
    TextView mDeviceInfoTv;
    @BindView(R.id.connecting_bg_iv)
    ImageView mConnectingBgIv;
    /**
     * This is the login-choice dialog. It is kept so that a second failure with error code 2
     * doesn't stack another dialog on top of a visible one.
     */
    AlertDialog mDialog;
    /**
     * -1 means the deviceSource extra was missing, and init treats that as bad input.
     */
    int mDeviceSource = -1;
    /**
     * While true, disconnect events are ignored. This keeps a disconnect that this screen started
     * itself from counting as a connection failure and starting a retry.
     */
    boolean mIgnoreDisconnect = false;
    private Handler mHandler;
    /**
     * The screen starts in state 1 (connecting), matching the updateView(1, 1) call in initView.
     */
    private int mState = 1;
    /**
     * This counter only drives the dot animation and is reset each time state 1 begins.
     */
    private int mDotCount = 0;
    private String mDeviceName;
    private String mDeviceId;
    private CSDeviceInfo mDeviceInfo;
    /**
     * The number of reconnect attempts left. With 4, disconnect events one through four each
     * restart state 1, counting down to 0, and the fifth one moves to state 3.
     */
    private int mRetryCount = 4;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Offers re-login after a bind failure with error code 2. The message text depends on whether
     * a username and password are both stored.
     */
    private void showLoginChoiceDialog() {
        String dialogStr = getString(R.string.reLoginInfo);
        if((!TextUtils.isEmpty(PreferenceStore.getPassword())) && (!TextUtils.isEmpty(PreferenceStore.getUsername()))){
            dialogStr = getString(R.string.reLoginInfo1);
        }else {
            dialogStr = getString(R.string.reLoginInfo);
        }
        // The dialog text is chosen before this check, but nothing is shown if the dialog is
        // already visible.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.confirm_to_logout))
                        .setContent(dialogStr)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.public_ok))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connection event type 6 is posted for this device before the
                                // screen leaves for login.
                                EventBus.getDefault().post(new CSConnectEventBean(mDeviceId, 6));

                                // Stored credentials lead to AutoLoginActivity and this screen
                                // finishes. Without them it opens AccountPasswordLoginActivity and
                                // this screen stays in the back stack.
                                if((!TextUtils.isEmpty(PreferenceStore.getPassword())) && (!TextUtils.isEmpty(PreferenceStore.getUsername()))){
                                    Intent it = new Intent(BindDeviceActivity.this, AutoLoginActivity.class);
                                    // Any exception while copying the push extras is only printed,
                                    // and the login screen is still started without them.
                                    try {
                                        it.putExtra("fromPush",getIntent().getBooleanExtra("fromPush", false));
                                        it.putExtra("message",getIntent().getSerializableExtra("message"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    startActivity(it);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }else {
                                    Intent it = new Intent(BindDeviceActivity.this, AccountPasswordLoginActivity.class);
                                    try {
                                        it.putExtra("fromPush",getIntent().getBooleanExtra("fromPush", false));
                                        it.putExtra("message",getIntent().getSerializableExtra("message"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    startActivity(it);
                                    overridePendingTransition(0, 0);
                                }
                            }
                        }));
        mDialog.show();
        AlertUtils.updateDialogWidthHeight(mDialog, 5, 9);
    }

    /***
     * 更新界面（连接提示，按钮文本信息等）
     *
     * @param state
     * @param code
     */
    private void updateView(final int state, final int code) {
        // Once the activity is finishing, state changes are dropped so that no work is queued on
        // the UI thread.
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    // Any pending animation tick is cancelled first. Re-entering state 1 on a
                    // retry then starts one dot loop, not two.
                    mHandler.removeMessages(1004);
                }
                mState = state;
                CSLOG.d(TAG, " updateView   state=" + state + "    code=" + code);
                try {
                    switch (state) {
                        case 1:
                            mDotCount = 0;
                            mConnectTip1Tv.setVisibility(View.VISIBLE);
                            mConnectTip2Tv.setVisibility(View.VISIBLE);
                            mConnectTip1Tv.setText(R.string.connecting);
                            mConnectTip2Tv.setText(R.string.connecting_info);
                            // This starts the once-per-second dot animation handled in
                            // handleMessage.
                            mHandler.sendEmptyMessageDelayed(1004, 1000);
                            mConnectBtn.setText(R.string.cancel);
                            mDeviceInfoTv.setText(mDeviceName + "\n" + mDeviceId);
                            // The current user is attached before the scan starts. code equal to
                            // 1, as in the first call from initView or a disconnect with error
                            // 3419, becomes the second argument of startScanAndConnect.
                            mDeviceInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
                            CSConnectDeviceManager.getInstance().startScanAndConnect(mDeviceInfo, code == 1, false);
                            break;
                        case 2:
                            mConnectTip1Tv.setVisibility(View.VISIBLE);
                            mConnectTip2Tv.setVisibility(View.INVISIBLE);

                            mConnectTip1Tv.setText(R.string.bind_success_info);
                            mConnectBtn.setText(R.string.known);
                            mHandler.removeMessages(1004);
                            break;
                        case 3:
                            mConnectTip1Tv.setVisibility(View.VISIBLE);
                            mConnectTip2Tv.setVisibility(View.VISIBLE);
                            // The error code is shown in brackets after the failure text. Code
                            // 3499 and code 104 each get their own hint line, and any other code
                            // gets the generic one.
                            mConnectTip1Tv.setText(getString(R.string.connecting_failed) + "[" + code + "]");
                            if (code == 3499) {
                                mConnectTip2Tv.setText(R.string.device_response_failed);
                            } else if (104 == code) {
                                mConnectTip2Tv.setText(R.string.device_bind_pair_fail_133_tip);
                            } else {
                                mConnectTip2Tv.setText(R.string.connecting_failed_info);
                            }
                            mConnectBtn.setText(R.string.connecting_again);
                            mHandler.removeMessages(1004);


                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs when the device reports connected. The server call is skipped for the KANGHENG_TW
     * source and for a user whose login name equals "demoAccount" in any case. For those it stores
     * the device as the last one connected, posts event type 3 and finishes right away. Every
     * other device goes through DeviceBindManager.bindDevice, using the user's pid.
     */
    private void bindConnectedDevice() {
        final CSDeviceInfo deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        if (deviceInfo != null
                && (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW || (VitaPhoneApplication.getInstance().getUserInfo() != null && "demoAccount".equalsIgnoreCase(VitaPhoneApplication.getInstance().getUserInfo().getLoginname())))) {
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            PreferenceStore.setLastConnectDeviceInfo(deviceInfo, VitaPhoneApplication.getInstance().getUserInfo().getPid());
            updateView(2, 0);
            EventBus.getDefault().post(new CSConnectEventBean(mDeviceId, 3));
            finish();
        } else {
            new DeviceBindManager().bindDevice(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceInfo, new DeviceBindManager.BindCallback() {
                @Override
                public void onResult(boolean result, CSDeviceInfo dataInfo, final int errorCode) {
                    // Only a failed result for a LAIKANG or VITA watch, a JiaHe/LianRen tag or a
                    // ring goes to the failure branch. Any other source reaches the success branch
                    // even when result is false.
                    if ((CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH
                            || CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH
                            || CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                            || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()))
                            && !result
                    ) {
                        if (!isFinishing()) {
                            CSLOG.d(TAG, "errorCode="+errorCode);
                            mState = 3;
                            // State 3 is set and disconnect events are ignored before
                            // disconnecting, so the disconnect event this causes doesn't reach the
                            // retry logic in onConnectEvent.
                            mIgnoreDisconnect = true;
                            CSConnectDeviceManager.getInstance().disConnect();
                            // The failure UI is applied one second later, after the disconnect
                            // call. The activity is checked again at that point because it may
                            // have finished during the delay.
                            mConnectTip1Tv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        mConnectTip1Tv.setVisibility(View.VISIBLE);
                                        mConnectTip2Tv.setVisibility(View.VISIBLE);

                                        mConnectTip1Tv.setText(getString(R.string.connecting_failed) + "[" + errorCode + "]");
                                        // Lack of network takes priority over the error code.
                                        // After that, code 301 gets its own hint, and code 2 opens
                                        // the login dialog and returns, leaving the button text
                                        // unchanged.
                                        if (!NetworkUtils.isNetworkConnected()) {
                                            mConnectTip2Tv.setText(R.string.warning_network_error);
                                        } else if (301 == errorCode) {
                                            mConnectTip2Tv.setText(R.string.connecting_failed_info_source);
                                        } else if (2 == errorCode) {
                                            showLoginChoiceDialog();
                                            return;
                                        } else {
                                            mConnectTip2Tv.setText(R.string.connecting_failed_info);
                                        }

                                        mConnectBtn.setText(R.string.connecting_again);
                                        mHandler.removeMessages(1004);
                                        EventBus.getDefault().post(new CSConnectEventBean(mDeviceId, 6));

                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        if(dataInfo!=null) {
                            CSLOG.i("uploadBindInfo", dataInfo.toString());
                        }
                        // The connected device's info is refreshed from the server's reply,
                        // dataInfo, while the locally connected deviceInfo is what gets stored as
                        // the last device.
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(dataInfo);
                        PreferenceStore.setLastConnectDeviceInfo(deviceInfo, VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        updateView(2, 0);
                        EventBus.getDefault().post(new CSConnectEventBean(mDeviceId, 3));
                        // The weather timestamp is reset to 0 after a successful bind.
                        CSPreferenceSettingUtils.setWeatherTime(0);
                        finish();
                    }
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(getString(R.string.article_title_bind_device));
    }

    @OnClick({R.id.connect_btn})
    void doClick(View v) {
        int id = v.getId();
        // Only the connect button is handled here.
        if (id != R.id.connect_btn) {
            return;
        }
        // The VITA watch source needs the network to bind, so with no connection the tap only
        // shows an error.
        if (!NetworkUtils.isNetworkConnected() && (mDeviceSource == CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH)) {
            showError(getString(R.string.warning_network_error));
            return;
        }
        CSLOG.d(TAG, "mCurrentState=" + mState);
        switch (mState) {
            case 1:
                // In state 1 the button cancels. It disconnects only if the manager's current
                // device has this screen's id, so that a different connected device is left alone.
                // The screen then closes after one second.
                if (mDeviceInfo != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId().equalsIgnoreCase(mDeviceInfo.getDeviceId())) {
                    CSConnectDeviceManager.getInstance().disConnect();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BindDeviceActivity.this.finish();
                    }
                }, 1000);
                break;
            case 3:
                // Retry resets the ignore flag and the full budget of four reconnects, then
                // reconnects with code 0.
                mIgnoreDisconnect = false;
                mRetryCount = 4;
                updateView(1, 0);
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1004:
                // The animation text changes only while connecting. With the string "connecting",
                // ticks 1, 2 and 3 give "connecting...", "connecting......" and "connecting"
                // again.
                if (mState == 1) {
                    mDotCount++;
                    if ((mDotCount % 3) == 0) {
                        mConnectTip1Tv.setText(getString(R.string.connecting));
                    } else if ((mDotCount % 3) == 1) {
                        mConnectTip1Tv.setText(getString(R.string.connecting) + "...");
                    } else if ((mDotCount % 3) == 2) {
                        mConnectTip1Tv.setText(getString(R.string.connecting) + "......");
                    }
                }
                // The tick re-posts itself whatever the state. The loop ends only when updateView
                // or onDestroy removes the pending message.
                mHandler.sendEmptyMessageDelayed(1004, 1000);
                break;
        }
        // Returning false tells the Handler that this callback did not claim the message.
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mHandler = new Handler(this);

        // The device to bind comes only from these three extras.
        mDeviceSource = getIntent().getIntExtra("deviceSource", -1);
        mDeviceId = getIntent().getStringExtra("deviceId");
        mDeviceName = getIntent().getStringExtra("deviceName");


        // If any of the three values is missing, the screen reports the error and closes before a
        // CSDeviceInfo is built.
        if (mDeviceSource == -1 || TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(mDeviceName)) {
            showError(getString(R.string.device_information_miss));
            finish();
            return;
        }

        mDeviceInfo = new CSDeviceInfo();
        mDeviceInfo.setDataSource(mDeviceSource);

        mDeviceInfo.setDeviceId(mDeviceId);
        mDeviceInfo.setDeviceName(mDeviceName);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        // Entering state 1 with code 1 starts the first scan and connect attempt as soon as the
        // view exists.
        updateView(1, 1);

        mConnectTip1Tv.setText(R.string.connecting);


        // Sticker and tag sources replace the default connecting image with their own pictures.
        if (mDeviceSource == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL || mDeviceSource == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
            mConnectingBgIv.setImageResource(R.drawable.img_bp285y_ele);
        }
        if (mDeviceSource == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG || mDeviceSource == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
            mConnectingBgIv.setImageResource(R.drawable.img_ble_532);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {

        if (null != event) {
            // Events for other devices are ignored. The id comparison ignores letter case.
            if (!mDeviceId.equalsIgnoreCase(event.getDeviceId())) {
                return;
            }
            // Connect state 0 is a disconnect. While retries remain, it restarts state 1 and
            // passes code 1 only for error 3419. Once retries run out, it disconnects, except for
            // a UTE watch or an event without info, and shows the failure with the event's error
            // code.
            if (event.getConnectState() == 0) {// 失败 -重连
                CSLOG.d(TAG, " DEVICE_CONNECT_STATE_DISCONNECT   " + event.toString() + "  isExcludeDisconnectEvent=" + mIgnoreDisconnect);
                if (!mIgnoreDisconnect) {
                    if (mRetryCount >= 1) {
                        mRetryCount--;
                        updateView(1, event.getErrorCode() == 3419 ? 1 : 0);
                    } else {
                        if (event.getInfo() != null && !CSDeviceInfo.getIsUTEWatchByDeviceSource(event.getInfo().getDataSource())) {
                            CSConnectDeviceManager.getInstance().disConnect();
                        }
                        updateView(3, event.getErrorCode());
                    }
                }
            } else if (event.getConnectState() == 2) {
                CSLOG.d(TAG, " DEVICE_CONNECT_STATE_CONNECTED   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());// 成功 - 绑定

                bindConnectedDevice();

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are cleared and the handler is dropped, so no dot tick runs after the
        // screen is destroyed.
        if (null != mHandler) {
            mHandler.removeMessages(1001);
            mHandler.removeMessages(1002);
            mHandler.removeMessages(1004);
            mHandler = null;
        }

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout set here supplies every view id that the ButterKnife binding looks up.
        setContentView(R.layout.activity_connect_to_device);
    }
}
