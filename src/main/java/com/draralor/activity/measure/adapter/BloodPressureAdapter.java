/*
 * Shows a list of blood pressure readings in a RecyclerView. Each BaseBean's type picks the row
 * layout, and its MeasureUploadTable payload supplies the values. Type 0 rows show the pressure
 * pair, a date with time, and a rank label, color and icon from NibpArithmetic. Type 1 rows use
 * the header layout and show only the pair and the date. The two-argument bind hands off to the
 * payload bind, which does all the work inside one try block, so a failed cast or a missing view
 * is printed instead of thrown. Click listeners are stored by the setters and read only when a row
 * is tapped.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.NibpArithmetic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BloodPressureAdapter extends RecyclerView.Adapter {

    /**
     * Used only to resolve the status colors in updateStatus.
     */
    private Context context;

    /**
     * The constructor replaces this with the caller's list reference, so later changes the caller
     * makes to that list are seen by getItemCount and the bind methods.
     */
    ArrayList<BaseBean> items = new ArrayList<>();
    public ClickableListAdapter.OnItemClickListener itemClickListener;
    public ClickableListAdapter.OnItemChildClickListener headerListener;

    public BloodPressureAdapter(Context context, ArrayList<BaseBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Runs the pair through NibpArithmetic.NibpMoovRank and matches the result against four named
     * ranks. Any other rank value falls through to the crisis branch. Nothing is written when
     * either value is zero or negative, or the holder is null, so a reused row keeps its earlier
     * status.
     */
    private void updateStatus(int sys, int dia, BloodPressureHolder holder) {
        if (sys > 0 && dia > 0 && holder != null) {
            int rank = NibpArithmetic.NibpMoovRank(sys, dia);
            if (rank == NibpArithmetic.NIBP_NORMAL) {
                holder.statusText.setText("Normal");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bp_normal));
                holder.statusIcon.setImageResource(R.drawable.icon_home_bp_smile00);
            } else if (rank == NibpArithmetic.NIBP_NORMAL_HIGH) {
                holder.statusText.setText("Elevated");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bp_elevated));
                holder.statusIcon.setImageResource(R.drawable.icon_home_bp_smile01);
            } else if (rank == NibpArithmetic.NIBP_HIGH_LEVEL_ONE) {
                holder.statusText.setText("Hypertension Stage1");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bp_stage1));
                holder.statusIcon.setImageResource(R.drawable.icon_home_bp_smile02);
            } else if (rank == NibpArithmetic.NIBP_HIGH_LEVEL_TWO) {
                holder.statusText.setText("Hypertension Stage2");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bp_stage2));
                holder.statusIcon.setImageResource(R.drawable.icon_home_bp_smile03);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_home_bp_smile04);
                holder.statusText.setText("Hypertension Crisis");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bp_crisis));
            }
        }
    }

    public void setHeaderListener(ClickableListAdapter.OnItemChildClickListener listener) {
        this.headerListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions past the end of the list report type 0. Type 0 gets the child layout, because
     * onCreateViewHolder only checks for type 1.
     */
    @Override
    public int getItemViewType(int position) {

        if (position < items.size()) {
            return items.get(position).getType();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Gives the three-argument bind a one-element payload list. That method never reads the
        // payloads, so the content does not matter.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
        try {
            BaseBean baseBean = items.get(position);
            // Casts the payload to MeasureUploadTable. A bean holding any other class throws
            // ClassCastException, which the catch below prints, and the row stays unbound.
            MeasureUploadTable healthDataBean = (MeasureUploadTable) baseBean.getData();
            // Type 0 rows get the full date with hours and minutes, plus the status rank.
            if (baseBean.getType() == 0) {
                if (healthDataBean != null) {
                    ((BloodPressureHolder) holder).titleText.setText(RangeFormat.formatPressurePair(healthDataBean.getSys(), healthDataBean.getDia()));
                    ((BloodPressureHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MMM d, yyyy HH:mm", Locale.ENGLISH));
                    updateStatus(healthDataBean.getSys(), healthDataBean.getDia(), (BloodPressureHolder) holder);
                }
            } else if (baseBean.getType() == 1) {
                if (healthDataBean != null) {
                    ((BloodPressureHolder) holder).titleText.setText(RangeFormat.formatPressurePair(healthDataBean.getSys(), healthDataBean.getDia()));
                    ((BloodPressureHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MMM d, yyyy", Locale.ENGLISH));
                }
            }
            // The listener captures the position at bind time, and that position is what
            // onItemClick receives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only view type 1 inflates the header layout. Every other type, including 0, gets the
        // child layout. Both layouts go into the same holder class.
        if (viewType == 1) {
            return new BloodPressureHolder(inflater.inflate(R.layout.item_measure_bp_holder, parent, false));
        }

        return new BloodPressureHolder(inflater.inflate(R.layout.item_measure_bp_child, parent, false));
    }

    public void setItemClickListener(ClickableListAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }



    private class BloodPressureHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView statusText;
        ImageView statusIcon;


        private BloodPressureHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.bp_value);
            dateText = itemView.findViewById(R.id.bp_date);
            // the status views exist only in some layouts
            try {
                statusText = itemView.findViewById(R.id.status_text);
                statusIcon = itemView.findViewById(R.id.bp_status_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
