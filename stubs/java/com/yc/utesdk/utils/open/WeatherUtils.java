// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central). The SDK fetches
// forecasts from its vendor's weather service; the stand-in has no such service, so every request
// gets no response (null), which callers treat as a failed fetch.
package com.yc.utesdk.utils.open;

import com.yc.utesdk.bean.WeatherInfoResult;

public class WeatherUtils {

    private static final WeatherUtils INSTANCE = new WeatherUtils();

    public static WeatherUtils getInstance() {
        return INSTANCE;
    }

    /** Blocking fetch of the 7-day forecast for {@code cityId}; null = no response. */
    public WeatherInfoResult getWeatherFormServer(String cityId, String language, boolean sevenDays) {
        return null;
    }
}
