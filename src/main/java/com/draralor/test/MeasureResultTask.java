/*
 * Applies one measurement result to the ring test activity's screen and test record, and runs on
 * the UI thread because it touches views. The result type selects the branch. NIBP results
 * carrying pulse and oxygen update the readings and, once the activity reports a valid
 * measurement, record the current step. Other types update the lead status, the G-sensor reading
 * or three temperatures. Values stored here stay on the activity and are read again when step 9
 * writes the full record, so a reading only replaces them when it is positive.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSStringUtils;

class MeasureResultTask implements Runnable {
    final MeasureListener listener;
    final ZFMeasureResultResponse response;

    MeasureResultTask(MeasureListener listener1, ZFMeasureResultResponse response1) {
        listener = listener1;
        response = response1;
    }

    @Override
    public void run() {
        if (ZFMeasureResultResponse.RESULT_TYPE_NIBP == response.getResultType()) {
            // A pulse of -1 leaves the screen untouched. A pulse of 0 is shown through
            // formatPressureOrDash but is neither stored nor added to prValues.
            if (response.getPulse() > -1) {
                if (response.getPulse() > 0) {
                    listener.activity.prValue = response.getPulse();
                    listener.activity.prValues.add(listener.activity.prValue);
                }
                listener.activity.mHrTv.setText(RangeFormat.formatPressureOrDash(response.getPulse()));
                listener.activity.mPrTv.setText(RangeFormat.formatPressureOrDash(response.getPulse()));
                // The colour is judged on the last stored prValue, not on the current reading:
                // after a stored 72, a reading of 0 still shows the success colour. The pass range
                // is 50 to 110 inclusive.
                if (listener.activity.prValue < 50 || listener.activity.prValue > 110) {
                    listener.activity.mHrTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_fail));
                    listener.activity.mPrTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_fail));
                } else {
                    listener.activity.mHrTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_success));
                    listener.activity.mPrTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_success));
                }
            }
            if (response.getOxygen() > -1) {
                if (response.getOxygen() > 0) {
                    listener.activity.spo2Value = response.getOxygen();
                    listener.activity.spo2Values.add(listener.activity.spo2Value);
                }
                listener.activity.mSpo2Tv.setText(RangeFormat.formatNonZeroValue(response.getOxygen()));
                // Same rule for oxygen, with a pass range of 70 to 100 inclusive on the last
                // stored spo2Value.
                if (listener.activity.spo2Value < 70 || listener.activity.spo2Value > 100) {
                    listener.activity.mSpo2Tv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_fail));
                } else {
                    listener.activity.mSpo2Tv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_success));
                }
            }
            // Values are only recorded once checkMeasureValid passes, on a measurement not started
            // as the first one, and while still measuring.
            if (!listener.activity.checkMeasureValid() || listener.firstMeasure || !listener.activity.measuring) {
                return;
            }
            // Cleared before recording so that later results of the same measurement stop at the
            // check above and do not write the record again.
            listener.activity.measuring = false;
            // Step 8 stores the first set in the pr1, hr1 and spo21 fields and opens verify dialog
            // 2 without calling stopMeasuring. Any step other than 8 or 9 records nothing further.
            if (listener.activity.testStep == 8) {
                listener.activity.pd1LedTv.setText("Pr=" + listener.activity.prValue + ",Spo2=" + listener.activity.spo2Value);
                listener.activity.pd1LedTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_white));

                listener.activity.testRecord.setPr1(listener.activity.prValue);
                listener.activity.testRecord.setHr1(listener.activity.prValue);
                listener.activity.testRecord.setSpo21(listener.activity.spo2Value);

                listener.activity.showVerifyDialog(2);
                return;
            } else if (listener.activity.testStep != 9) {
                return;
            }

            // Step 9 stores the second set. It also copies gSensorResult, motionValue, hrvValue,
            // bpValue and the three temperatures last held on the activity into the record, with
            // motionValue, hrvValue and bpValue going to X, Y and Z.
            listener.activity.testRecord.setPr2(listener.activity.prValue);
            listener.activity.testRecord.setHr2(listener.activity.prValue);
            listener.activity.testRecord.setSpo22(listener.activity.spo2Value);

            listener.activity.testRecord.setGSensorValue(listener.activity.gSensorResult);
            listener.activity.testRecord.setX(listener.activity.motionValue);
            listener.activity.testRecord.setY(listener.activity.hrvValue);
            listener.activity.testRecord.setZ(listener.activity.bpValue);

            listener.activity.testRecord.setTemp4(listener.activity.mcuTemp);
            listener.activity.testRecord.setTemp2(listener.activity.ambientTemp);
            listener.activity.testRecord.setTemp3(listener.activity.skinTemp);

            // stopMeasuring receives 0 here, while MeasureListener passes error codes offset by
            // 10000.
            listener.activity.stopMeasuring(0);
            listener.activity.pd2LedTv.setText("Pr=" + listener.activity.testRecord.getPr2() + ",Spo2=" + listener.activity.testRecord.getSpo22());
            listener.activity.pd2LedTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_white));

            listener.activity.mGSensorResultTv.setText(listener.activity.gSensorResult + "");
            listener.activity.mGSensorResultTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_white));

            listener.activity.mTempResultTv.setText("环温=" + CSStringUtils.formatTemp(listener.activity.ambientTemp) + "℃" +
                    ",皮温=" + CSStringUtils.formatTemp(listener.activity.skinTemp) + "℃" +
                    ",MCU温=" + CSStringUtils.formatTemp(listener.activity.mcuTemp) + "℃");
            listener.activity.mTempResultTv.setTextColor(ContextCompat.getColor(listener.activity, R.color.product_test_white));
            // Test type 0 stays on step 9 after the screen is refreshed. Any other type sends the
            // shipping mode setting with value 1, shows a loading message and moves to step 10.
            if (listener.activity.testType == 0) {
                listener.activity.testStep = 9;
                listener.activity.updateUiForStep(9);
            } else {
                listener.activity.showLoading("正在检测船运模式中");
                listener.activity.deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SHIPPING_MODE, Integer.valueOf(1)), null);
                // Any pending 10004 message is removed first, so only one 10-second delayed
                // message is queued, and lastMeasureTime marks when it was scheduled.
                listener.activity.mHandler.removeMessages(10004);
                listener.activity.lastMeasureTime = System.currentTimeMillis();
                listener.activity.mHandler.sendEmptyMessageDelayed(10004, 10000L);

                listener.activity.testStep = 10;
                listener.activity.updateUiForStep(10);
            }
            // The waveform is cleared and stopped for both test types.
            listener.activity.bpWave.clearQueue();
            listener.activity.bpWave.stopDrawing();
        } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == response.getResultType()) {
            // A lead status of 1 shows the lead-off text. Any other value hides it with INVISIBLE,
            // so the layout keeps its space.
            if (response.getLeadStatus() == 1) {
                CSLOG.d(ProductRingTestActivity.TAG, "血氧导联脱落  " + response.toString());
                listener.activity.tvOxygenLead.setText("血氧导联脱落  ");
                listener.activity.tvOxygenLead.setVisibility(View.VISIBLE);
            } else {
                listener.activity.tvOxygenLead.setVisibility(View.INVISIBLE);
                CSLOG.d(ProductRingTestActivity.TAG, "血氧导联正常  " + response.toString());
            }
        } else if (ZFMeasureResultResponse.RESULT_TYPE_GSENSOR == response.getResultType()) {
            // Only an Integer payload is read, so a null or other payload leaves the reading
            // unchanged. A value of 0 or less shows "--" but keeps the previous gSensorResult.
            if (response.getData() != null && response.getData() instanceof Integer) {
                int value = (Integer) response.getData();
                if (value > 0) {
                    listener.activity.gSensorResult = value;
                    listener.activity.mGSensorTv.setText(listener.activity.gSensorResult + "");
                } else {
                    listener.activity.mGSensorTv.setText("--");
                }
            }
        } else if (ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE == response.getResultType() && response.getData() != null && response.getData() instanceof ZFTemperatureResponse) {
            ZFTemperatureResponse data = (ZFTemperatureResponse) response.getData();
            // Each of the three temperatures follows the same rule. A positive value is stored and
            // shown, while 0 or less shows "--℃" and keeps the earlier stored value that step 9
            // later records.
            if (data.getTempValue2() > 0) {
                listener.activity.ambientTemp = data.getTempValue2();
                listener.activity.mTemp2Tv.setText(CSStringUtils.formatTemp(listener.activity.ambientTemp) + "℃");
            } else {
                listener.activity.mTemp2Tv.setText("--℃");
            }
            if (data.getTempValue3() > 0) {
                listener.activity.skinTemp = data.getTempValue3();
                listener.activity.mTemp3Tv.setText(CSStringUtils.formatTemp(listener.activity.skinTemp) + "℃");
            } else {
                listener.activity.mTemp3Tv.setText("--℃");
            }
            if (data.getTempValue4() > 0) {
                listener.activity.mcuTemp = data.getTempValue4();
                listener.activity.mTemp4Tv.setText(CSStringUtils.formatTemp(listener.activity.mcuTemp) + "℃");
            } else {
                listener.activity.mTemp4Tv.setText("--℃");
            }
        }
    }
}
