// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central). The SDK fetches
// forecasts from its vendor's weather service; the stand-in asks the stand-in server the app uses
// (system property "vita.server", as app.network.init.AppInitializer reads it) at
// /api/get_weather/CITY_ID/yyyyMMdd/LANGUAGE, the phone's today first. No server set, or no answer,
// gives null, which callers treat as a failed fetch; a refused request gives a result whose status
// is the server's code.
package com.yc.utesdk.utils.open;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.yc.utesdk.bean.WeatherInfoResult;
import com.yc.utesdk.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {

    private static final WeatherUtils INSTANCE = new WeatherUtils();

    public static WeatherUtils getInstance() {
        return INSTANCE;
    }

    /** Blocking fetch of the 7-day forecast for {@code cityId}; null = no response. */
    public WeatherInfoResult getWeatherFormServer(String cityId, String language, boolean sevenDays) {
        String server = System.getProperty("vita.server");
        if (server == null || server.isEmpty()) {
            return null;
        }
        HttpURLConnection c = null;
        try {
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            c = (HttpURLConnection) new URL(server + "/api/get_weather/"
                    + URLEncoder.encode(cityId == null ? "" : cityId, "UTF-8") + "/" + today + "/"
                    + URLEncoder.encode(language == null ? "" : language, "UTF-8")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject envelope = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            int code = envelope.getIntValue("code");
            JSONObject data = code == 0 ? envelope.getJSONObject("data") : new JSONObject();
            if (data == null) {
                return null;
            }
            if (code != 0) {
                data.put("status", code);
            }
            // The result's fields are the answer's keys (todayDate, secondDayTmpMax, ...).
            return JSON.parseObject(data.toJSONString(), WeatherInfoResult.class, Feature.SupportNonPublicField);
        } catch (Exception e) {
            LogUtils.i("getWeatherFormServer failed: " + e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
