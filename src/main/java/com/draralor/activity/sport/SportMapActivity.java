/*
 * Runs a workout screen that shows elapsed time, distance, pace and calories worked out from
 * step-sensor counts, and draws the location track on an AMap map. While nothing has started,
 * onResume asks for permission. A grant leads to startSportIfReady, which either starts the
 * workout or opens a dialog pointing to the network or location settings. The integer state is
 * shared by the buttons, the one-second timer, the step listener and the unlock logic, and time
 * and steps are counted only while it is 1. Location fixes arrive through onSendMessageStatus, are
 * appended to a list, and the whole list is redrawn as one polyline each time.
 */
package com.draralor.activity.sport;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.draralor.R;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.draralor.base.BaseTitleActivity;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StepArithmetic;
import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SportMapActivity extends BaseTitleActivity implements LocationMessageListener, PermissionRequester.PermissionCallback {

    private static final String TAG = SportMapActivity.class.getSimpleName();

    /**
     * Workout phase: 0 before start, 1 running, 2 paused, 3 stopped. Only initView, startSport,
     * pauseSport and stopSport change it, and the timer and the step listener read it to decide
     * whether to count.
     */
    int state = 0;

    /**
     * Holds every accepted location fix since the screen opened and is never trimmed, so each
     * redraw in onSendMessageStatus walks the whole route.
     */
    ArrayList<LocationBean> locationList;
    AMap aMap;


    /**
     * Seconds counted while running. handlerMessage adds one per 10001 message, and the timer
     * sends those only in state 1, so paused time is left out.
     */
    private int elapsedSeconds = 0;
    /**
     * Built once by the first startSport and kept through pauses. It goes on ticking in state 2
     * but posts nothing then.
     */
    CountDownTimer countDownTimer;

    /**
     * sensorStepEvents counts detector events and is only logged. sensorStepTotal is the latest
     * step-counter reading, lastSensorStepTotal is the reading already accounted for, and steps is
     * the workout total that drives distance, calories and pace.
     */
    private int sensorStepEvents = 0;
    private int sensorStepTotal = 0;
    private int steps = 0;
    private int lastSensorStepTotal = 0;

    private SensorManager sensorManager;
    private SensorStepListener sensorListener;
    MyLocationStyle locationStyle;

    AlertDialog dialog;


    @BindView(R.id.sport_map_cl_value)
    ConstraintLayout mValueCl;
    @BindView(R.id.sport_map_tv_time)
    TextView mTimeTv;
    @BindView(R.id.sport_map_tv_km)
    TextView mDistanceTv;
    @BindView(R.id.sport_map_tv_hr)
    TextView mHrTv;
    @BindView(R.id.sport_map_tv_speed)
    TextView mSpeedTv;
    @BindView(R.id.sport_map_tv_cal)
    TextView mCaloriesTv;
    @BindView(R.id.sport_map_tv_map)
    TextView mSportMapTv;
    @BindView(R.id.sport_map_tv_resume)
    TextView mGoOnTv;
    @BindView(R.id.sport_map_tv_pause)
    TextView mPauseTv;
    @BindView(R.id.sport_map_tv_stop)
    TextView mStopTv;
    @BindView(R.id.sport_map_tv_unlock)
    TextView mUnlockTv;
    @BindView(R.id.sport_map_iv_lock)
    ImageView mLockIv;
    @BindView(R.id.sport_map_cl_map)
    ConstraintLayout mMapCl;
    @BindView(R.id.sport_map_mapview)
    MapView mMapView;
    @BindView(R.id.sport_map_map_tv_speed)
    TextView mMapSpeedTv;
    @BindView(R.id.sport_map_map_tv_time)
    TextView mMapTimeTv;
    @BindView(R.id.sport_map_map_tv_km)
    TextView mMapDistanceTv;


    /**
     * Shared click handler for the seven bound views. Shrink and map swap between the value panel
     * and the map panel. Resume and pause swap which control buttons are visible and change state
     * through startSport or pauseSport. Stop ends the screen.
     */
    @OnClick({R.id.sport_map_tv_resume,R.id.sport_map_tv_pause,R.id.sport_map_tv_stop,R.id.sport_map_tv_unlock,
            R.id.sport_map_iv_lock,R.id.sport_map_iv_shrink,R.id.sport_map_tv_map})
    void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.sport_map_iv_shrink:
                mMapCl.setVisibility(View.GONE);
                mValueCl.setVisibility(View.VISIBLE);
                break;

            case R.id.sport_map_tv_map:
                mMapCl.setVisibility(View.VISIBLE);
                mValueCl.setVisibility(View.GONE);

                break;
            case R.id.sport_map_tv_resume:
                mGoOnTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                mPauseTv.setVisibility(View.VISIBLE);
                startSport();

                break;
            case R.id.sport_map_tv_pause:
                mGoOnTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.VISIBLE);
                mPauseTv.setVisibility(View.GONE);

                pauseSport();

                break;
            case R.id.sport_map_tv_stop:
                stopSport();
                break;
            case R.id.sport_map_tv_unlock:
                // Unlocking restores the buttons for the current phase: state 1 shows pause, and
                // state 2 shows resume and stop. In state 0 or 3 none of the three is made
                // visible, so they stay hidden as the lock left them.
                if (state == 1) {
                    mGoOnTv.setVisibility(View.GONE);
                    mStopTv.setVisibility(View.GONE);
                    mPauseTv.setVisibility(View.VISIBLE);
                } else if (state == 2) {

                    mGoOnTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.VISIBLE);
                    mPauseTv.setVisibility(View.GONE);
                }

                mUnlockTv.setVisibility(View.GONE);
                mLockIv.setVisibility(View.VISIBLE);
                mSportMapTv.setVisibility(View.VISIBLE);
                break;

            // Locking hides every control, including the map toggle, and leaves the unlock text as
            // the only way back.
            case R.id.sport_map_iv_lock:
                mGoOnTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                mPauseTv.setVisibility(View.GONE);
                mUnlockTv.setVisibility(View.VISIBLE);
                mLockIv.setVisibility(View.GONE);
                mSportMapTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces any existing timer with one that ticks every 1000 ms for the given span. onFinish
     * does nothing, and the span startSport passes is long enough that the timer never finishes in
     * practice.
     */
    private void initCountDownTimer(long millisecond) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(millisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the whole percent of the span elapsed, computed in seconds. With the
                // span startSport uses, the divisor is about 1e14 seconds, so the value stays 0.
                // It is sent as arg1, which handlerMessage does not read.
                CSLOG.d(TAG, " initCountDownTimer" + " tick=  " + millisUntilFinished / 1000 + "   millisecond=" + millisecond / 1000 + "   progress=" + (int) (100 * ((millisecond / 1000 - millisUntilFinished / 1000)) / (millisecond / 1000)));
                if (state == 1) {
                    // Removing any queued 10001 before sending keeps at most one pending, so a
                    // slow queue cannot build up extra seconds.
                    mHandler.removeMessages(10001);
                    mHandler.obtainMessage(10001, (int) (100 * ((millisecond / 1000 - millisUntilFinished / 1000)) / (millisecond / 1000)), 0).sendToTarget();
                } else {
                    // Outside state 1, a tick still queued is dropped, so a second cannot be added
                    // after pausing.
                    mHandler.removeMessages(10001);
                }

            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * Registers the step detector and the step counter, which exist only from API 19; on a device
     * lacking one of them, getDefaultSensor returns null. Because initView calls this, readings
     * arrive before the workout starts, but steps are added only in state 1.
     */
    void registerSensors() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (sensorListener == null) {
            sensorListener = new SensorStepListener();
        }
        if (Build.VERSION.SDK_INT >= 19) {
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * From KitKat, location counts as on when LOCATION_MODE is anything but off, and a missing
     * setting counts as off. On older releases it counts as on when the allowed-providers list is
     * non-empty.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Stops location updates and drops any pending tick. The timer and the sensors stay
     * registered, and their callbacks skip counting because state is 2.
     */
    public void pauseSport() {
        state=2;
        mHandler.removeMessages(10001);
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD).stopLocation();
    }


    /**
     * Any earlier dialog from either settings prompt is dismissed first, so the one field holds
     * only the dialog on screen. The right button opens the system location settings, and cancel
     * only dismisses.
     */
    void showLocationSettingsDialog() {
        if (isFinishing()) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                .setRightBtnStr(getString(R.string.common_setting))
                .setTitle(getString(R.string.tip_title))
                .setContent(getString(R.string.alert_locationmode))
                .setRightClickDismiss(true)
                .setRightListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setLeftBtnStr(getString(R.string.common_cancel))
                .setLeftClickDismiss(true)
                .setLeftListener(v -> {

                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Follows the same pattern as the location prompt, but the right button opens the Wi-Fi
     * settings.
     */
    void showWifiSettingsDialog() {
        if (isFinishing()) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                .setRightBtnStr(getString(R.string.common_setting))
                .setTitle(getString(R.string.tip_title))
                .setContent(getString(R.string.tip_change_network))
                .setRightClickDismiss(true)
                .setRightListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                })
                .setLeftBtnStr(getString(R.string.common_cancel))
                .setLeftClickDismiss(true)
                .setLeftListener(v -> {

                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Acts only in state 0. Network is checked before location, so with both off only the network
     * dialog appears. The location check comes on a later call, when onResume asks for permission
     * again and onGranted fires.
     */
    public void startSportIfReady() {
        if (state==0){
            if (NetworkUtils.isNetworkConnected() && isLocationEnabled()) {
                startSport();
            } else if (!NetworkUtils.isNetworkConnected()) {
                showWifiSettingsDialog();

            } else if (!isLocationEnabled()) {
                showLocationSettingsDialog();

            }
        }


    }

    /**
     * Used both for the first start and for resume. Each call initialises the location manager and
     * starts it with this activity as listener. The timer is built only if none exists, so
     * elapsedSeconds carries on across pauses.
     */
    public void startSport() {
        state=1;
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD).init(this);
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD).startLocation(this);
        if (countDownTimer == null) {
            initCountDownTimer(99999999999999999L);
        }

    }

    /**
     * State 3 stops the timer and the step listener from counting before finish. The rest of the
     * cleanup happens in onDestroy.
     */
    public void stopSport() {
        state=3;
        mHandler.removeMessages(10001);
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD).stopLocation();
        finish();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_sport_map);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Each 10001 message is one running second. Both panels are refreshed from the same
        // elapsedSeconds and steps, so the value view and the map view agree.
        if (msg.what == 10001) {
            elapsedSeconds++;
            mTimeTv.setText(CSDateFormatUtil.formatRunningTimeBySecond(elapsedSeconds));
            mMapTimeTv.setText(CSDateFormatUtil.formatRunningTimeBySecond(elapsedSeconds));
            mDistanceTv.setText(StepArithmetic.getDistanceString(steps));
            mMapDistanceTv.setText(StepArithmetic.getDistanceString(steps));
            mCaloriesTv.setText(StepArithmetic.getCalorieString(steps));


            // pace per kilometre, shown as minutes'seconds
            int tmp = steps > 0 ? elapsedSeconds * 1666 / steps : 0;
            // Example: 600 s over 1000 steps gives 600*1666/1000 = 999, shown as 16'39. With no
            // steps the text is 0'0. Seconds are not zero-padded, so 605 shows as 10'5.
            mSpeedTv.setText(tmp / 60 + "'" + tmp % 60);
            mMapSpeedTv.setText(tmp / 60 + "'" + tmp % 60);

        }
    }


    /**
     * MapView.onCreate must run before getMap and before the lifecycle calls forwarded later. The
     * my-location style refreshes the position dot every 2000 ms on its own. The drawn route comes
     * only from LocationVitaManager after startSport.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitle(R.string.common_room_map);
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(19);
        mMapView.onCreate(savedInstanceState);
        aMap= mMapView.getMap();
        aMap.animateCamera(cameraUpdate);
        locationList = new ArrayList<>();
        locationStyle = new MyLocationStyle();
        locationStyle.interval(2000);
        aMap.setMyLocationStyle(locationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);

        // Resets to not-started so onResume requests permission. Sensors are registered now, so a
        // counter reading can set lastSensorStepTotal before the start.
        state = 0;
        registerSensors();

    }

    /**
     * Releases the map, pending ticks, location updates, the timer and the sensor listener. The
     * map and location steps are each caught, so a failure in one does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (mMapView != null) {
                mMapView.onDestroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mHandler.removeMessages(10001);

        try {
            LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD).stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Accepts a fix only when it is reported successful, its accuracy is under 500 and neither
     * coordinate is exactly 0. aMap.clear removes every overlay, so the whole polyline is rebuilt
     * from locationList. The camera then follows the newest point at zoom 19, tilt 30 and bearing
     * 0.
     */
    @Override
    public void onSendMessageStatus(boolean bStatus, int nReason, LocationBean locationBean) {

        if (bStatus && locationBean != null && locationBean.getAccuracy() < 500 && locationBean.getLatitude() != 0 && locationBean.getLongitude() != 0) {
            locationList.add(locationBean);
            List<LatLng> latLngList = new ArrayList<>();
            for (LocationBean locationBean1 : locationList) {
                latLngList.add(new LatLng(locationBean1.getLatitude(), locationBean1.getLongitude()));
            }
            aMap.clear();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.addPolyline(new PolylineOptions()
                    .addAll(latLngList)
                    .width(10)
                    .color(Color.argb(255, 0, 255, 0)));


            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(locationBean.getLatitude(), locationBean.getLongitude()), 19, 30, 0));
            aMap.animateCamera(cameraUpdate);

        }

    }

    @Override
    public void onGranted(int requestCode) {
        startSportIfReady();
    }

    /**
     * On denial nothing happens: the screen stays in state 0, and onResume asks again the next
     * time it runs.
     */
    @Override
    public void onDenied(int requestCode) {

    }

    /**
     * Turns sensor events into workout steps by taking differences of the counter, which reports
     * steps since boot.
     */
    private class SensorStepListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Build.VERSION.SDK_INT >= 19) {

                CSLOG.d(TAG, "@@@:" + event.sensor.getType() + "--" + Sensor.TYPE_STEP_DETECTOR + "--" + Sensor.TYPE_STEP_COUNTER);
                if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                    // Detector events only feed the logged count. They still reach the block below
                    // but add nothing, since sensorStepTotal is unchanged.
                    if (event.values[0] == 1.0f) {
                        sensorStepEvents++;
                    }
                } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                    sensorStepTotal = (int) event.values[0];
                }
                // While running, adds how far the counter has grown since the last reading. A last
                // value of zero means no reading yet, so the first difference is zero rather than
                // the whole since-boot total. Example: readings of 5000 then 5012 in state 1 add
                // 12. A reading of 5020 while paused adds nothing but moves the base, so resuming
                // at 5030 adds 10.
                if (1 == state) {
                    if (lastSensorStepTotal == 0) {
                        lastSensorStepTotal = sensorStepTotal;
                    }
                    steps += sensorStepTotal - lastSensorStepTotal;
                }
                // Updated in every state, so steps taken while paused or before the start are
                // skipped.
                lastSensorStepTotal = sensorStepTotal;
                // The logged last value has already been updated, so it equals the current total.
                CSLOG.d(TAG, String.format(Locale.CHINESE, "设备检测到您当前走了%d步，自开机以来总数为%d步" + "  上次为%d步" + "   实际步数为%d步 ", sensorStepEvents, sensorStepTotal, lastSensorStepTotal, steps));


            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view needs each activity lifecycle call forwarded to it.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (state==0){
            // Asked on every resume while not started, so coming back from a settings screen
            // retries the start.
            PermissionRequester.request(this, 205, "", this);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
