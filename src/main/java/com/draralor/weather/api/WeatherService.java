package com.draralor.weather.api;

import android.content.Context;

/**
 * Weather service interface. Each implementation handles its own vendor
 * API and returns normalized WeatherBeans through WeatherCallback.
 */
public interface WeatherService {
    /** Allow the service to do initial setup (context, SDK init). */
    void init(Context context);

    /** Fetch forecast for the given city. Results are delivered via callback. */
    void requestWeather(String city, WeatherCallback callback);
}
