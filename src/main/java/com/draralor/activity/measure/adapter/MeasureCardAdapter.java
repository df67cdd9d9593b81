/*
 * Binds a list of BaseBean items to health summary cards in a RecyclerView, one card per
 * measurement type. Each item's getType picks the row layout: 2 gives the step-progress card, 9999
 * an empty card, and any other value the standard card. The same type also picks which titles,
 * values and icons onBindViewHolder fills from the item's AllDatabean. The blood pressure, heart
 * rate, SpO2 and temperature cards show a value, unit and date only when a reading is present, and
 * hide them otherwise. Row clicks go to clickListener with the position; the listener is read at
 * click time, so it can be set after the adapter is attached.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.StepArithmetic;
import com.draralor.view.progress.SectorProgressbar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasureCardAdapter extends RecyclerView.Adapter {


    public ClickableListAdapter.OnItemChildClickListener longClickListener;
    public ClickableListAdapter.OnItemClickListener clickListener;
    /**
     * The constructor replaces this with the caller's own list, so the adapter and the caller
     * share one list.
     */
    ArrayList<BaseBean> items = new ArrayList<>();
    private Context context;

    public MeasureCardAdapter(Context context, ArrayList<BaseBean> items) {
        this.context = context;
        this.items = items;


    }

    public void setLongClickListener(ClickableListAdapter.OnItemChildClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type doubles as the view type, so it must agree with the cases in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Delegates to the payload overload with a one-element list; that overload never reads
        // payloads, so every bind is a full rebind.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    /**
     * The annotation silences the lint check on capturing the position parameter; the click
     * listeners below report the position as it was at bind time.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        BaseBean bean = items.get(position);
        // The cast is unchecked, so every item's data must be an AllDatabean or null.
        AllDatabean data = (AllDatabean) bean.getData();
        // Holders are recycled, so the three value views are made visible again first; otherwise a
        // card hidden earlier for missing data would stay hidden when rebound with data.
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).unitText.setVisibility(View.VISIBLE);
            ((CardViewHolder) holder).valueText.setVisibility(View.VISIBLE);
            ((CardViewHolder) holder).dateText.setVisibility(View.VISIBLE);
            // With no data the blood pressure card shows only its title, slogan and icon. With
            // data, the value is two lines, systolic over diastolic, and each line is formatted
            // from both readings.
            if (bean.getType() == 0) {
                if (data == null) {
                    ((CardViewHolder) holder).titleText.setText(context.getString(R.string.nibp));
                    ((CardViewHolder) holder).descText.setText("关注血压\n守护健康");
                    ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_nibp);
                } else {
                    ((CardViewHolder) holder).titleText.setText(context.getString(R.string.nibp));
                    ((CardViewHolder) holder).descText.setText("关注血压\n守护健康");
                    ((CardViewHolder) holder).unitText.setText(context.getString(R.string.nibp_unit));
                    ((CardViewHolder) holder).dateText.setText(CSDateFormatUtil.format(data.getSts(), "yyyy-MM-dd"));
                    ((CardViewHolder) holder).valueText.setText(RangeFormat.formatSystolic(data.getSys(), data.getDia())
                            + "\n" + RangeFormat.formatDiastolic(data.getSys(), data.getDia()));

                    ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_nibp);
                }

            } else if (bean.getType() == 1) {

                ((CardViewHolder) holder).titleText.setText(context.getString(R.string.hr));
                ((CardViewHolder) holder).descText.setText("世界万物\n存乎一心");
                // A heart rate of 0 or less counts as no reading, the same as null data.
                if (data != null && data.getHr() > 0) {
                    ((CardViewHolder) holder).unitText.setText(context.getString(R.string.hr_unit));
                    ((CardViewHolder) holder).valueText.setText(data.getHr() + "");
                    ((CardViewHolder) holder).dateText.setText(CSDateFormatUtil.format(data.getSts(), "yyyy-MM-dd"));
                } else {
                    ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                }
                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_hr);

            } else if (bean.getType() == 6) {

                ((CardViewHolder) holder).titleText.setText("睡眠记录");
                ((CardViewHolder) holder).descText.setText("日出而作\n日落而眠");
                ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_sleep);

            } else if (bean.getType() == 3) {
                //血氧

                ((CardViewHolder) holder).titleText.setText(context.getString(R.string.spo2));
                ((CardViewHolder) holder).descText.setText("监测血氧\n健康随时呵护");
                // As with heart rate, an SpO2 of 0 or less hides the value, unit and date.
                if (data != null && data.getSpo2() > 0) {
                    ((CardViewHolder) holder).unitText.setText(context.getString(R.string.spo2_unit));
                    ((CardViewHolder) holder).valueText.setText(data.getSpo2() + "");
                    ((CardViewHolder) holder).dateText.setText(CSDateFormatUtil.format(data.getSts(), "yyyy-MM-dd"));
                } else {
                    ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                }

                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_spo2);

            } else if (bean.getType() == 7) {

                ((CardViewHolder) holder).titleText.setText("心率变异性分析");
                ((CardViewHolder) holder).descText.setText("关注心率\n守护健康");
                ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_nibp);

            } else if (bean.getType() == 8) {
                //疲劳度

                ((CardViewHolder) holder).titleText.setText(R.string.stress);
                ((CardViewHolder) holder).descText.setText("文武之道\n一张一弛");
                if (data != null && data.getTired() > 0) {
                    ((CardViewHolder) holder).unitText.setText(context.getString(R.string.spo2_unit));
                    ((CardViewHolder) holder).valueText.setText(data.getYlzs() + "");
                    ((CardViewHolder) holder).dateText.setText(CSDateFormatUtil.format(data.getSts(), "yyyy-MM-dd"));
                } else {
                    ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                }
                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_stress);

            } else if (bean.getType() == 9) {

                ((CardViewHolder) holder).titleText.setText(R.string.temperature);
                // Splits the value into whole and fraction with / and %, padding a one-digit
                // remainder with 0: 3675 shows 36.75, and 3605 shows 36.05.
                if (data != null && data.getTemperature() > 0) {
                    ((CardViewHolder) holder).unitText.setText(context.getString(R.string.weather_temperature_unit_celsius));
                    // temperature is stored in hundredths of a degree
                    ((CardViewHolder) holder).valueText.setText(data.getTemperature() / 100 + "." + (data.getTemperature() % 100 < 10 ? "0" : "") + data.getTemperature() % 100);
                    ((CardViewHolder) holder).dateText.setText(CSDateFormatUtil.format(data.getSts(), "yyyy-MM-dd"));
                } else {
                    ((CardViewHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).valueText.setVisibility(View.INVISIBLE);
                    ((CardViewHolder) holder).dateText.setVisibility(View.INVISIBLE);
                }
                ((CardViewHolder) holder).descText.setText("感受身体的温度");
                ((CardViewHolder) holder).iconView.setImageResource(R.drawable.ic_card_temperature);

            }
        } else if (holder instanceof ProgressViewHolder) {
            // 计步
            if (bean.getType() == 2) {
                // With no step data the card shows placeholders and an empty progress sector.
                if (data == null) {
                    ((ProgressViewHolder) holder).titleText.setText("--");
                    ((ProgressViewHolder) holder).descText.setText("--");
                    ((ProgressViewHolder) holder).valueText.setText("0");
                    ((ProgressViewHolder) holder).dateText.setText("0");
                    ((ProgressViewHolder) holder).unitText.setText("0");
                    ((ProgressViewHolder) holder).progressView.setProgress(0);
                } else {
                    ((ProgressViewHolder) holder).titleText.setText(data.getSteps() + "");
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (data.getStepsOfTarget() == 0) {
                        // With no goal set, steps / 80 equals steps * 100 / 8000, the percentage
                        // of an 8000-step goal. The int division truncates before the float
                        // conversion, so 4050 steps gives 50 and shows 50.0%.
                        float stepsOfTarget = data.getSteps() / 80;
                        ((ProgressViewHolder) holder).descText.setText(decimalFormat.format(stepsOfTarget) + "%");
                    } else {
                        // Example: 6000 steps against an 8000 goal gives 600000 / 8000 = 75, shown
                        // as 75.0%.
                        float stepsOfTarget = data.getSteps() * 100 / data.getStepsOfTarget();
                        ((ProgressViewHolder) holder).descText.setText(decimalFormat.format(stepsOfTarget) + "%");
                    }
                    ((ProgressViewHolder) holder).valueText.setText(new StepArithmetic().getDistanceString(data.getSteps()));
                    ((ProgressViewHolder) holder).dateText.setText("0");
                    ((ProgressViewHolder) holder).unitText.setText(new StepArithmetic().getKCalorieString(data.getSteps()));
                    // The progress sector is updated only when a goal exists.
                    if (data.getStepsOfTarget() != 0) {
                        int percent = data.getSteps() * 100 / data.getStepsOfTarget();
                        // A nonzero step count that truncates to 0% is raised to 1 so some
                        // progress shows: 5 steps of 8000 gives 500 / 8000 = 0, drawn as 1.
                        // Exactly 0 steps stays 0.
                        if (data.getSteps() == 0) {
                            percent = 0;
                        } else if (percent == 0) {
                            percent = 1;
                        }
                        ((ProgressViewHolder) holder).progressView.setProgress(percent);
                    }

                }
            }
        }

        if (bean.getType() != 5) {
            // Each bind installs a fresh listener that reports the bound position, and it does
            // nothing while no click listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 2 gets the progress layout and 9999 the empty layout; every other type, including
        // types that no bind branch handles, gets the standard card.
        if (viewType == 2) {
            return new ProgressViewHolder(inflater.inflate(R.layout.item_measure_card_progress, parent, false));
        } else if (viewType == 9999) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_measure_card_empty, parent, false));
        } else {
            return new CardViewHolder(inflater.inflate(R.layout.item_measure_card, parent, false));
        }

    }


    public void setClickListener(ClickableListAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the six views of item_measure_card, looked up once per holder rather than on every
     * bind.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView descText;
        TextView valueText;
        TextView unitText;
        TextView dateText;
        ImageView iconView;

        private CardViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title_text);
            descText = (TextView) view.findViewById(R.id.desc_text);
            valueText = (TextView) view.findViewById(R.id.value_text);
            unitText = (TextView) view.findViewById(R.id.unit_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            iconView = (ImageView) view.findViewById(R.id.icon_view);
        }
    }

    /**
     * The field names differ from what the fields show. titleText is value_text and shows the step
     * count. descText shows the goal percentage, valueText the distance, and unitText the
     * calories.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView descText;
        TextView unitText;
        TextView valueText;
        TextView dateText;
        SectorProgressbar progressView;

        private ProgressViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.value_text);
            descText = (TextView) view.findViewById(R.id.desc_text_2);
            unitText = (TextView) view.findViewById(R.id.unit_text_2);
            valueText = (TextView) view.findViewById(R.id.value_text_2);
            dateText = (TextView) view.findViewById(R.id.date_text_2);
            progressView = (SectorProgressbar) view.findViewById(R.id.progress_view);

        }
    }

    /**
     * Used for type 9999; it has no views to fill, so binding only attaches the click listener.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {


        private EmptyViewHolder(View view) {
            super(view);


        }
    }

}
