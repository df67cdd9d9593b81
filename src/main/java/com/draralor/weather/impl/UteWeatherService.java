/*
 * Fetches a seven-day forecast for a city from the UTE SDK on an RxJava io thread and turns each
 * day into a WeatherBean with an icon code from WeatherCodeMapper. On success it saves the raw
 * server result to preferences and posts the list to the WeatherCallback on the Android main
 * thread. init should run before requestWeather, because the context that init stores is passed to
 * the city id lookup. A bad status, a null result or an exception inside the fetch all reach the
 * callback as success false with a null list.
 */
package com.draralor.weather.impl;

import android.content.Context;

import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.connect.three.ute.CityIdUtil;
import com.draralor.weather.api.WeatherCallback;
import com.draralor.weather.api.WeatherCodeMapper;
import com.draralor.weather.api.WeatherService;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.bean.WeatherInfoResult;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.log.LogUtils;
import com.yc.utesdk.utils.open.WeatherUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * Weather implementation for UTE wearable devices (YC SDK).
 */
public class UteWeatherService implements WeatherService {
    private WeatherBean weather;
    private String city;
    private WeatherCallback callback;
    /**
     * Set only by init and read by the city id lookup in requestWeather; it stays null until init
     * has run.
     */
    private Context context;

    /**
     * The BLE client is created only when none exists yet, from the application context held by
     * DraraLorBase rather than the context passed in. Later calls keep the existing client.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        if (UteBleClient.getUteBleClient() == null) {
            UteBleClient.initialize(DraraLorBase.getInstance().appContext);
        }
    }

    /**
     * Returns at once, and the outcome arrives later through the callback. Inside the inner
     * classes the name callback means this method's parameter, because the parameter shadows the
     * field, so each request answers its own callback.
     */
    @Override
    public void requestWeather(String city, WeatherCallback callback) {
        this.city = city;
        weather = new WeatherBean();
        this.callback = callback;

        // Taken before the city lookup, so the elapsed time logged later covers the lookup and the
        // server fetch together.
        long startTime = System.currentTimeMillis();
        // Removes every 市 character before the lookup, so 深圳市 becomes 深圳. A null city throws here
        // on the caller's thread, before any callback is scheduled.
        String cityName = city.replaceAll("市", "");
        String cityId = CityIdUtil.getCityCode(context, cityName, "", true, "CN");
        // The city id and language code are computed once on the caller's thread and captured by
        // the inner class for the server call.
        String laguagecity = CityIdUtil.getLanguageCode();

        CSLOG.d("weather", "开始获取天气");

        // Fetch the 7-day forecast off the main thread, deliver on the main thread
        Observable.just(1)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        // This blocking server call runs on an io thread because of subscribeOn
                        // below, so it does not hold up the main thread.
                        WeatherInfoResult weatherformServer = WeatherUtils.getInstance()
                                .getWeatherFormServer(cityId, laguagecity, true);
                        // Only status 0 counts as success. A null result or any other status goes
                        // to the else branch.
                        if (null != weatherformServer && weatherformServer.getStatus() == 0) {
                            ArrayList<WeatherBean> list = new ArrayList<WeatherBean>();

                            WeatherBean todayWeatherBean = new WeatherBean();
                            // Every bean gets the city as it was passed in, not the stripped name,
                            // so 深圳市 stays 深圳市 in the output.
                            todayWeatherBean.setCity(city);
                            // Dates arrive as yyyyMMdd and are reformatted to yyyy-MM-dd. A string
                            // shorter than 8 characters throws here, and the request is then
                            // reported as failed with status 0.
                            todayWeatherBean.setDatatime(weatherformServer.getTodayDate().substring(0, 4) + "-"
                                    + weatherformServer.getTodayDate().substring(4, 6) + "-"
                                    + weatherformServer.getTodayDate().substring(6, 8));
                            // Humidity is the fixed string 0 for every day, because the server
                            // result's humidity is never read here.
                            todayWeatherBean.setHumidity("0");
                            // Only today uses the current temperature. The six later days store
                            // the average of their own max and min instead.
                            todayWeatherBean.setTemp(weatherformServer.getTodayTmpCurrent());
                            todayWeatherBean.setWeather(weatherformServer.getTodayWeatherTxt());
                            // Today's icon comes from the current condition code, while each later
                            // day uses that day's own code.
                            todayWeatherBean.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getNowWeatherCode()));
                            todayWeatherBean.setTempLow(weatherformServer.getTodayTmpMin());
                            todayWeatherBean.setTempHigh(weatherformServer.getTodayTmpMax());
                            list.add(todayWeatherBean);

                            WeatherBean second = new WeatherBean();
                            second.setCity(city);
                            // Each later day reformats its date the same way as today, so all
                            // seven date strings must have at least 8 characters.
                            second.setDatatime(weatherformServer.getSecondDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getSecondDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getSecondDayDate().substring(6, 8));
                            second.setHumidity("0");
                            // Averages the day's max and min. With integer temperatures, 30 and 21
                            // give 51 / 2 = 25, and the fraction is dropped.
                            second.setTemp((weatherformServer.getSecondDayTmpMax() + weatherformServer.getSecondDayTmpMin()) / 2);
                            second.setWeather(weatherformServer.getSecondDayWeatherTxt());
                            // The icon code is mapped per day, so an unlisted server code shows as
                            // icon 1 for that day only.
                            second.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getSecondDayWeatherCode()));
                            second.setTempLow(weatherformServer.getSecondDayTmpMin());
                            second.setTempHigh(weatherformServer.getSecondDayTmpMax());
                            list.add(second);

                            WeatherBean third = new WeatherBean();
                            third.setCity(city);
                            third.setDatatime(weatherformServer.getThirdDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getThirdDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getThirdDayDate().substring(6, 8));
                            third.setHumidity("0");
                            third.setTemp((weatherformServer.getThirdDayTmpMax() + weatherformServer.getThirdDayTmpMin()) / 2);
                            third.setWeather(weatherformServer.getThirdDayWeatherTxt());
                            third.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getThirdDayWeatherCode()));
                            third.setTempLow(weatherformServer.getThirdDayTmpMin());
                            third.setTempHigh(weatherformServer.getThirdDayTmpMax());
                            list.add(third);

                            WeatherBean fourth = new WeatherBean();
                            fourth.setCity(city);
                            fourth.setDatatime(weatherformServer.getFourthDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getFourthDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getFourthDayDate().substring(6, 8));
                            fourth.setHumidity("0");
                            fourth.setTemp((weatherformServer.getFourthDayTmpMax() + weatherformServer.getFourthDayTmpMin()) / 2);
                            fourth.setWeather(weatherformServer.getFourthDayWeatherTxt());
                            fourth.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getFourthDayWeatherCode()));
                            fourth.setTempLow(weatherformServer.getFourthDayTmpMin());
                            fourth.setTempHigh(weatherformServer.getFourthDayTmpMax());
                            list.add(fourth);

                            WeatherBean fifth = new WeatherBean();
                            fifth.setCity(city);
                            fifth.setDatatime(weatherformServer.getFifthDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getFifthDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getFifthDayDate().substring(6, 8));
                            fifth.setHumidity("0");
                            fifth.setTemp((weatherformServer.getFifthDayTmpMax() + weatherformServer.getFifthDayTmpMin()) / 2);
                            fifth.setWeather(weatherformServer.getFifthDayWeatherTxt());
                            fifth.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getFifthDayWeatherCode()));
                            fifth.setTempLow(weatherformServer.getFifthDayTmpMin());
                            fifth.setTempHigh(weatherformServer.getFifthDayTmpMax());
                            list.add(fifth);

                            WeatherBean sixth = new WeatherBean();
                            sixth.setCity(city);
                            sixth.setDatatime(weatherformServer.getSixDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getSixDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getSixDayDate().substring(6, 8));
                            sixth.setHumidity("0");
                            sixth.setTemp((weatherformServer.getSixthDayTmpMax() + weatherformServer.getSixthDayTmpMin()) / 2);
                            sixth.setWeather(weatherformServer.getSixthDayWeatherTxt());
                            sixth.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getSixthDayWeatherCode()));
                            sixth.setTempLow(weatherformServer.getSixthDayTmpMin());
                            sixth.setTempHigh(weatherformServer.getSixthDayTmpMax());
                            list.add(sixth);

                            WeatherBean seventh = new WeatherBean();
                            seventh.setCity(city);
                            seventh.setDatatime(weatherformServer.getSeventhDayDate().substring(0, 4) + "-"
                                    + weatherformServer.getSeventhDayDate().substring(4, 6) + "-"
                                    + weatherformServer.getSeventhDayDate().substring(6, 8));
                            seventh.setHumidity("0");
                            seventh.setTemp((weatherformServer.getSeventhDayTmpMax() + weatherformServer.getSeventhDayTmpMin()) / 2);
                            seventh.setWeather(weatherformServer.getSeventhDayWeatherTxt());
                            seventh.setAdCode(WeatherCodeMapper.toWeatherIconCode(weatherformServer.getSeventhDayWeatherCode()));
                            seventh.setTempLow(weatherformServer.getSeventhDayTmpMin());
                            seventh.setTempHigh(weatherformServer.getSeventhDayTmpMax());
                            list.add(seventh);

                            // The raw result is saved only on the success path, after all seven
                            // beans have been built without an exception, and before the result is
                            // posted.
                            CSPreferenceSettingUtils.putUTEWeatherInfo(weatherformServer);

                            // The list always holds seven beans, with today first, in day order.
                            // The callback runs on the main thread, where callers update their screens.
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(true, 0, list);
                                }
                            });
                        } else {
                            if (null != callback) {
                                // The status is the server's nonzero status when a result came
                                // back, and 0 when the result was null. So status 0 with success
                                // false means no result at all.
                                int status = (null != weatherformServer) ? weatherformServer.getStatus() : 0;
                                // Posted to the main thread like the success result, so callers
                                // handle both outcomes on the same thread.
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(false, status, null);
                                    }
                                });
                            }
                        }
                        // Written on both branches, giving the elapsed milliseconds since the
                        // start of requestWeather.
                        LogUtils.i(" 耗时" + (System.currentTimeMillis() - startTime) + " 豪秒");
                        // The emitted value only completes the chain. Results travel through the
                        // callback, not through the Observable.
                        return Observable.just(1);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    // Nothing to do here, because apply has already scheduled the callback before
                    // this value arrives.
                    @Override
                    public void accept(Integer integer) throws Exception {
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // Because of observeOn, this error handler runs on the main thread, the same
                    // thread the callbacks scheduled from apply use.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A fetch or a result that fails on the way counts as no response.
                        if (null != callback) {
                            // Uses status 0, the same as a null server result, so callers see an
                            // exception and a missing result identically.
                            callback.onResult(false, 0, null);
                        }
                    }
                });
    }
}
