/*
 * Shows cardiovascular reports mixed with date header rows in a RecyclerView. Each item's
 * getUiType selects the row. A value of 0 gives a report row with time, report kind, icon and a
 * low or high risk label; any other value gives a date header formatted from the item's timestamp.
 * Report rows pass clicks to a ReportClickListener with the row's current adapter position.
 */
package com.draralor.activity.measure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.utils.CSDateFormatUtil;

import java.util.List;

public class MeasureReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    /**
     * 待显示的数据集
     */
    private List<CardiovascularReportDataBean> items;

    /**
     * Read when a row is clicked rather than when it is bound, so it may be set or replaced at any
     * time.
     */
    private ReportClickListener clickListener;


    public MeasureReportAdapter(List<CardiovascularReportDataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setClickListener(ReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception while reading the type, such as a null item, falls back to 0, so that row
        // is drawn as a report row.
        try {
            return items.get(position).getUiType();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReportViewHolder) {
            ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
            // Report rows show only hours and minutes of the timestamp; date rows show the day.
            reportViewHolder.timeText.setText(CSDateFormatUtil.format(items.get(position).getSts(), "HH:mm"));
            // Only ctype 3 counts as a detailed report; every other value, including unknown ones,
            // shows as simple.
            if (items.get(position).getCtype() == 3) {
                reportViewHolder.reportTypeText.setText("详细报告");
                reportViewHolder.reportIcon.setImageResource(R.drawable.ic_report_detailed);

            } else {
                reportViewHolder.reportTypeText.setText("简单报告");
                reportViewHolder.reportIcon.setImageResource(R.drawable.ic_report_simple);
            }
            // The risk label depends only on drinking_index: below 60 is low, and 60 or more is
            // high, so exactly 60 is high.
            if (items.get(position).getDrinking_index() < 60) {
                reportViewHolder.statusText.setText(R.string.public_risk_low);
                reportViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_risk_low));

            } else {
                reportViewHolder.statusText.setText(R.string.public_risk_high);
                reportViewHolder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_level_high));
            }

        } else if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).dateText.setText(CSDateFormatUtil.format(items.get(position).getSts(), "yyyy-MM-dd"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets the report layout and any other value gets the date layout, matching
        // the instanceof split in onBindViewHolder.
        if (viewType == 0) {
            return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measure_report, parent, false));
        } else {
            return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measure_report_date, parent, false));
        }

    }

    /**
     * An inner class rather than a static one, so its click handler can read the adapter's
     * clickListener.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView reportTypeText;
        TextView statusText;
        ImageView reportIcon;

        ReportViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.time_text);
            reportTypeText = (TextView) view.findViewById(R.id.report_type_text);
            statusText = (TextView) view.findViewById(R.id.status_text);
            reportIcon = (ImageView) view.findViewById(R.id.report_icon);
            // The listener is attached once per holder and calls getAdapterPosition at click time,
            // so it reports the right row after the holder is rebound to another position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;


        DateViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.date_text_3);
        }
    }

    public interface ReportClickListener {
        void onItemClick(int position);
    }
}
