/*
 * Loads the latest reading of each measurement kind for a person id and passes it to one
 * DataCallback, tagged with an int type code. The measurement kinds go through requestData.
 * Offline, it answers from the local database; online, it fetches the server's record, compares it
 * with the newest local row and keeps the newer one. Sleep and sport always go to the server,
 * under codes 1005 and 1004, with no local path. Network results reach the callback on the Android
 * main thread, and offline results arrive synchronously on the caller's thread.
 */
package com.draralor.sync;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import app.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 各模块数据请求工具
 */
public class DataFetcher {

    /**
     * Receives every result of this instance. It may be null, in which case each method still does
     * its work but delivers nothing.
     */
    private DataCallback callback;

    public DataFetcher(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * Fetches one measurement kind: type is the code reported to the callback and used by
     * loadLocalData, pid is the person id, and url is the kind name sent as the second URL
     * parameter. Offline, the local bean is delivered at once and may be null. Online, null is
     * delivered only from onError. A response with a non-zero code or no data delivers nothing at
     * all.
     */
    private void requestData(final int type, final String pid, final String url) {
        if (!NetworkUtils.isNetworkConnected()) {
            AllDatabean databean = loadLocalData(type, pid, url);
            if (callback != null) {
                callback.onDataLoaded(type, databean);
            }
        } else {
            CSRequest.RequestBuilder builder = new CSRequest.RequestBuilder();
            // GET against the get_last_data endpoint resource, filled in with pid and the kind
            // name, with the client's timeout enabled.
            builder.setRequestType(CSRequest.REQ_GET)
                    .setUrlId(R.string.get_last_data)
                    .setIsTimeout(true)
                    .setUrlParams(new String[]{pid, url});

            // The request runs on the RxJava io scheduler and the observer runs on the main
            // thread, so onDataLoaded may touch UI.
            DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(builder)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSBaseNetResponse>() {
                        @Override
                        public void onNext(CSBaseNetResponse response) {
                            if (response != null && response.getCode() == 0) {
                                if (response.getData() != null) {
                                    // The data object is written back to JSON and parsed as
                                    // AllDatabean; if parsing yields null, the fallback below
                                    // applies.
                                    AllDatabean serverData = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(response.getData()), AllDatabean.class);
                                    AllDatabean localData = loadLocalData(type, pid, url);
                                    // Local data wins only when strictly newer. Local mtime 1700
                                    // against server sts 1600 delivers the local bean, while equal
                                    // times keep the server's.
                                    if (serverData != null && localData != null && localData.getMtime() > serverData.getSts()) {
                                        serverData = localData;
                                    }
                                    // If the server data could not be parsed, the local bean is
                                    // delivered instead, which is itself null when nothing is
                                    // stored.
                                    if (serverData == null) {
                                        serverData = localData;
                                    }
                                    if (callback != null) {
                                        callback.onDataLoaded(type, serverData);
                                    }
                                    if (response.getData() != null) {
                                        CSLOG.i("JSOn", response.getData().toString());
                                    }
                                    if (serverData != null) {
                                        CSLOG.i("databean:", serverData.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors do not fall back to local data; the callback gets null for
                            // this type.
                            if (callback != null) {
                                callback.onDataLoaded(type, null);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        }
    }

    /**
     * Builds an AllDatabean from the newest stored row for the kind, or returns null when no such
     * row exists. For every kind except 4, pid must parse as a long, otherwise Long.parseLong
     * throws NumberFormatException. Kind 4 looks rows up by the logged-in user's login name
     * instead. A type code with no branch here, such as 6, returns an empty bean with mtime 0
     * rather than null.
     */
    private AllDatabean loadLocalData(int type, String pid, String url) {
        AllDatabean databean = new AllDatabean();
        if (type == 4) {
            BatteryAndStepUploadTable localData = BatteryAndStepUploadTable.findLastTimeStep(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            if (localData != null) {
                databean.setMtime(localData.getmTime());
                databean.setSteps(localData.getSteps());
            } else {
                databean = null;
            }
        } else if (type == 2) {
            // Heart rate can come from two tables, so the latest row of each is read and the newer
            // one is used.
            MeasureUploadTable localHrData = MeasureUploadTable.findLastTimeHr(Long.parseLong(pid));
            DynamicHrUploadTable localDyData = DynamicHrUploadTable.findLastTimeHr(Long.parseLong(pid));
            if (localHrData != null && localDyData != null) {
                // The comparison is strict, so when both rows have sts 500 the dynamic row wins.
                if (localHrData.getSts() > localDyData.getSts()) {
                    databean.setMtime(localHrData.getSts());
                    databean.setHr(localHrData.getHr());
                } else {
                    databean.setMtime(localDyData.getSts());
                    databean.setHr(localDyData.getHr());
                }

            } else {
                // At most one of the two rows is non-null in this branch, so these ifs fill the
                // bean at most once.
                if (localHrData != null) {
                    databean.setMtime(localHrData.getSts());
                    databean.setHr(localHrData.getHr());
                }

                if (localDyData != null) {
                    databean.setMtime(localDyData.getSts());
                    databean.setHr(localDyData.getHr());
                }

                if (localDyData == null && localHrData == null) {
                    databean = null;
                }
            }

        } else if (type == 1) {
            MeasureUploadTable localData = MeasureUploadTable.findLastTimeNibp(Long.parseLong(pid));
            if (localData != null) {
                databean.setMtime(localData.getSts());
                databean.setSys(localData.getSys());
                databean.setDia(localData.getDia());
            } else {
                databean = null;
            }
        } else if (type == 3) {
            MeasureUploadTable localData = MeasureUploadTable.findLastTimeSpo2(Long.parseLong(pid));
            if (localData != null) {
                databean.setMtime(localData.getSts());
                databean.setSpo2(localData.getSpo2());
            } else {
                databean = null;
            }
        } else if (type == 5) {
            MeasureUploadTable localData = MeasureUploadTable.findLastTimeHrv(Long.parseLong(pid));
            if (localData != null) {
                databean.setMtime(localData.getSts());
                databean.setTired(localData.getTired());
                databean.setJsyl(localData.getJsyl());
                databean.setKynl(localData.getKynl());
                databean.setYlzs(localData.getYlzs());
            } else {
                databean = null;
            }
        } else if (type == 7) {
            // The temperature is taken from the bodyheat field of the row this finder returns.
            MeasureUploadTable localData = MeasureUploadTable.findLastTimeHrv(Long.parseLong(pid));
            if (localData != null) {
                databean.setMtime(localData.getSts());
                databean.setTemperature(localData.getBodyheat());
            } else {
                databean = null;
            }
        } else if (type == 1002) {
            DrinkReport localData = DrinkReport.findLastTimeDrinkReport(Long.parseLong(pid));
            if (localData != null) {
                databean.setMtime(localData.getTime());
                databean.setDrinking_index(localData.getResult());
            } else {
                databean = null;
            }
        }
        if (databean != null) {
            // sts is copied from mtime so the delivered local bean carries the same time in both
            // fields; a zero mtime leaves sts untouched.
            if(0 != databean.getMtime()){
                databean.setSts(databean.getMtime());
            }
        }
        return databean;
    }

    private void placeholder(final String pid) {
    }

    /**
     * Requests the latest sleep summary with pid as the only URL parameter and reports it as type
     * 1005. It makes no connectivity check and does no local lookup. As in requestData, a non-zero
     * code or missing data delivers nothing, and a transport error delivers null.
     */
    private void fetchSleep(final String pid) {
        CSRequest.RequestBuilder builder1 = new CSRequest.RequestBuilder();
        builder1.setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.get_last_data_sleep)
                .setIsTimeout(true)
                .setUrlParams(new String[]{pid});

        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(builder1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (response != null && response.getCode() == 0) {
                            if (response.getData() != null) {
                                // A parse failure passes null to the callback, and the log line
                                // below is then skipped.
                                AllDatabean databean = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(response.getData()), AllDatabean.class);
                                if (callback != null) {
                                    callback.onDataLoaded(1005, databean);
                                }
                                if (response.getData() != null) {
                                    CSLOG.i("SLEEP JSOn", response.getData().toString());
                                }
                                if (databean != null) {
                                    CSLOG.i(" SLEEP databean:", databean.toString());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onDataLoaded(1005, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Same flow as fetchSleep against the sport endpoint, reported as type 1004.
     */
    private void fetchSport(final String pid) {
        CSRequest.RequestBuilder builder1 = new CSRequest.RequestBuilder();
        builder1.setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.get_last_data_sport)
                .setIsTimeout(true)
                .setUrlParams(new String[]{pid});

        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(builder1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        if (response != null && response.getCode() == 0) {
                            if (response.getData() != null) {
                                AllDatabean databean = CSJSONParseUtil.fromJson(CSJSONParseUtil.toJson(response.getData()), AllDatabean.class);
                                if (callback != null) {
                                    callback.onDataLoaded(1004, databean);
                                }
                                if (response.getData() != null) {
                                    CSLOG.i("SPORT JSOn", response.getData().toString());
                                }
                                if (databean != null) {
                                    CSLOG.i("SPORT databean:", databean.toString());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onDataLoaded(1004, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    public void fetchDrink(String pid) {
        requestData(1002, pid, "drink");
    }

    /**
     * Starts every kind for one person. Online calls return immediately, so their results come
     * back in whatever order the server answers. Offline kinds are delivered before this method
     * returns, while sleep and sport still go to the network.
     */
    public void fetchAll(String pid) {
        fetchNibp(pid);
        fetchHr(pid);
        fetchSpo2(pid);
        fetchSport(pid);
        fetchSleep(pid);
        fetchHrvNumV2(pid);
        fetchHrvNum(pid);
        fetchSteps(pid);
        placeholder(pid);
        fetchBodyTemp(pid);
        fetchDrink(pid);
    }

    public void fetchHr(String pid) {
        requestData(2, pid, "hr");
    }

    public void fetchHrvNum(String pid) {
        requestData(5, pid, "hrv_num");
    }

    public void fetchNibp(String pid) {
        requestData(1, pid, "nibp");
    }

    public void fetchSpo2(String pid) {
        requestData(3, pid, "spo2");
    }

    public void fetchSteps(String pid) {
        requestData(4, pid, "steps");
    }

    /**
     * Asks for the same hrv_num data as fetchHrvNum but reports it under code 6, which has no
     * local branch in loadLocalData.
     */
    public void fetchHrvNumV2(String pid) {
        requestData(6, pid, "hrv_num");
    }

    public void fetchBodyTemp(String pid) {
        requestData(7, pid, "bodytemp");
    }

    /**
     * data is an AllDatabean or null. type is 1 to 7 or 1002 from requestData, 1004 for sport and
     * 1005 for sleep.
     */
    public interface DataCallback {
        void onDataLoaded(int type, Object data);
    }


}
