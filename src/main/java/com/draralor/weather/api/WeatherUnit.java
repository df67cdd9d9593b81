/*
 * Stores the chosen temperature unit in preferences and converts Celsius forecast values into it.
 * fromCelsius and toDeviceUnit read the stored unit on every call, so a set takes effect on the
 * next conversion.
 */
package com.draralor.weather.api;

import com.alibaba.fastjson.JSON;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.utils.CSPreferenceUtils;

import java.util.ArrayList;

/**
 * The temperature unit picked on the weather push screen. Forecasts are kept in Celsius; what goes to
 * the device is converted to the picked unit.
 */
public class WeatherUnit {
    public static final int CELSIUS = 0;
    public static final int FAHRENHEIT = 1;
    private static final String KEY_WEATHER_UNIT = "vita_weather_unit";

    public static int get() {
        // Celsius until the user picks otherwise.
        return CSPreferenceUtils.getInt(KEY_WEATHER_UNIT, CELSIUS);
    }

    public static void set(int unit) {
        CSPreferenceUtils.putInt(KEY_WEATHER_UNIT, unit);
    }

    /** Rounded to whole degrees, e.g. 25 °C gives 77 °F and -5 °C gives 23 °F. */
    public static int fromCelsius(int celsius) {
        // Any stored value other than FAHRENHEIT leaves the value unchanged; e.g. 21 °C gives
        // 69.8, which rounds to 70 °F.
        return get() == FAHRENHEIT ? Math.round(celsius * 9f / 5f + 32f) : celsius;
    }

    /**
     * A copy of {@code list} with its temperatures in the picked unit; the list passed in is left as it is.
     */
    public static ArrayList<WeatherBean> toDeviceUnit(ArrayList<WeatherBean> list) {
        // With Celsius picked, or with a null list, the very list passed in is returned rather
        // than a copy.
        if (list == null || get() == CELSIUS) {
            return list;
        }
        // Serialising the list and parsing it back gives new bean objects, so the setters below
        // leave the caller's beans as they were.
        ArrayList<WeatherBean> copy = new ArrayList<>(JSON.parseArray(JSON.toJSONString(list), WeatherBean.class));
        for (WeatherBean bean : copy) {
            bean.setTemp(fromCelsius(bean.getTemp()));
            bean.setTempHigh(fromCelsius(bean.getTempHigh()));
            bean.setTempLow(fromCelsius(bean.getTempLow()));
        }
        return copy;
    }
}
