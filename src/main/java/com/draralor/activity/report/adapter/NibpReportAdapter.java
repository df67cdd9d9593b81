/*
 * Binds blood pressure records to list rows, showing each record's time, a systolic/diastolic
 * reading, heart rate and SpO2. The constructor resolves three tables from level codes to color
 * ints once. getView then asks the arithmetic helpers for each value's level and tints the
 * matching text with the mapped color. Rows are recycled through a ViewHolder kept as the view's
 * tag, so the child lookups run only when a row is first inflated.
 */
package com.draralor.activity.report.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.HrArithmetic;
import com.draralor.utils.NibpArithmetic;
import com.draralor.utils.Spo2Arithmetic;

import java.util.List;

public class NibpReportAdapter extends ArrayAdapter<NibpDatabean> {

    /**
     * Maps each rank returned by NibpArithmetic.NibpRank to a color; NORMAL_HIGH and HIGH share
     * the high color. SparseIntArray.get returns 0 for a key that was never put, and 0 as a color
     * int is fully transparent.
     */
    private SparseIntArray bpColors;

    private SparseIntArray hrColors;

    private SparseIntArray spo2Colors;

    public NibpReportAdapter(Context context, List<NibpDatabean> list) {
        super(context, 0, list);

        bpColors = new SparseIntArray();
        bpColors.put(NibpArithmetic.NIBP_INVALID, ContextCompat.getColor(context, R.color.color_level_invalid));
        bpColors.put(NibpArithmetic.NIBP_LOW, ContextCompat.getColor(context, R.color.color_level_low));
        bpColors.put(NibpArithmetic.NIBP_NORMAL, ContextCompat.getColor(context, R.color.color_level_normal));
        bpColors.put(NibpArithmetic.NIBP_NORMAL_HIGH, ContextCompat.getColor(context, R.color.color_level_high));
        bpColors.put(NibpArithmetic.NIBP_HIGH, ContextCompat.getColor(context, R.color.color_level_high));

        // Seven heart-rate levels each get a color, some of them shared with the blood pressure
        // scale.
        hrColors = new SparseIntArray();
        hrColors.put(HrArithmetic.HR_INVALID, ContextCompat.getColor(context, R.color.color_level_invalid));
        hrColors.put(HrArithmetic.HR_SLOW_ABNORMAL, ContextCompat.getColor(context, R.color.color_hr_slow_abnormal));
        hrColors.put(HrArithmetic.HR_LOW, ContextCompat.getColor(context, R.color.color_level_low));
        hrColors.put(HrArithmetic.HR_NORMAL, ContextCompat.getColor(context, R.color.color_level_normal));
        hrColors.put(HrArithmetic.HR_SLOW_QUICK, ContextCompat.getColor(context, R.color.color_hr_slow_quick));
        hrColors.put(HrArithmetic.HR_FAST_QUICK, ContextCompat.getColor(context, R.color.color_hr_fast_quick));
        hrColors.put(HrArithmetic.HR_FAST_ABNORMAL, ContextCompat.getColor(context, R.color.color_hr_fast_abnormal));

        // Only two SpO2 levels are mapped, and the low level borrows the heart-rate fast-abnormal
        // color.
        spo2Colors = new SparseIntArray();
        spo2Colors.put(Spo2Arithmetic.SPO2_LOW, ContextCompat.getColor(context, R.color.color_hr_fast_abnormal));
        spo2Colors.put(Spo2Arithmetic.SPO2_NORMAL, ContextCompat.getColor(context, R.color.color_level_normal));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are cached in a new holder stored as the tag. Otherwise the holder from the
        // recycled row is reused as is.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.nibp_report_adapter, null);
            viewHolder = new ViewHolder();;
            viewHolder.time = (TextView) convertView.findViewById(R.id.date_text_3);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.bloodPressure = (TextView) convertView.findViewById(R.id.blood_pressure);
            viewHolder.heartRate = (TextView) convertView.findViewById(R.id.heart_rate);
            viewHolder.spo2 = (TextView) convertView.findViewById(R.id.spo2_tv);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NibpDatabean item = getItem(position);
        String timeStamp = CSDateFormatUtil.format(item.getSts(), "yyyy/MM/dd HH:mm");
        // The full pattern is formatted first, and the record is re-formatted only if that text
        // contains the current four-digit year. Both patterns keep exactly one space between date
        // and time, which the split below depends on.
        if (timeStamp.contains(CSDateFormatUtil.format(System.currentTimeMillis(), "yyyy"))) {
            // Omit the year for records from the current year
            timeStamp = CSDateFormatUtil.format(item.getSts(), "MM/dd HH:mm");
        }
        // After splitting on the space, index 1 is the HH:mm part and index 0 is the date part,
        // with or without a year.
        viewHolder.time.setText(timeStamp.split(" ")[1]);
        viewHolder.date.setText(timeStamp.split(" ")[0]);

        final int systolic = item.getSys();
        final int diastolic = item.getDia();
        // Each half is formatted from the pair of readings, so one text can depend on the other
        // value. The color rank is likewise computed from both.
        String systolicText = RangeFormat.formatSystolic(systolic, diastolic);
        String diastolicText = RangeFormat.formatDiastolic(systolic, diastolic);
        StringBuilder sb = new StringBuilder();
        sb.append(systolicText).append("/").append(diastolicText);
        viewHolder.bloodPressure.setText(sb.toString());
        viewHolder.bloodPressure.setTextColor(bpColors.get(NibpArithmetic.NibpRank(systolic, diastolic)));

        // Text and color both come from the same raw heart-rate value; what is shown for a missing
        // reading is decided by RangeFormat.
        viewHolder.heartRate.setText(RangeFormat.formatValueOrDash(item.getHr()));
        viewHolder.heartRate.setTextColor(hrColors.get(HrArithmetic.getHrLevel(item.getHr())));

        viewHolder.spo2.setText(RangeFormat.formatNonZeroValue(item.getSpo2()));
        viewHolder.spo2.setTextColor(spo2Colors.get(Spo2Arithmetic.getSpo2Level(item.getSpo2())));

        return convertView;
    }

    /**
     * One instance per inflated row, holding its child views so recycled rows skip findViewById.
     */
    private class  ViewHolder{
        TextView time;
        TextView date;
        TextView bloodPressure;
        TextView heartRate;
        TextView spo2;
        ImageView icon;
    }
}
