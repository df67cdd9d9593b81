/*
 * Holds one lazily created shared instance that forwards setup and weather requests to a fixed
 * UTE-backed service, so init should run before requestWeather.
 */
package com.draralor.weather.api;

import android.content.Context;

/**
 * Facade for weather operations. Delegates to the active WeatherService.
 */
public class WeatherManager {
    private static WeatherManager instance;
    private WeatherService service = new com.draralor.weather.impl.UteWeatherService();

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    public void requestWeather(String city, WeatherCallback callback) {
        service.requestWeather(city, callback);
    }

    public void init(Context context) {
        service.init(context);
    }
}
