/*
 * Shows measurement records in a RecyclerView, one row per UteBaseBean, using a single row layout
 * for every item. The constructor takes the caller's list and three time values; getItemViewType
 * returns each bean's type, and the binding method uses that type to pick the icon, title, unit
 * and value text from the bean's AllDatabean payload, or placeholder dashes when the payload is
 * null. Binding a blood-pressure row that has data may also start a background history request,
 * and the disposable field decides whether another one is sent. Row taps go to itemClickListener.
 */
package com.draralor.activity.ute.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.bean.measure.UteBaseBean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.SportArithmetic;
import com.draralor.utils.StepArithmetic;
import com.draralor.view.UteSingleNibpChartView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UteRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's own list object, so positions
     * index straight into that list.
     */
    ArrayList<UteBaseBean> items = new ArrayList<>();

    private Context context;

    /**
     * Receives the row position when a row is tapped; while it is null, taps do nothing.
     */
    public ClickableListAdapter.OnItemClickListener itemClickListener;

    public ClickableListAdapter.OnItemChildClickListener itemActionListener;

    /**
     * timestamp gates the history request (it must be non-zero once a request has run) and, with
     * endTime, fills that request's URL parameters alongside "day" and "nibp".
     */
    private long timestamp;
    private long startTime;
    private long endTime;
    /**
     * Subscription of the latest history request; it stays null until the first request is
     * subscribed.
     */
    private Disposable disposable;

    public UteRecordAdapter(Context context, ArrayList<UteBaseBean> items, long timestamp, long startTime, long endTime) {
        super();

        this.context = context;
        this.items = items;
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemClickListener(ClickableListAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemActionListener(ClickableListAdapter.OnItemChildClickListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The bean's type is also the view type, but onCreateViewHolder ignores it, so every type
        // shares one holder class and one layout.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the payload overload with a one-element list; that overload never reads its
        // payloads, so full and partial binds do the same work.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        final UteBaseBean temp = items.get(position);
        // The payload is cast for every type, so a bean whose data is some other class throws
        // ClassCastException here; a null payload passes and selects the placeholder branches.
        AllDatabean cSResultTempHistoryInfo = (AllDatabean) temp.getData();

        // Always true for holders created by onCreateViewHolder below, which is also why the later
        // cast for the click listener holds.
        if (holder instanceof RecordViewHolder) {
            // Types 0, 1, 8, 6 and 4 form one else-if chain, and type 3 is tested in a separate if
            // after it. Any other type sets no text or icon, so the row keeps whatever the
            // recycled holder last showed.
            if (temp.getType() == 0) {
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.vs_history_icon_bloodpressure);
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.nibp_tool_bloody_title));
                // With no data, the time is cleared and a dash pair is shown, but the mmHg unit
                // stays visible.
                if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.nibp_mmhg));
                    ((RecordViewHolder) holder).valueTv.setText("--/--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "yyyy年MM月dd日 aahh:mm"));
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.nibp_mmhg));
                    ((RecordViewHolder) holder).valueTv.setText(RangeFormat.formatPressurePair(cSResultTempHistoryInfo.getSys(),cSResultTempHistoryInfo.getDia()));

                    //随时更新 请求最新的上传数据
                   if( disposable==null||disposable.isDisposed()&&  0 != timestamp){
                        // Reached when no request has been subscribed yet, or when the last one is
                        // disposed and timestamp is non-zero. Because && binds tighter than ||, a
                        // null disposable sends even when timestamp is 0. The GET runs on an io
                        // thread and its result is delivered on the main thread.
                        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                                new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.get_measure_history_data)
                                        .setIsTimeout(true).setUrlParams(new String[]{""+timestamp,"day",""+endTime,"nibp"}))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CSBaseNetResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable dis_) {
                                        // Stored so that later binds can tell whether this request
                                        // has been disposed before sending another.
                                        disposable = dis_;
                                    }

                                    @Override
                                    public void onNext(CSBaseNetResponse response) {
                                        // Only a non-null response with code 0 is treated as
                                        // success.
                                        if (response != null && response.getCode() == 0) {
                                           response.getData();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    }





                }
            } else if (temp.getType() == 1) {
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.vs_history_icon_heartrate);
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.heart_rate));
                // Heart rate keeps its unit label with no data; RangeFormat produces the value
                // text from getHr().
                if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.nibp_bmp));
                    ((RecordViewHolder) holder).valueTv.setText("--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "yyyy年MM月dd日 aahh:mm"));
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.nibp_bmp));
                    ((RecordViewHolder) holder).valueTv.setText(RangeFormat.formatValueOrDash(cSResultTempHistoryInfo.getHr()));
                }
            }

            else if (temp.getType() == 8) {
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.nibp_tool_rate_fluctuation));
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.nibp_icon_flux_result);

                // The fluctuation row has no unit; its value is getYlzs() turned into text by
                // string concatenation.
                if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText("");
                    ((RecordViewHolder) holder).valueTv.setText("--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "yyyy年MM月dd日 aahh:mm"));
                    ((RecordViewHolder) holder).unitTv.setText("");
                    ((RecordViewHolder) holder).valueTv.setText(cSResultTempHistoryInfo.getYlzs() + "");

                }
            }

            else if (temp.getType() == 6) {
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.sleep_title));
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.ic_check_mysleep);
                if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText("");
                    ((RecordViewHolder) holder).valueTv.setText("--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "yyyy年MM月dd日 aahh:mm") );
                    ((RecordViewHolder) holder).unitTv.setText("");

                    // getSleep() is split into an hour part and a minute part. When the hour part
                    // is 0 only minutes are shown, e.g. 0 and 45 give 45 plus the minute label,
                    // while 7 and 30 give 7, the hour label, 30 and the minute label.
                    if(  CSDateFormatUtil.getTimeHourNum(cSResultTempHistoryInfo.getSleep()) != 0 ){
                        ((RecordViewHolder) holder).valueTv.setText(CSDateFormatUtil.getTimeHourNum(cSResultTempHistoryInfo.getSleep()) + context.getString(R.string.hour)+ CSDateFormatUtil.getTimeMinNum(cSResultTempHistoryInfo.getSleep()) + context.getString(R.string.minute));
                    }else{
                        ((RecordViewHolder) holder).valueTv.setText(CSDateFormatUtil.getTimeMinNum(cSResultTempHistoryInfo.getSleep())  + context.getString(R.string.minute));
                    }

                }
            }
            else if (temp.getType() == 4) {
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.sport_title));
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.vs_history_icon_bloodpressure);

                 // The sport row shows only month/day plus the sport type name as its time line,
                 // and its value is kilocalories derived from the step count, with the calorie
                 // string as the unit.
                 if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText("");
                    ((RecordViewHolder) holder).valueTv.setText("--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "MM/dd") + " " + SportArithmetic.getSportTypeStr(context ,cSResultTempHistoryInfo.getSportsType()));
                    ((RecordViewHolder) holder).unitTv.setText(R.string.cs_calorie);
                    ((RecordViewHolder) holder).valueTv.setText(StepArithmetic.getKCalorieString(cSResultTempHistoryInfo.getSteps()));

                }
            }



            if (temp.getType() == 3) {
                ((RecordViewHolder) holder).titleTv.setText(context.getString(R.string.bloodoxygen_title));
                ((RecordViewHolder) holder).iconIv.setImageResource(R.drawable.vs_history_icon_bloodoxygen);
                // As with the pressure and heart-rate rows, the SpO2 unit label stays visible when
                // there is no data.
                if (cSResultTempHistoryInfo == null) {
                    ((RecordViewHolder) holder).timeTv.setText("");
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.spo2_unit));
                    ((RecordViewHolder) holder).valueTv.setText("--");

                } else {
                    ((RecordViewHolder) holder).timeTv.setText(CSDateFormatUtil.format(cSResultTempHistoryInfo.getSts(), "yyyy年MM月dd日 aahh:mm"));
                    ((RecordViewHolder) holder).unitTv.setText(context.getString(R.string.spo2_unit));
                    ((RecordViewHolder) holder).valueTv.setText(RangeFormat.formatValue20To100(cSResultTempHistoryInfo.getSpo2()));
                }
            }
        }

        ((RecordViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the position given to the bind that set this listener; every bind
                    // replaces the listener, so the row reports the position it was last bound at.
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return new RecordViewHolder(inflater.inflate(R.layout.lib_cs_ui_item_measure_history_record, parent, false));
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them instead of
     * searching the view tree again.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        TextView timeTv;
        TextView valueTv;
        TextView unitTv;
        ImageView iconIv;
        UteSingleNibpChartView chartView;

        private RecordViewHolder(View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.tv_record_title);
            timeTv = itemView.findViewById(R.id.tv_time_measure);
            valueTv = itemView.findViewById(R.id.record_value_tv);
            unitTv = itemView.findViewById(R.id.record_value_unit_tv);
            chartView = itemView.findViewById(R.id.process_chart_view);
            iconIv = itemView.findViewById(R.id.item_icon_iv);

        }
    }
}
