/*
 * Shows a mixed list of three log types in one RecyclerView. getItemViewType and onBindViewHolder
 * test each entry with the same instanceof order: a ProductSnTimeTempLog gets layout 1, a
 * ProductX3TestLog gets layout 3, and anything else gets layout 2 and is cast to
 * ProductSnBasicLog. The two-argument bind delegates to the payload version, and each row reports
 * its bind-time position to the stored click listener.
 */
package com.draralor.test.adapter;

import com.draralor.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.base.ClickableListAdapter;
import com.draralor.test.log.ProductSnBasicLog;
import com.draralor.test.log.ProductSnTimeTempLog;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.utils.CSDateFormatUtil;

import java.util.Arrays;
import java.util.List;

public class RecordListAdapter extends ClickableListAdapter<Object, RecordListAdapter.RecordViewHolder> {

    /**
     * Entries must be one of the three log classes or null; any other object fails the cast in the
     * last bind branch.
     */
    public RecordListAdapter(Context context, List<Object> data) {
        super(context, data);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, @SuppressLint("RecyclerView") final int position, List payloads) {
        // Time-temp records fill id, detail (the license), product time, update time and a status
        // where only 1 counts as success.
        if (data.get(position) instanceof ProductSnTimeTempLog) {
            ProductSnTimeTempLog bean = (ProductSnTimeTempLog) data.get(position);
            if (bean != null) {
                holder.idText.setText("ID：" + bean.getDeviceId());
                holder.detailText.setText("SN：" + bean.getLicense());
                holder.tempText.setText("生产时间：" + CSDateFormatUtil.format(bean.getProductTime(), "yyyy-MM-dd HH:mm:ss"));
                holder.timeText.setText("操作时间：" + CSDateFormatUtil.format(bean.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
                if (1 == bean.getStatus()) {
                    holder.statusText.setText("状态：成功");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_green));
                } else {
                    holder.statusText.setText("状态：失败");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                }
            }
        } else if (data.get(position) instanceof ProductX3TestLog) {
            ProductX3TestLog bean = (ProductX3TestLog) data.get(position);
            if (bean != null) {
                String mac = bean.getDeviceId();
                // A device id of at least 12 characters is shown as colon-separated pairs of its
                // first 12, e.g. "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". Characters past 12
                // are dropped, and shorter ids are shown unchanged.
                if (mac.length() >= 12) {
                    mac = bean.getDeviceId().substring(0, 2) + ":" + bean.getDeviceId().substring(2, 4) + ":" + bean.getDeviceId().substring(4, 6)
                            + ":" + bean.getDeviceId().substring(6, 8) + ":" + bean.getDeviceId().substring(8, 10) + ":" + bean.getDeviceId().substring(10, 12);
                }
                holder.idText.setText("ID：" + mac + "\nSN：" + bean.getLicense());
                // Each of the six key and LED checks reads "pass" when its value is 1 and shows
                // the abnormal label for any other value.
                String deviceSignal = "充满灯：" + (bean.getChargeFullLed() == 1 ? "pass" : "异常") + " 充电灯：" + (bean.getChargeLed() == 1 ? "pass" : "异常")
                        + "开机键：" + (bean.getOnKey() == 1 ? "pass" : "异常") + "\n开机灯：" + (bean.getOnLed() == 1 ? "pass" : "异常")
                        + " 蓝牙灯：" + (bean.getBleLed() == 1 ? "pass" : "异常") + " 强制关机键：" + (bean.getOffKey() == 1 ? "pass" : "异常");
                holder.detailText.setText(deviceSignal);
                // The temperature is split into a whole part and two decimals, with a single-digit
                // remainder padded by a zero. For integer readings, 3605 gives "36.05℃" and 3657
                // gives "36.57℃".
                String deviceTestData = "温度：" + (bean.getTemp() / 100) + "." + (bean.getTemp() % 100 < 10 ? "0" : "") + bean.getTemp() % 100 + "℃" + " hr:" + bean.getHr() + " pr:" + bean.getPr() + " spo2:" + bean.getSpo2() + " rssi:" + bean.getRssi() + "dBm";
                holder.tempText.setText(deviceTestData);
                String time = "生产时间：" + CSDateFormatUtil.format(bean.getProductTime(), "yyyy-MM-dd HH:mm:ss") + "\n操作时间：" + CSDateFormatUtil.format(bean.getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
                holder.timeText.setText(time);
                // The row counts as normal only when all six checks are 1, the license is
                // non-empty and exactly 14 characters, the product time is positive and rssi is at
                // least -60; rssi of -61 alone makes it abnormal. isEmpty runs first, so a null
                // license never reaches length().
                if (bean.getChargeFullLed() == 1 && bean.getChargeLed() == 1 && bean.getOnKey() == 1 && bean.getOnLed() == 1 && bean.getBleLed() == 1 && bean.getOffKey() == 1
                        && !TextUtils.isEmpty(bean.getLicense()) && bean.getLicense().length() == 14 && bean.getProductTime() > 0 && bean.getRssi() >= -60) {
                    holder.statusText.setText("状态\n正常");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_green));
                } else {
                    holder.statusText.setText("状态\n异常");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                }
            }

        } else {
            // A null entry fails both instanceof tests and lands here. The cast of null succeeds,
            // and the bean check then skips all text updates.
            ProductSnBasicLog bean = (ProductSnBasicLog) data.get(position);
            if (bean != null) {
                holder.idText.setText("ID：" + bean.getDeviceId());
                // Basic records set only id, update time and status; the detail and temp views are
                // left untouched.
                holder.timeText.setText("操作时间：" + CSDateFormatUtil.format(bean.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
                if (1 == bean.getStatus()) {
                    holder.statusText.setText("状态：成功");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_green));
                } else {
                    holder.statusText.setText("状态：失败");
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                }
            }
        }
        // Same bind-time position capture as the other branches share; the listener is set even
        // when the bean was null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Chooses the layout from getItemViewType's result; TYPE_2 and any unexpected value fall
        // through to item_record_list_2.
        if (viewType == TYPE_1) {
            return new RecordViewHolder(inflater.inflate(R.layout.item_record_list_1, parent, false));
        } else if (viewType == TYPE_3) {
            return new RecordViewHolder(inflater.inflate(R.layout.item_record_list_3, parent, false));
        } else {
            return new RecordViewHolder(inflater.inflate(R.layout.item_record_list_2, parent, false));
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof ProductSnTimeTempLog) {
            return TYPE_1;
        } else if (data.get(position) instanceof ProductX3TestLog) {
            return TYPE_3;
        } else {
            return TYPE_2;
        }

    }

    /**
     * The three codes only need to differ from each other; they select a layout, not a position.
     */
    private static final int TYPE_1 = 0, TYPE_2 = 1, TYPE_3 = 2;

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView idText;
        TextView tempText;
        TextView timeText;
        TextView statusText;
        TextView detailText;

        /**
         * The same five ids are looked up whichever layout was inflated, and findViewById yields
         * null for any id that layout lacks.
         */
        private RecordViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.item_test_time);
            tempText = (TextView) view.findViewById(R.id.item_test_temp);
            idText = (TextView) view.findViewById(R.id.item_test_id);
            detailText = (TextView) view.findViewById(R.id.item_test_detail);
            statusText = (TextView) view.findViewById(R.id.item_test_status);
        }
    }
}
