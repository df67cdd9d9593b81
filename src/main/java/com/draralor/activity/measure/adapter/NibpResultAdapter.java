/*
 * Binds blood-pressure results to rows that show systolic, diastolic, the measurement time and a
 * level label. Both the label's text and its background are chosen from the systolic value alone.
 * The two-argument bind hands off to the payload bind. That bind first runs ClickableListAdapter's
 * own bind and then fills the holder's four text views. Every row is inflated from one layout with
 * a single view type. A click listener is stored here and also passed on to the base class.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.utils.CSDateFormatUtil;

import java.util.Arrays;
import java.util.List;

public class NibpResultAdapter extends ClickableListAdapter<ZFSyncMeasureNibpResultResponse,
        NibpResultAdapter.NibpViewHolder> {

    /**
     * Holds the same listener that setOnItemClickListener forwards to the base class.
     */
    public OnItemClickListener itemClickListener;

    public NibpResultAdapter(Context context, List<ZFSyncMeasureNibpResultResponse> data) {
        super(context, data);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        super.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sends every full bind through the payload overload with a one-element payload list, so both
     * bind paths run the same code. The payload contents are never read.
     */
    @Override
    public void onBindViewHolder(@NonNull NibpViewHolder holder, int position) {
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull NibpViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position);
        ZFSyncMeasureNibpResultResponse item = this.data.get(position);
        // A null item leaves the recycled row showing whatever texts and background it last had.
        if (item != null) {

            holder.levelText.setText(getBloodPressureLevel(item.getSys(), item.getDia()));
            // These bands match getBloodPressureLevel exactly, so the label and its colour stay in
            // step. The upper bounds are inclusive except 130: sys 90 is the first band, 129 the
            // second, 130 the third, 140 still the third and 141 the fourth.
            if (item.getSys() <= 90) {//偏低
                holder.levelText.setBackgroundResource(R.drawable.blood_status1);
            } else if (item.getSys() < 130) {//正常
                holder.levelText.setBackgroundResource(R.drawable.blood_status2);
            } else if (item.getSys() <= 140) {//正常高值
                holder.levelText.setBackgroundResource(R.drawable.blood_status3);
            } else if (item.getSys() <= 160) {//轻度
                holder.levelText.setBackgroundResource(R.drawable.blood_status4);
            } else if (item.getSys() <= 180) {//中度
                holder.levelText.setBackgroundResource(R.drawable.blood_status5);
            } else { //重度
                holder.levelText.setBackgroundResource(R.drawable.blood_status6);
            }

            // Concatenating with an empty string turns the ints into their decimal text.
            holder.sysText.setText(item.getSys() + "");
            holder.diaText.setText(item.getDia() + "");
            // The pattern keeps only the hour, minute and an AM/PM marker on a 12-hour clock, so
            // readings from different days can show the same text.
            holder.timeText.setText(CSDateFormatUtil.format(item.getTime(), "hh:mm aa"));

        }

    }

    @Override
    public NibpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return new NibpViewHolder(inflater.inflate(R.layout.item_icdevice_nibp_result, parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any recycled holder can be reused for any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding does not have to search the
     * view tree again.
     */
    protected class NibpViewHolder extends RecyclerView.ViewHolder {
        TextView levelText;
        TextView timeText;
        TextView sysText;
        TextView diaText;

        private NibpViewHolder(View itemView) {
            super(itemView);

            levelText = (TextView) itemView.findViewById(R.id.icdevice_nibp_result_alevel_text);
            timeText = (TextView) itemView.findViewById(R.id.blood_pressure_time);
            sysText = (TextView) itemView.findViewById(R.id.blood_pressure_sys);
            diaText = (TextView) itemView.findViewById(R.id.blood_pressure_dia);
        }

    }

    /**
     * Maps systolic pressure to one of six labels: low, normal, normal-high, mild, moderate and
     * severe. dia is taken but does not affect the result. For example, sys 135 fails 90 and 130,
     * passes 140, and gives the third label.
     */
    private String getBloodPressureLevel(int sys, int dia) {
        return sys <= 90 ? "偏低" : sys < 130 ? "正常" : sys <= 140 ? "正常高" : sys <= 160 ? "轻度" : sys <= 180 ? "中度" : "重度";
    }

}
