/*
 * Shows blood pressure, heart rate and ECG charts for one user over a day, week, month or year. A
 * checked period button or a previous/next arrow calls changeRange, which gets a range for a
 * chosen moment from SingleNibpChartLoader.getPeriodRange and stores it in startTime and endTime.
 * refreshChart then puts the three tip views into progress, updates the date label and decides
 * whether next may be used. It then starts the loader for that period and hides the arrows until
 * the loader's callback shows them again. The callback passes each result to showBloodPressure,
 * showHeartRate or showEcg, which show either the chart or a no-data or failure message. A
 * ReportLoadSingleMeasure string event recomputes the range around the current time.
 */
package com.draralor.activity.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.measure.SingleNibpChartDataBean;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.view.ReportTipView;
import com.draralor.view.SingleNibpChartView;
import com.draralor.view.SingleSpo2RingPieView;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 血压图表主界面
 */
public class SingleNibpChartFragment extends LoadingFragment {


    @BindView(R.id.nibp_view)
    SingleNibpChartView mNibpView;
    @BindView(R.id.hr_view)
    SingleNibpChartView mHrView;
    @BindView(R.id.ecg_view)
    SingleSpo2RingPieView mEcgView;
    @BindView(R.id.nibp_tip_tv)
    ReportTipView mNibpTipTv;
    @BindView(R.id.hr_tip_tv)
    ReportTipView mHrTipTv;
    @BindView(R.id.ecg_tip_tv)
    ReportTipView mEcgTipTv;
    @BindView(R.id.cur_time_tv)
    TextView mCurTimeTv;
    @BindView(R.id.next_iv)
    ImageView mNextIv;
    @BindView(R.id.previous_iv)
    ImageView mPreviousIv;
    @BindView(R.id.month_rb)
    RadioButton mMonthRb;
    @BindView(R.id.period_rg)
    RadioGroup mPeriodRg;
    /**
     * Created in initData with userId and released in onDestroy; refreshChart starts no load while
     * it is null.
     */
    private SingleNibpChartLoader dataPresenter;
    // 0: day, 1: week, 2: month, 3: year
    private int periodType;
    /**
     * Bounds of the shown period in milliseconds, set only by changeRange from getPeriodRange, and
     * also passed to the chart views with the data.
     */
    private long startTime, endTime;
    @BindString(R.string.nodata)
    String nodata;
    @BindString(R.string.loadingfail)
    String loadingfail;
    /**
     * 0 means unset, in which case initData takes the logged-in user's pid.
     */
    long userId;


    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_single_chart;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mNibpTipTv.setCustomView(mNibpView);
        mHrTipTv.setCustomView(mHrView);
        mEcgTipTv.setCustomView(mEcgView);
    }

    @Override
    public void initData() {
        super.initData();

        VitaPhoneApplication application = (VitaPhoneApplication) getActivity().getApplication();
        if (0 == userId) {
            userId = application.getUserInfo().getPid();
        }
        // The callback re-enables the controls that refreshChart disabled. A null list is another
        // request's slot and is skipped; a failed request comes to onChartDataFailed, whose null
        // list shows the failure message in its tip view.
        dataPresenter = new SingleNibpChartLoader("" + userId, new SingleNibpChartLoader.ChartDataCallback() {
            @Override
            public void onChartDataLoaded(List<SingleNibpChartDataBean> nibpDataList,
                                          List<SingleNibpChartDataBean> hrDataList,
                                          List<SingleNibpChartDataBean> ecgDataList) {
                enableControls();
                if (nibpDataList != null) {
                    showBloodPressure(nibpDataList, periodType);
                }
                if (hrDataList != null) {
                    showHeartRate(hrDataList, periodType);
                }
                if (ecgDataList != null) {
                    showEcg(ecgDataList);
                }
            }

            @Override
            public void onChartDataFailed(String type) {
                enableControls();
                if ("nibp".equals(type)) {
                    showBloodPressure(null, periodType);
                } else if ("hr".equals(type)) {
                    showHeartRate(null, periodType);
                } else {
                    showEcg(null);
                }
            }
        });
        // Posted so the check runs after setup. Checking month fires onCheckedChanged, which
        // selects period 2 and starts the first load. setChecked notifies only on a change, so
        // this starts a load only while month is unchecked.
        mMonthRb.post(new Runnable() {
            @Override
            public void run() {
                mMonthRb.setChecked(true);
            }
        });

    }

    @OnCheckedChanged({R.id.day_rb, R.id.week_rb, R.id.month_rb, R.id.year_rb})
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Switching buttons in the group also calls this for the button being unchecked; ignoring
        // that call keeps one switch to one load.
        if (!checked) return;
        switch (button.getId()) {
            case R.id.day_rb:
                periodType = 0;
                // Every period change reloads around the current time, not around the period
                // already shown.
                changeRange(1);
                break;
            case R.id.week_rb:
                periodType = 1;
                changeRange(1);
                break;
            case R.id.month_rb:
                periodType = 2;
                changeRange(1);
                break;
            case R.id.year_rb:
                periodType = 3;
                changeRange(1);
                break;
        }

    }

    private void changeRange(int type) {
        long time;
        // Type 1 uses now, type 2 one second before the current start, and type 3 one second after
        // the current end. If startTime is 1 March 00:00:00, type 2 passes 28 or 29 February
        // 23:59:59.
        if (type == 1) {
            time = System.currentTimeMillis();
        } else if (type == 2) {
            time = startTime - 1000;
        } else {
            time = endTime + 1000;
        }
        long[] range = SingleNibpChartLoader.getPeriodRange(time, periodType);
        startTime = range[0];
        endTime = range[1];
        refreshChart();
    }


    public void showHeartRate(List<SingleNibpChartDataBean> data, int type) {
        // Returns once the views are unbound (fields null), so a result arriving after the view is
        // gone is ignored.
        if (null == mHrView) return;
        // A null list means the request failed and an empty list means no records; each fills its
        // format string with the heart-rate label.
        if (data == null) {
            mHrTipTv.showMessage(String.format(loadingfail, getString(R.string.loadingfail_hr)));
            return;
        }
        if (data.size() == 0) {
            mHrTipTv.showMessage(String.format(nodata, getString(R.string.loadingfail_hr)));
            return;
        }
        mHrTipTv.hide();
        // If the chart view throws on the data, the tip view is shown again with the failure
        // message over the chart.
        try {
            mHrView.setHeartRateData(data, type, startTime, endTime);
        } catch (Exception e) {
            mHrTipTv.show();
            mHrTipTv.showMessage(String.format(loadingfail, getString(R.string.loadingfail_hr)));
        }

    }


    public void showEcg(List<SingleNibpChartDataBean> data) {
        if (null == mEcgView) return;
        if (data == null) {
            mEcgTipTv.showMessage(String.format(loadingfail, "心电"));
            return;
        }
        // Only the first element is read. A getAll total of zero counts as no data; otherwise its
        // normal and abnormal counts drive the ring.
        SingleNibpChartDataBean ecgData = data.get(0);
        if (ecgData.getAll() == 0) {
            mEcgTipTv.showMessage(String.format(nodata, "心电"));
            return;
        }
        mEcgTipTv.hide();
        mEcgView.setData(ecgData.getNormal(), ecgData.getAbnormal());
    }


    public void showBloodPressure(List<SingleNibpChartDataBean> data, int type) {
        if (null == mNibpView) return;
        if (data == null) {
            mNibpTipTv.showMessage(String.format(loadingfail, "血压"));
            return;
        }
        if (data.size() == 0) {
            mNibpTipTv.showMessage(String.format(nodata, "血压"));
            return;
        }
        mNibpTipTv.hide();
        try {
            mNibpView.setBloodPressureData(data, type, startTime, endTime);
        } catch (Exception e) {
            mNibpTipTv.show();
            mNibpTipTv.showMessage(String.format(loadingfail, "血压"));
        }
    }

    private void disableControls() {
        mPeriodRg.setEnabled(false);
        mPreviousIv.setVisibility(View.INVISIBLE);
        mNextIv.setVisibility(View.INVISIBLE);
    }

    private void enableControls() {
        mPeriodRg.setEnabled(true);
        mPreviousIv.setVisibility(View.VISIBLE);
        mNextIv.setVisibility(View.VISIBLE);
    }

    public void refreshChart() {
        // All three tip views switch to progress before loading, so old charts stay covered until
        // each result arrives.
        mNibpTipTv.show();
        mHrTipTv.show();
        mEcgTipTv.show();
        mNibpTipTv.showProgress();
        mHrTipTv.showProgress();
        mEcgTipTv.showProgress();
        // The day view labels a single date taken from endTime; other periods show start - end.
        if (periodType == 0) {
            mCurTimeTv.setText(CSDateFormatUtil.format(endTime, "yyyy/MM/dd"));
        } else {
            mCurTimeTv.setText(CSDateFormatUtil.format(startTime, "yyyy/MM/dd").concat(" - ")
                    .concat(CSDateFormatUtil.format(endTime, "yyyy/MM/dd")));
        }
        if (dataPresenter != null) {
            switch (periodType) {
                case 0:
                    // Next is enabled only once a full period after startTime has passed. For a
                    // day starting at today's midnight, start plus 86,400,000 ms is tomorrow's
                    // midnight, so next stays disabled today.
                    mNextIv.setEnabled(startTime + (24 * 60 * 60 * 1000L) <= System.currentTimeMillis());
                    dataPresenter.loadDay(startTime, endTime);
                    break;
                case 1:
                    mNextIv.setEnabled((startTime + (24 * 60 * 60 * 1000L * 7L) <= System.currentTimeMillis()));
                    dataPresenter.loadWeek(startTime, endTime);
                    break;
                case 2:
                    Calendar c0 = Calendar.getInstance();
                    c0.setTimeInMillis(startTime);
                    // Month length comes from startTime's calendar, e.g. 30 for April or 28 or 29
                    // for February.
                    long mDaysInThisMonth = c0.getActualMaximum(Calendar.DAY_OF_MONTH);
                    mNextIv.setEnabled((startTime + ((24 * 60 * 60 * 1000L) * mDaysInThisMonth) <= System.currentTimeMillis()));
                    dataPresenter.loadMonth(startTime, endTime);
                    break;
                case 3:
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(startTime);
                    long mDaysInThisYear = c1.getActualMaximum(Calendar.DAY_OF_YEAR);
                    // The L suffix keeps the product a long: 86,400,000 × 366 = 31,622,400,000,
                    // which is beyond the int range.
                    mNextIv.setEnabled((startTime + ((24 * 60 * 60 * 1000L) * mDaysInThisYear) <= System.currentTimeMillis()));
                    dataPresenter.loadYear(startTime, endTime);
                    break;
            }
        }
        // Runs after the load is started; the callback's enableControls undoes it.
        disableControls();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the loader after release means later refreshChart calls start no load.
        if (dataPresenter != null) {
            dataPresenter.release();
            dataPresenter = null;
        }
    }

    @OnClick({R.id.next_iv, R.id.previous_iv, R.id.iv_enter_list})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_iv:
                changeRange(3);
                break;
            case R.id.previous_iv:
                changeRange(2);
                break;
            case R.id.iv_enter_list:
                // Posts a plain string event; this fragment does not switch views itself.
                EventBus.getDefault().post("goto_single_list_report");
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(String message) {
        // Other string events are ignored.
        if (TextUtils.equals("ReportLoadSingleMeasure", message)) {
            changeRange(1);
        }
    }
}
