/*
 * Fetches blood pressure, heart rate and blood oxygen chart data for one patient and hands each
 * series to a ChartDataCallback. Each load method starts a fetch that takes a new generation
 * number and sends three independent GET requests. The requests run on the io scheduler and their
 * answers are observed on the main thread. Each observer parses its answer and calls the callback
 * only while its generation is still the latest. The nibp and hr results pass through the nibpData
 * and hrData fields, which every fetch resets; the spo2 result is built in a local list.
 * getPeriodRange is a separate static helper that turns a time into the bounds of its day, week,
 * month or year.
 */
package com.draralor.activity.report;

import com.draralor.R;
import com.draralor.bean.measure.SingleNibpChartDataBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 血压图表数据加载器
 * 从网络获取血压、心率和血氧数据并返回给callback处理
 */
public class SingleNibpChartLoader {

    /**
     * Each call fills one slot and passes null for the other two. A load triggers three
     * independent calls, in no fixed order: one per request, to onChartDataLoaded or, when that
     * request fails, to onChartDataFailed.
     */
    public interface ChartDataCallback {
        void onChartDataLoaded(List<SingleNibpChartDataBean> nibpList,
                               List<SingleNibpChartDataBean> hrList,
                               List<SingleNibpChartDataBean> spo2List);

        /**
         * type is "nibp", "hr" or "spo2": that request got no answer, a code other than 0, no data
         * or data that could not be parsed.
         */
        void onChartDataFailed(String type);
    }

    /**
     * Sent as the first URL parameter of all three requests.
     */
    private String patientId;
    /**
     * Set to null by release; every call on it is preceded by a null check, so answers arriving
     * afterwards reach nothing.
     */
    private ChartDataCallback callback;

    /**
     * The parsed series of the current fetch, written only by the matching observer and only for
     * the latest generation; null until that request succeeds.
     */
    private List<SingleNibpChartDataBean> nibpData;
    private List<SingleNibpChartDataBean> hrData;

    /**
     * Counts fetches so that responses of an earlier fetch can be told apart and dropped.
     */
    private int loadGeneration;

    /**
     * Only stores its arguments; nothing is requested until one of the load methods is called.
     */
    public SingleNibpChartLoader(String patientId, ChartDataCallback callback) {
        this.patientId = patientId;
        this.callback = callback;
    }

    /**
     * Each load method turns its bounds into decimal strings and passes a period name; the nibp
     * and hr requests send only toTime, while the spo2 request sends both bounds.
     */
    public void loadDay(long fromTime, long toTime) {
        fetchChartData("day", fromTime + "", toTime + "");
    }

    public void loadWeek(long fromTime, long toTime) {
        fetchChartData("week", fromTime + "", toTime + "");
    }

    public void loadMonth(long fromTime, long toTime) {
        fetchChartData("month", fromTime + "", toTime + "");
    }

    public void loadYear(long fromTime, long toTime) {
        fetchChartData("year", fromTime + "", toTime + "");
    }

    /**
     * Returns at once without waiting; the three answers arrive on the main thread in any order,
     * so one fetch can produce a mix of loaded and failed calls.
     */
    private void fetchChartData(String dateType, String dateFrom, String dateTo) {
        // Reset so that a parse which throws leaves null behind and is reported as a failure,
        // instead of the previous fetch's series being kept.
        nibpData = null;
        hrData = null;
        // Captured by all three observers. Example: fetch A gets 1 and fetch B gets 2; a late
        // answer of A compares 1 with 2, fails the check and is dropped.
        final int generation = ++loadGeneration;

        // URL parameters are patient id, period name, end time and series name; observing on the
        // main thread lets callbacks touch views directly.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.get_nirs_chart_url).setIsTimeout(true)
                        .setUrlParams(new String[]{patientId, dateType, dateTo, "nibp"}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    // The Disposable is not kept, so a request always runs to its end; stale
                    // answers are filtered by generation instead.
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        // Only a response of the latest fetch with code 0 and non-null data
                        // reaches onChartDataLoaded.
                        // Errors and other codes of the latest fetch go to onChartDataFailed.
                        if (baseNetResponse != null && baseNetResponse.getCode() == 0
                                && baseNetResponse.getData() != null && generation == loadGeneration) {
                            try {
                                // The data is re-serialised to JSON and parsed as an array. If
                                // parsing throws, the load counts as failed.
                                nibpData = CSJSONParseUtil.fromJsonArray(
                                        CSJSONParseUtil.toJson(baseNetResponse.getData()),
                                        SingleNibpChartDataBean.class);
                            } catch (Exception e) {
                                // The exception is only printed; nibpData stays null, and the
                                // check below reports the failure.
                                e.printStackTrace();
                            }
                            if (nibpData == null) {
                                onFailed(generation, "nibp");
                            } else if (callback != null) {
                                callback.onChartDataLoaded(nibpData, null, null);
                            }
                        } else {
                            // Also reached by an answer of an earlier fetch; onFailed then drops
                            // it, so stale answers stay silent.
                            onFailed(generation, "nibp");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request of the latest fetch is reported as "nibp"; one of an
                        // earlier fetch is dropped by onFailed.
                        onFailed(generation, "nibp");
                    }

                    @Override
                    public void onComplete() {}
                });

        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.get_nirs_chart_url).setIsTimeout(true)
                        .setUrlParams(new String[]{patientId, dateType, dateTo, "hr"}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        // Same rules as the nibp observer: only a code 0 answer with data from the
                        // current fetch is parsed.
                        if (baseNetResponse != null && baseNetResponse.getCode() == 0
                                && baseNetResponse.getData() != null && generation == loadGeneration) {
                            try {
                                // A throw leaves hrData at the null set when the fetch started,
                                // which the check below reports as "hr".
                                hrData = CSJSONParseUtil.fromJsonArray(
                                        CSJSONParseUtil.toJson(baseNetResponse.getData()),
                                        SingleNibpChartDataBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hrData == null) {
                                onFailed(generation, "hr");
                            } else if (callback != null) {
                                callback.onChartDataLoaded(null, hrData, null);
                            }
                        } else {
                            onFailed(generation, "hr");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFailed(generation, "hr");
                    }

                    @Override
                    public void onComplete() {}
                });

        // This request uses a different URL template and sends the series name before both time
        // bounds.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.get_integrated_results_spo2).setIsTimeout(true)
                        .setUrlParams(new String[]{patientId, "spo2", dateFrom, dateTo}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        if (baseNetResponse != null && baseNetResponse.getCode() == 0
                                && baseNetResponse.getData() != null && generation == loadGeneration) {
                            // The spo2 result is a single object wrapped in a one-item list. If
                            // parsing throws, the load counts as failed.
                            List<SingleNibpChartDataBean> spo2List = new ArrayList<>();
                            try {
                                spo2List.add(CSJSONParseUtil.fromJson(
                                        CSJSONParseUtil.toJson(baseNetResponse.getData()),
                                        SingleNibpChartDataBean.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Setting the list to null marks the failure for the check below;
                                // without it the empty list would be passed on as loaded.
                                spo2List = null;
                            }
                            if (spo2List == null) {
                                onFailed(generation, "spo2");
                            } else if (callback != null) {
                                callback.onChartDataLoaded(null, null, spo2List);
                            }
                        } else {
                            onFailed(generation, "spo2");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFailed(generation, "spo2");
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Reports a failed request of the latest fetch. Failures of an earlier fetch are dropped.
     */
    private void onFailed(int generation, String type) {
        // After release the callback is null, so failures are silent as well.
        if (generation == loadGeneration && callback != null) {
            callback.onChartDataFailed(type);
        }
    }

    /**
     * Returns {start, end} in milliseconds for the day (type 0), week (1), month (2) or year (3)
     * containing now, where end is the last second of that period; any other type gives {0, 0}.
     * Calendar.getInstance uses the default time zone and locale.
     */
    public static long[] getPeriodRange(long now, int type) {
        long start = 0, end = 0;
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(now);
        // Moves to midnight of the day containing now, which every period starts from.
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);

        if (type == 0) {
            start = ca.getTimeInMillis();
            // One day forward and one second back gives 23:59:59 of the same day.
            ca.add(Calendar.DAY_OF_WEEK, 1);
            ca.add(Calendar.SECOND, -1);
            end = ca.getTimeInMillis();
        } else if (type == 1) {
            // DAY_OF_WEEK is 1 for Sunday, so weeks start on Sunday: on a Wednesday (4) this moves
            // back 3 days, and the end lands on Saturday at 23:59:59.
            ca.add(Calendar.DAY_OF_MONTH, 1 - ca.get(Calendar.DAY_OF_WEEK));
            start = ca.getTimeInMillis();
            ca.add(Calendar.DAY_OF_MONTH, 7);
            ca.add(Calendar.SECOND, -1);
            end = ca.getTimeInMillis();
        } else if (type == 2) {
            ca.set(Calendar.DAY_OF_MONTH, 1);
            start = ca.getTimeInMillis();
            // Day 1 plus the month's length reaches the 1st of the next month: a 30-day month adds
            // 30 days, and one second back gives the 30th at 23:59:59.
            ca.add(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
            ca.add(Calendar.SECOND, -1);
            end = ca.getTimeInMillis();
        } else if (type == 3) {
            ca.set(Calendar.MONTH, 0);
            ca.set(Calendar.DAY_OF_MONTH, 1);
            start = ca.getTimeInMillis();
            // The day is still 1, so this is December 1st; adding its 31 days reaches January 1st
            // of the next year, and one second back gives December 31st at 23:59:59.
            ca.set(Calendar.MONTH, 11);
            ca.add(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
            ca.add(Calendar.SECOND, -1);
            end = ca.getTimeInMillis();
        }

        return new long[]{start, end};
    }

    /**
     * Requests already sent still finish, but with the callback gone their results go nowhere;
     * loadGeneration is kept, so a later load still works.
     */
    public void release() {
        nibpData = null;
        hrData = null;
        callback = null;
    }
}
