/*
 * Renders blood pressure uploads as a list of date headers and reading rows, using the data list
 * and context from its ClickableListAdapter base. Each item's isDate flag picks view type 0 for a
 * header or 1 for a reading. onCreateViewHolder and onBindViewHolder both depend on that split,
 * because binding casts the holder according to the item, not the holder's class. Reading rows
 * show the pressure pair, a status from NibpArithmetic.NibpRankNew and the time of day.
 */
package com.draralor.activity.measure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.measure.MeasureUploadListBean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.NibpArithmetic;

import java.util.List;

public class MeasureUploadListAdapter extends ClickableListAdapter<MeasureUploadListBean, RecyclerView.ViewHolder> {

    public MeasureUploadListAdapter(Context context, List<MeasureUploadListBean> data) {
        super(context, data);

    }

    @Override
    public int getItemViewType(int position) {
        // Header items map to 0 and all others to 1; onCreateViewHolder switches on these values.
        return data.get(position).isDate() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MeasureUploadListBean bean = data.get(position);
        // The cast assumes the holder was created for this item's type; if isDate changes for a
        // position without a notify, the cast throws ClassCastException.
        if (bean.isDate()) {
            ((DateHeaderViewHolder) holder).dateText.setText(CSDateFormatUtil.format(bean.getSts(), "yyyy-MM-dd"));
        } else {
            ValueViewHolder valueViewHolder = (ValueViewHolder) holder;
            valueViewHolder.bpText.setText(RangeFormat.formatPressurePair(bean.getSys(), bean.getDia()));
            // The rank comes from both readings. Normal and normal-high share one label and color,
            // while level one and level two each get their own label in the bad-result color.
            int rank = NibpArithmetic.NibpRankNew(bean.getSys(), bean.getDia());
            if (rank == NibpArithmetic.NIBP_NORMAL) {
                valueViewHolder.statusText.setText(R.string.nibp_normal);
                valueViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.measure_upload_list_adapter_color));
            } else if (rank == NibpArithmetic.NIBP_NORMAL_HIGH) {
                valueViewHolder.statusText.setText(R.string.nibp_normal);
                valueViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.measure_upload_list_adapter_color));
            } else if (rank == NibpArithmetic.NIBP_HIGH_LEVEL_ONE) {
                valueViewHolder.statusText.setText(R.string.nibp_normal_one_level);
                valueViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_result_bad));
            } else if (rank == NibpArithmetic.NIBP_HIGH_LEVEL_TWO) {
                valueViewHolder.statusText.setText(R.string.nibp_normal_two_level);
                valueViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_result_bad));
            }
            // Reading rows show the time with seconds; the date appears only on header rows.
            valueViewHolder.timeText.setText(CSDateFormatUtil.format(bean.getSts(), "HH:mm:ss"));

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View dateHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measure_upload_date, parent, false);
            return new DateHeaderViewHolder(dateHeaderView);
        } else {
            View valueView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measure_upload_value, parent, false);
            return new ValueViewHolder(valueView);
        }
    }

    /**
     * Static, so it holds no reference to the adapter and only caches its three text views.
     */
    private static class ValueViewHolder extends RecyclerView.ViewHolder {

        private TextView bpText;
        private TextView statusText;
        private TextView timeText;


        public ValueViewHolder(View view) {
            super(view);
            bpText = (TextView) view.findViewById(R.id.bp_text);
            statusText = (TextView) view.findViewById(R.id.status_text_2);
            timeText = (TextView) view.findViewById(R.id.time_text_2);
        }
    }

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        public DateHeaderViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.date_text_4);
        }
    }



}
