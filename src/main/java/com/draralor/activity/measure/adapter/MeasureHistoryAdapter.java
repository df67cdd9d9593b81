/*
 * Renders measurement history cards. Each BaseBean's type picks both the holder class in
 * onCreateViewHolder and the branch that fills it, and its payload is an AllDatabean. The bind
 * first checks the holder's class and then the bean's type, so a type only shows data when it maps
 * to the matching holder. The mapping is: 3 to Spo2Holder, 2 to StepsHolder, 5 to
 * ExpandableHolder, 9 to TemperatureHolder, 9000 to DrinkingHolder, 8000 and 8001 to
 * SimpleImageHolder, and every other type to GeneralHolder. A null payload shows placeholder
 * dashes. Each card reports its position to the shared click listener, and any exception is
 * printed instead of thrown.
 */
package com.draralor.activity.measure.adapter;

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
import com.draralor.bean.BaseBean;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.SportArithmetic;
import com.draralor.view.Spo2ProgressView;
import com.draralor.view.progress.CircularProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasureHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Used to resolve the title, unit and sport-type strings during binding.
     */
    private Context context;

    /**
     * Replaced by the caller's list in the constructor. The type values in this list drive both
     * getItemViewType and the bind branches.
     */
    ArrayList<BaseBean> items = new ArrayList<>();
    public ClickableListAdapter.OnItemClickListener itemClickListener;
    public ClickableListAdapter.OnItemChildClickListener headerListener;

    public MeasureHistoryAdapter(Context context, ArrayList<BaseBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setHeaderListener(ClickableListAdapter.OnItemChildClickListener listener) {
        this.headerListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions past the end report type 0, which falls through to GeneralHolder.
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
        // Sends all binding through the payload variant. The payload list is never read there.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
        try {
            AllDatabean healthDataBean;
            BaseBean baseBean = items.get(position);
            // A payload that is not an AllDatabean throws ClassCastException, which the catch at
            // the end prints, and the card stays unbound.
            healthDataBean = (AllDatabean) baseBean.getData();

            // GeneralHolder serves types 0, 1, 8, 6 and 4, and any type without its own holder. A
            // type matching none of the branches below only gets the click listener.
            if (holder instanceof GeneralHolder) {
                // Blood pressure card. With no data the value reads as a dashed pair and the icon
                // changes to the placeholder picture. The date keeps only month and day.
                if (baseBean.getType() == 0) {
                    if (healthDataBean == null) {
                        ((GeneralHolder) holder).titleText.setText(context.getString(R.string.blood_pressure));
                        ((GeneralHolder) holder).dateText.setText("");
                        ((GeneralHolder) holder).unitText.setText(context.getString(R.string.unitless));
                        ((GeneralHolder) holder).valueText.setText("--/--");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_big_parameters_bp);
                        ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_gray);
                    } else {
                        ((GeneralHolder) holder).titleText.setText(context.getString(R.string.blood_pressure));
                        ((GeneralHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                        ((GeneralHolder) holder).unitText.setText(context.getString(R.string.unitless));
                        ((GeneralHolder) holder).valueText.setText(RangeFormat.formatPressurePair(healthDataBean.getSys(), healthDataBean.getDia()));
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.icon_home_bp);
                        ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_gray);
                    }
                } else if (baseBean.getType() == 1) {
                    ((GeneralHolder) holder).titleText.setText(context.getString(R.string.hr));
                    // The title is set before the null check because it is the same either way.
                    // The unit is per minute in both branches.
                    if (healthDataBean == null) {
                        ((GeneralHolder) holder).dateText.setText("");
                        ((GeneralHolder) holder).unitText.setText(context.getString(R.string.times_per_minute));
                        ((GeneralHolder) holder).valueText.setText("--");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_parameters_hr);
                        ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_blue);
                    } else {
                        ((GeneralHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                        ((GeneralHolder) holder).unitText.setText(context.getString(R.string.times_per_minute));
                        ((GeneralHolder) holder).valueText.setText(RangeFormat.formatValueOrDash(healthDataBean.getHr()));
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.icon_home_hr);
                        ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_blue);
                    }
                } else if (baseBean.getType() == 8) {
                    ((GeneralHolder) holder).titleText.setText(context.getString(R.string.health_score_title));
                    ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_orange);
                    // Score card with no unit. The value is the raw getYlzs number turned into
                    // text, with no formatting or range check.
                    if (healthDataBean == null) {
                        ((GeneralHolder) holder).dateText.setText("");
                        ((GeneralHolder) holder).unitText.setText("");
                        ((GeneralHolder) holder).valueText.setText("--");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sleep_score);
                    } else {
                        ((GeneralHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                        ((GeneralHolder) holder).unitText.setText("");
                        ((GeneralHolder) holder).valueText.setText(healthDataBean.getYlzs() + "");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sleep_score);
                    }
                } else if (baseBean.getType() == 6) {
                    ((GeneralHolder) holder).titleText.setText(context.getString(R.string.sleep_title));
                    ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_gray_02);
                    // The sleep card takes its date from getSleepDate rather than getSts. The
                    // duration comes from getTs split into hours and minutes. For example, 7 hours
                    // and 5 minutes reads "7", then the hour string, "5", then the minute string.
                    if (healthDataBean == null) {
                        ((GeneralHolder) holder).dateText.setText("");
                        ((GeneralHolder) holder).unitText.setText("");
                        ((GeneralHolder) holder).valueText.setText("--");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sleep_icon);
                    } else {
                        ((GeneralHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSleepDate(), "MM/dd"));
                        ((GeneralHolder) holder).unitText.setText("");
                        //不足一小时只显示分钟
                        if (CSDateFormatUtil.getTimeHourNum(healthDataBean.getTs()) != 0) {
                            ((GeneralHolder) holder).valueText.setText(CSDateFormatUtil.getTimeHourNum(healthDataBean.getTs()) + context.getString(R.string.hour) +//HH
                                    CSDateFormatUtil.getTimeMinNum(healthDataBean.getTs()) + context.getString(R.string.minute));//MM
                        } else {
                            ((GeneralHolder) holder).valueText.setText(CSDateFormatUtil.getTimeMinNum(healthDataBean.getTs()) + context.getString(R.string.minute));//MM
                        }

                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sleep_icon);
                    }
                } else if (baseBean.getType() == 4) {
                    ((GeneralHolder) holder).titleText.setText(context.getString(R.string.kilometres_run));
                    ((GeneralHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_red);
                    // Distance card. The date line adds hours, minutes, seconds and the sport type
                    // name from SportArithmetic, and the unit is kilometres.
                    if (healthDataBean == null) {
                        ((GeneralHolder) holder).dateText.setText("");
                        ((GeneralHolder) holder).unitText.setText("");
                        ((GeneralHolder) holder).valueText.setText("--");
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sport_icon);
                    } else {
                        ((GeneralHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd HH:mm:ss") + " " + SportArithmetic.getSportTypeStr(context, healthDataBean.getSportsType()));
                        ((GeneralHolder) holder).unitText.setText(R.string.kilometre);
                        // keep at most two decimal places
                        int length = (healthDataBean.getSportskm() + "").length();
                        // End index that keeps two digits after the dot, truncating rather than
                        // rounding. For "3.14159" the dot is at 1, giving 4 and "3.14".
                        int dianIndex = (healthDataBean.getSportskm() + "").indexOf(".") + 3;
                        // Values with fewer decimals are shorter than the cut and stay whole. For
                        // "2.5" the length is 3, below 4, so all of it is kept.
                        length = length > dianIndex ? dianIndex : length;
                        ((GeneralHolder) holder).valueText.setText((healthDataBean.getSportskm() + "").substring(0, length));
                        ((GeneralHolder) holder).mainIcon.setImageResource(R.drawable.ic_sport_icon);
                    }
                }

            } else if (holder instanceof Spo2Holder) {

                // Only type 3 is bound in this holder. The ring gets the raw getSpo2 value while
                // the text goes through formatValue20To100, and with no data the ring is reset to
                // 0.
                if (baseBean.getType() == 3) {
                    if (healthDataBean == null) {
                        ((Spo2Holder) holder).titleText.setText(context.getString(R.string.blood_oxygen_unit));
                        ((Spo2Holder) holder).dateText.setText("");
                        ((Spo2Holder) holder).unitText.setText(context.getString(R.string.percentage));
                        ((Spo2Holder) holder).valueText.setText("--");
                        ((Spo2Holder) holder).mainIcon.setImageResource(R.drawable.ic_parameters_spo2);
                        ((Spo2Holder) holder).spo2Progress.setValue(0);
                    } else {
                        ((Spo2Holder) holder).titleText.setText(context.getString(R.string.blood_oxygen_unit));
                        ((Spo2Holder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                        ((Spo2Holder) holder).unitText.setText(context.getString(R.string.percentage));
                        ((Spo2Holder) holder).valueText.setText(RangeFormat.formatValue20To100(healthDataBean.getSpo2()));


                        ((Spo2Holder) holder).mainIcon.setImageResource(R.drawable.ic_parameters_spo2);
                        ((Spo2Holder) holder).spo2Progress.setValue(healthDataBean.getSpo2());

                    }
                }
            } else if (holder instanceof StepsHolder) {
                // Daily steps card. The date comes from getMtime, not getSts, and the unit text is
                // set twice in the empty branch with the same string.
                if (baseBean.getType() == 2) {
                    if (healthDataBean == null) {
                        ((StepsHolder) holder).titleText.setText(context.getString(R.string.daily_step));
                        ((StepsHolder) holder).dateText.setText("");
                        ((StepsHolder) holder).unitText.setText(context.getString(R.string.of_target));
                        ((StepsHolder) holder).valueText.setText("--");
                        ((StepsHolder) holder).targetText.setText("--");

                        ((StepsHolder) holder).unitText.setText(context.getString(R.string.of_target));
                        ((StepsHolder) holder).mainIcon.setImageResource(R.drawable.icon_home_step);
                        ((StepsHolder) holder).stepsProgress.setProgress(0);
                    } else {
                        ((StepsHolder) holder).titleText.setText(context.getString(R.string.daily_step));
                        ((StepsHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getMtime(), "MM/dd"));
                        ((StepsHolder) holder).unitText.setText(context.getString(R.string.of_target));
                        ((StepsHolder) holder).valueText.setText(healthDataBean.getSteps() + "");
                        // A target of 0 shows 10000 as the target text, but no progress is
                        // computed for it below.
                        if (healthDataBean.getStepsOfTarget() == 0) {
                            ((StepsHolder) holder).targetText.setText(10000 + "");
                        } else {
                            ((StepsHolder) holder).targetText.setText(healthDataBean.getStepsOfTarget() + "");
                        }

                        ((StepsHolder) holder).mainIcon.setImageResource(R.drawable.icon_home_step);
                        // The progress step needs a non-zero target, both to avoid dividing by
                        // zero and because the 10000 shown above is only text. With target 0 the
                        // ring keeps whatever progress it already had.
                        if (healthDataBean.getStepsOfTarget() != 0) {
                            // Integer percentage, and multiplying before dividing keeps precision.
                            // For 4500 steps of 10000 the result is 450000 / 10000 = 45. For 12000
                            // steps it is 120, which is passed on without clamping.
                            int rate = (healthDataBean.getSteps() * 100 / healthDataBean.getStepsOfTarget());
                            // show at least 1% once any steps were taken
                            if (healthDataBean.getSteps() != 0 && rate == 0) {
                                // For 50 steps of 10000 the division gives 0, so any non-zero step
                                // count is raised to 1 and shows at least some progress.
                                rate = 1;
                            }
                            ((StepsHolder) holder).stepsProgress.setProgress(rate);
                        }
                    }
                }
            } else if (holder instanceof ExpandableHolder) {
                // nothing is bound for the multi-parameter card

            } else if (holder instanceof DrinkingHolder) {
                ((DrinkingHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_green);
                // The drinking card is bound whatever the bean's type, and its title view is not
                // set. The title string goes inside the value text, followed by the index and a
                // percent sign.
                if (healthDataBean == null) {
                    ((DrinkingHolder) holder).dateText.setText("");
                    ((DrinkingHolder) holder).unitText.setText("");
                    ((DrinkingHolder) holder).valueText.setText(context.getString(R.string.drinking_title) + " --%");
                    ((DrinkingHolder) holder).mainIcon.setImageResource(R.drawable.ic_parameters_drinking);
                } else {
                    ((DrinkingHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                    ((DrinkingHolder) holder).unitText.setText("");
                    ((DrinkingHolder) holder).valueText.setText(context.getString(R.string.drinking_title) + " " + healthDataBean.getDrinking_index() + "%");
                    ((DrinkingHolder) holder).mainIcon.setImageResource(R.drawable.ic_parameters_drinking);
                }
            } else if (holder instanceof TemperatureHolder) {
                ((TemperatureHolder) holder).titleText.setText(context.getString(R.string.temperature));
                ((TemperatureHolder) holder).statusIcon.setImageResource(R.drawable.ic_triangular_arrow_purple);
                ((TemperatureHolder) holder).unitText.setText(context.getString(R.string.celsius));
                // The temperature title, arrow and Celsius unit are set before the null check
                // because they do not depend on the data.
                if (healthDataBean == null) {
                    ((TemperatureHolder) holder).dateText.setText("");
                    ((TemperatureHolder) holder).valueText.setText("--");
                    ((TemperatureHolder) holder).mainIcon.setImageResource(R.drawable.ic_parameter_temperature);
                } else {
                    ((TemperatureHolder) holder).dateText.setText(CSDateFormatUtil.format(healthDataBean.getSts(), "MM/dd"));
                    // A stored 0 counts as no reading and shows dashes. Other values are divided
                    // by 100 as a float, so 3650 shows as "36.5".
                    if (healthDataBean.getTemperature() == 0) {
                        ((TemperatureHolder) holder).valueText.setText("--");
                    } else {
                        ((TemperatureHolder) holder).valueText.setText(healthDataBean.getTemperature() / (float) 100 + "");
                    }
                    ((TemperatureHolder) holder).mainIcon.setImageResource(R.drawable.ic_parameter_temperature);
                }
            } else if (holder instanceof SimpleImageHolder) {
                // Only type 8000 sets the title and image. Type 8001 uses the same layout but
                // keeps whatever the layout or an earlier binding left.
                if (baseBean.getType() == 8000) {
                    ((SimpleImageHolder) holder).titleText.setText(context.getString(R.string.bm_history));
                    ((SimpleImageHolder) holder).mainIcon.setImageResource(R.drawable.bm_btn);
                }
            }
            // Both branches install the same listener, so every card type, including the
            // expandable one, reports the position it was bound at.
            if (!(holder instanceof ExpandableHolder)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The holder class picked here must match the class checks in the bind. Giving a type to a
        // different holder would send it to a branch that ignores that type.
        if (viewType == 3) {
            return new Spo2Holder(inflater.inflate(R.layout.item_measure_history_spo2, parent, false));
        } else if (viewType == 2) {
            return new StepsHolder(inflater.inflate(R.layout.item_measure_history_step, parent, false));
        } else if (viewType == 5) {
            return new ExpandableHolder(inflater.inflate(R.layout.item_measure_history_multi, parent, false));
        } else if (viewType == 9) {
            return new TemperatureHolder(inflater.inflate(R.layout.item_measure_history_temperature, parent, false));
        } else if (viewType == 9000) {
            return new DrinkingHolder(inflater.inflate(R.layout.item_measure_history_drinking, parent, false));
        } else if (viewType == 8000) {
            return new SimpleImageHolder(inflater.inflate(R.layout.item_measure_history_image, parent, false));
        } else if (viewType == 8001) {
            // 8001 uses the same layout and holder as 8000.
            return new SimpleImageHolder(inflater.inflate(R.layout.item_measure_history_image, parent, false));
        } else if (viewType == 4) {
            // Types 4 and 6 are listed explicitly but get the same general layout as the default
            // below.
            return new GeneralHolder(inflater.inflate(R.layout.item_measure_history_genera, parent, false));
        } else if (viewType == 6) {
            return new GeneralHolder(inflater.inflate(R.layout.item_measure_history_genera, parent, false));
        }
        return new GeneralHolder(inflater.inflate(R.layout.item_measure_history_genera, parent, false));
    }

    public void setItemClickListener(ClickableListAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holder for the steps card. The main icon is looked up by the status_icon id, and the ring is
     * a CircularProgressView taking a percentage.
     */
    private class StepsHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView targetText;
        TextView unitText;
        ImageView mainIcon;
        CircularProgressView stepsProgress;


        private StepsHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            targetText = itemView.findViewById(R.id.target_text);
            stepsProgress = itemView.findViewById(R.id.progress_view);
            mainIcon = itemView.findViewById(R.id.status_icon);

        }
    }

    /**
     * Shared holder for the general cards. Its main icon comes from the icon id and its arrow from
     * status_icon.
     */
    private class GeneralHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView statusIcon;
        ImageView mainIcon;


        private GeneralHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            statusIcon = itemView.findViewById(R.id.status_icon);
            mainIcon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Holder for the blood oxygen card. The main icon comes from the status_icon id, next to a
     * Spo2ProgressView.
     */
    private class Spo2Holder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView mainIcon;
        Spo2ProgressView spo2Progress;


        private Spo2Holder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            spo2Progress = itemView.findViewById(R.id.spo2_progess);
            mainIcon = itemView.findViewById(R.id.status_icon);
        }
    }

    /**
     * Holder for the drinking card, with separate main and status icons.
     */
    private class DrinkingHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView mainIcon;
        ImageView statusIcon;


        private DrinkingHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            mainIcon = itemView.findViewById(R.id.icon);
            statusIcon = itemView.findViewById(R.id.status_icon);
        }
    }


    /**
     * All views are looked up, but the bind leaves every one of them as the layout defines it.
     */
    private class ExpandableHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView mainIcon;
        CircularProgressView progressView;
        RecyclerView sectionList;


        private ExpandableHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            sectionList = itemView.findViewById(R.id.item_section_list);
            progressView = itemView.findViewById(R.id.progress_view);
            mainIcon = itemView.findViewById(R.id.status_icon);
        }
    }


    /**
     * Holder for the temperature card, with the same view set as the drinking card.
     */
    private class TemperatureHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView mainIcon;
        ImageView statusIcon;

        private TemperatureHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            dateText = itemView.findViewById(R.id.date);
            valueText = itemView.findViewById(R.id.value);
            unitText = itemView.findViewById(R.id.unit);
            mainIcon = itemView.findViewById(R.id.icon);
            statusIcon = itemView.findViewById(R.id.status_icon);
        }
    }


    /**
     * Holder for image cards, using image-specific ids instead of the shared title and icon ids.
     */
    private class SimpleImageHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView mainIcon;


        private SimpleImageHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.image_title);
            mainIcon = itemView.findViewById(R.id.image_icon);
        }
    }


}
