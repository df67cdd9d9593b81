package com.draralor.weather.api;

import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;

import java.util.ArrayList;

/**
 * Callback for weather results.
 */
public interface WeatherCallback {
    /**
     * @param success   whether the request succeeded
     * @param status    vendor-specific status code (0 on success)
     * @param weathers  list of forecast beans; null on failure
     */
    void onResult(boolean success, int status, ArrayList<WeatherBean> weathers);
}
