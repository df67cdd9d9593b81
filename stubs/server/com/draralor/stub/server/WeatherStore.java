// Stand-in for the UTE watch SDK's weather service (its vendor's server, which can't be had): a small table of
// forecasts per city id and day that tests fill; the SDK stand-in (com.yc.utesdk.utils.open.WeatherUtils) asks it
// at /api/get_weather/CITY_ID/yyyyMMdd/LANGUAGE, the endpoint string res/values names get_weather.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows by city id (the SDK's city code, e.g. 101280601) and day (yyyyMMdd). A request names the city and the
 * phone's today; the answer holds seven days from that day in the SDK's flat form (todayDate, todayWeatherTxt,
 * todayWeatherCode, todayTmpMax, todayTmpMin, todayTmpCurrent, nowWeatherCode, secondDayDate, ...), status 0.
 * A later day without a row carries code 999 and no temperatures; no row for the first day answers
 * {@link #ERR_NO_FORECAST}.
 */
public final class WeatherStore {

    public static final int ERR_NO_FORECAST = 404;
    public static final int NO_WEATHER_CODE = 999;

    private static final String[] DAYS = {"today", "secondDay", "thirdDay", "fourthDay", "fifthDay", "sixthDay", "seventhDay"};

    /** One day of one city: the UTE weather code and text, high, low and (for the current day) the temperature now. */
    static final class Row {
        final int code;
        final String text;
        final int max;
        final int min;
        final int now;

        Row(int code, String text, int max, int min, int now) {
            this.code = code;
            this.text = text;
            this.max = max;
            this.min = min;
            this.now = now;
        }
    }

    private final Map<String, Row> rows = new HashMap<>();
    private int requests;

    /** For tests: the forecast of city id on day yyyyMMdd (°C; now is the temperature the day reports as current). */
    public synchronized void put(String cityId, String day, int code, String text, int max, int min, int now) {
        rows.put(cityId + "|" + day, new Row(code, text, max, min, now));
    }

    /** How many forecasts were asked for. */
    public synchronized int requests() {
        return requests;
    }

    synchronized StubReply handle(StubRequest r) {
        if (!"get_weather".equals(r.name)) {
            return null;
        }
        requests++;
        String cityId = r.arg(0);
        Calendar day = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        try {
            day.setTime(fmt.parse(r.arg(1)));
        } catch (ParseException | NullPointerException e) {
            return StubReply.error(StandInServer.ERR_PARAM, "day must be yyyyMMdd");
        }
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < DAYS.length; i++) {
            String date = fmt.format(day.getTime());
            Row row = rows.get(cityId + "|" + date);
            if (row == null && i == 0) {
                return StubReply.error(ERR_NO_FORECAST, "no forecast for city " + cityId + " on " + date);
            }
            data.put(DAYS[i] + "Date", date);
            data.put(DAYS[i] + "WeatherTxt", row == null ? "" : row.text);
            data.put(DAYS[i] + "WeatherCode", row == null ? NO_WEATHER_CODE : row.code);
            data.put(DAYS[i] + "TmpMax", row == null ? 0 : row.max);
            data.put(DAYS[i] + "TmpMin", row == null ? 0 : row.min);
            if (i == 0) {
                data.put("todayTmpCurrent", row.now);
                data.put("nowWeatherCode", row.code);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        data.put("status", 0);
        return StubReply.ok(data);
    }
}
