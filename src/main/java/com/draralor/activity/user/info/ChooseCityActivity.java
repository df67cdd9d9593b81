/*
 * Finds the device's current position and offers it as the location to return to the caller.
 * onCreate starts locating at once and asks for permission under code 205. A location result fills
 * city and district, shows them, and fetches weather for that city to store in preferences.
 * Tapping the text retries through permission code 206 while it shows the fail or denied message,
 * and otherwise returns city and district as result extras once both are known.
 */
package com.draralor.activity.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.base.BaseTitleActivity;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.weather.api.WeatherCallback;
import com.draralor.weather.api.WeatherManager;

import app.util.permission.PermissionRequester;

import java.util.ArrayList;

public class ChooseCityActivity extends BaseTitleActivity implements View.OnClickListener, PermissionRequester.PermissionCallback, LocationMessageListener {
    private final static String TAG = ChooseCityActivity.class.getSimpleName();
    private TextView locationView;
    private Intent resultIntent;
    private String city, district;
    private LocationVitaManager locationManager;
    private String locateFailText;
    private String locateDeniedText;
    private String promptText;


    /**
     * Blank, null or the literal text "null" become "", so missing location parts do not appear as
     * words.
     */
    private String nullToEmpty(String string) {
        return (TextUtils.isEmpty(string)||"null".equals(string)) ? "" : string;
    }
    /**
     * Adds a trailing comma only to a real value, so "P" gives "P," and "null" gives "".
     */
    private String appendComma(String string){
        return (TextUtils.isEmpty(string)||"null".equals(string)) ? "" : (string+",");
    }

    /**
     * Uses the same shared manager instance that onCreate, onDestroy and the location callback
     * look up with the same type.
     */
    private void startLocating() {
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).startLocation(this);
    }

    /**
     * The extras are written into the launching intent itself, which then goes back as the result
     * before the screen closes.
     */
    public void finishWithLocation(String city, String street) {
        resultIntent.putExtra("city_info", city);
        resultIntent.putExtra("street_info", street);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // The retry is keyed on the exact shown text, so these strings must match what
        // onSendMessageStatus writes.
        if (locateFailText.equals(locationView.getText().toString())
                || locateDeniedText.equals(locationView.getText().toString())) {
            PermissionRequester.request(this, 206, "", this);
        } else if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
            finishWithLocation(city, district);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        locationView = (TextView) findViewById(R.id.weather_location_texeivew);
        findViewById(R.id.iv_back).setOnClickListener(this);
        locationView.setOnClickListener(this);
        setTitle(getString(R.string.choose_location_hint));
        resultIntent = getIntent();

        locateFailText = getString(R.string.weather_new_location_fail);
        locateDeniedText = getString(R.string.weather_new_location_denied);
        promptText = getString(R.string.choose_location_prompt_txt);

        locationManager = LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD);
        startLocating();
        // Locating is already started above; if permission is granted, code 205 starts it again.
        PermissionRequester.request(this, 205, "", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).stopLocation();
    }

    @Override
    public void onGranted(int requestcode) {
        switch (requestcode) {
            case 205:
                locationManager.startLocation(this);
                break;
            case 206:
                // Replaces the failure text with the prompt so the next tap is not taken as
                // another retry.
                locationView.setText(promptText);
                locationManager.startLocation(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDenied(int requestcode) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSendMessageStatus(boolean success, int errcode, LocationBean locationBean) {
        // Locating is stopped on the first result, so a retry has to start it again.
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).stopLocation();
        if (success) {
            city = locationBean.getCity();
            // For example, province "P", city "C", district "D" and street "S" give city "P,C",
            // district "DS" and the text "P,C,DS".
            city = appendComma(locationBean.getProvince()).concat(nullToEmpty(locationBean.getCity()));
            district = nullToEmpty(locationBean.getDistrict()).concat(nullToEmpty(locationBean.getStreet()));
            locationView.setText(city.concat(",").concat(district));
            // When every part is empty the text would be a lone comma, so it is cleared. City and
            // district stay empty, so a tap then does nothing.
            if(",".equals(locationView.getText().toString())){
                locationView.setText("");
            }
            CSLOG.i(TAG, "定位成功");
            WeatherManager.getInstance().requestWeather(city, new WeatherCallback() {
                @Override
                public void onResult(boolean success, int code, final ArrayList<WeatherBean> weatherlist) {
                    // Stores whatever list the callback passes without checking its success flag.
                    CSPreferenceSettingUtils.setWeather(weatherlist);
                }
            });
        } else {
            locationView.setText(locateFailText);
            CSLOG.i(TAG, "定位失败：" + errcode);
        }
    }
}
