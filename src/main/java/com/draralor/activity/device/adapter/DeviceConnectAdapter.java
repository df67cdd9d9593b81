/*
 * Builds a RecyclerView of devices with an add header at position 0 and an add footer at the last
 * position. getItemCount is therefore the device count plus two, and device rows read their data
 * at position - 1. Each device row shows the type name, device name, license, connection state
 * and, for some device families, a battery icon. The state drawable depends on connection type and
 * state. Clicks go to the shared child click listener as an index and an action code: 5 for the
 * header, 0 for the footer, 2 for a device row, and 3 or 4 for the connect or disconnect action.
 */
package com.draralor.activity.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorConnectFactory;

import java.util.List;

public class DeviceConnectAdapter extends ClickableListAdapter<CSDeviceInfo, DeviceConnectAdapter.DeviceConnectViewHolder> {

    /**
     * Loaded once in initDrawables and shared by all rows; rows set them with
     * setCompoundDrawables.
     */
    Drawable connectedBleDrawable;
    Drawable connectedOtherDrawable;

    Drawable bleDrawable;
    Drawable otherDrawable;

    Drawable batteryLowDrawable;
    Drawable batteryQuarterDrawable;
    Drawable batteryHalfDrawable;
    Drawable batteryThreeQuarterDrawable;
    Drawable batteryFullDrawable;


    public DeviceConnectAdapter(Context context, List<CSDeviceInfo> list, OnItemChildClickListener childClickListener) {
        super(context, list, childClickListener);
        initDrawables();
    }

    private void initDrawables() {
        connectedBleDrawable = context.getResources().getDrawable(R.drawable.cs_switch_on);
        bleDrawable = context.getResources().getDrawable(R.drawable.cs_switch_off);

        connectedOtherDrawable = context.getResources().getDrawable(R.drawable.select_device_connected);
        otherDrawable = context.getResources().getDrawable(R.drawable.select_device_unconnected);

        batteryLowDrawable = context.getResources().getDrawable(R.drawable.cs_ring_battery_level_1);
        batteryQuarterDrawable = context.getResources().getDrawable(R.drawable.cs_ring_battery_level_2);
        batteryHalfDrawable = context.getResources().getDrawable(R.drawable.cs_ring_battery_level_3);
        batteryThreeQuarterDrawable = context.getResources().getDrawable(R.drawable.cs_ring_battery_level_4);
        batteryFullDrawable = context.getResources().getDrawable(R.drawable.cs_ring_battery_level_5);


        // setCompoundDrawables draws with each drawable's existing bounds, so the four state
        // drawables are given their intrinsic size here; without bounds they would not appear.
        connectedBleDrawable.setBounds(0, 0, connectedBleDrawable.getIntrinsicWidth(), connectedBleDrawable.getIntrinsicHeight());
        bleDrawable.setBounds(0, 0, bleDrawable.getIntrinsicWidth(), bleDrawable.getIntrinsicHeight());

        connectedOtherDrawable.setBounds(0, 0, connectedOtherDrawable.getIntrinsicWidth(), connectedOtherDrawable.getIntrinsicHeight());
        otherDrawable.setBounds(0, 0, otherDrawable.getIntrinsicWidth(), otherDrawable.getIntrinsicHeight());
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DeviceConnectViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // One item layout holds all three kinds of row, and each branch shows one part and hides
        // the other two.
        if (position == 0) {
            holder.headerAddView.setVisibility(View.VISIBLE);
            holder.deviceLayout.setVisibility(View.GONE);
            holder.footerAddLayout.setVisibility(View.GONE);
            holder.headerAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceConnectAdapter.this.childClickListener != null) {
                        // The header reports its adapter position 0 with code 5.
                        DeviceConnectAdapter.this.childClickListener.onItemChildClick(position, 5, null);
                    }
                }
            });

        } else if (position == getItemCount() - 1) {
            // The last adapter position is data.size() + 1; with an empty list the footer sits at
            // position 1, right after the header.
            holder.headerAddView.setVisibility(View.GONE);
            holder.deviceLayout.setVisibility(View.GONE);
            holder.footerAddLayout.setVisibility(View.VISIBLE);
            holder.footerAddLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceConnectAdapter.this.childClickListener != null) {
                        // The footer passes its adapter position, not a data index, with code 0.
                        DeviceConnectAdapter.this.childClickListener.onItemChildClick(position, 0, null);
                    }
                }
            });

        } else {
            holder.headerAddView.setVisibility(View.GONE);
            holder.deviceLayout.setVisibility(View.VISIBLE);
            holder.footerAddLayout.setVisibility(View.GONE);

            // Adapter positions 1 through size map to data indices 0 through size - 1.
            final CSDeviceInfo info = data.get(position - 1);
            // The action and hint are hidden on every bind because holders are recycled; the state
            // branches below show them again where needed.
            holder.actionView.setVisibility(View.INVISIBLE);

            holder.stateHintLayout.setVisibility(View.GONE);


            // Sets the drawable for the not-connected look: WIFI devices get the switch-off
            // drawable and others the unconnected drawable. The connected branch replaces it.
            if (info.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
                holder.stateView.setCompoundDrawables(bleDrawable, null, null, null);
            } else {
                holder.stateView.setCompoundDrawables(otherDrawable, null, null, null);
            }


            if (CSDeviceInfo.DEVICE_SOURCE_R1 == info.getDataSource()) {
                holder.typeIconView.setImageResource(R.drawable.ic_bp_black_watch);
            }

            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER == info.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL == info.getDataSource()) {
                holder.typeIconView.setImageResource(R.drawable.ic_device_bp);
            }

            if (CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG == info.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG == info.getDataSource()) {
                holder.typeIconView.setImageResource(R.drawable.ic_device_vitaarm);
            }

            info.getDataSource();


            // State 2 means connected: the hint is shown, the drawable changes to the connected
            // one, and non-WIFI devices get a disconnect action. State 1 shows only the connecting
            // text. Any other value shows the unconnected text and, for non-WIFI devices, a
            // connect action.
            if (2 == info.getDeviceConnectState()) {
                holder.stateView.setText(R.string.cs_device_add_connected);
                holder.stateHintLayout.setVisibility(View.VISIBLE);
                if (info.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
                    holder.stateView.setCompoundDrawables(connectedBleDrawable, null, null, null);
                } else {
                    holder.stateView.setCompoundDrawables(connectedOtherDrawable, null, null, null);
                }

                if (info.getDeviceConnectType() != DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setText(R.string.disconnect);
                    holder.actionView.setTextColor(ContextCompat.getColor(context, R.color.cs_measure_value_temperature_text));
                }

            } else if (1 == info.getDeviceConnectState()) {
                holder.stateView.setText(R.string.cs_device_add_connecting);
            } else {
                holder.stateView.setText(R.string.cs_device_add_unconnected);
                if (info.getDeviceConnectType() != DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setText(R.string.connect);
                    holder.actionView.setTextColor(ContextCompat.getColor(context, R.color.cs_main_tab_text_selected));
                }
            }


            holder.typeNameView.setText(CSDeviceInfo.getDeviceTypeName(info.getDataSource()));
            holder.deviceNameView.setText(info.getDeviceName());

            // This runs after the state branches, so a ZHONGZHI device never shows the hint, even
            // when connected.
            if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI == info.getDataSource()) {
                holder.stateHintLayout.setVisibility(View.GONE);
            }

            // Only tag and ring families get a battery icon, and the battery text is cleared in
            // both branches. An exception from the lookup or the image set is printed and leaves
            // the icon as it was.
            if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(info.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(info.getDataSource())) {

                holder.batteryTextView.setText("");
                try {
                    holder.batteryIconView.setImageResource(getBatteryIconRes(info.getBattery()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.batteryTextView.setText("");
                holder.batteryIconView.setImageDrawable(null);
            }


            holder.licenseView.setText(info.getLicense());


            // A device row reports its data index, position - 1, with code 2.
            holder.deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceConnectAdapter.this.childClickListener != null) {
                        DeviceConnectAdapter.this.childClickListener.onItemChildClick(position - 1, 2, null);
                    }
                }
            });

            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceConnectAdapter.this.childClickListener != null) {
                        // The code depends on info.isConnectState() when the tap happens, not on
                        // the state number used for display: true sends 4 and false sends 3.
                        if (info.isConnectState()) {
                            DeviceConnectAdapter.this.childClickListener.onItemChildClick(position - 1, 4, null);
                        } else {
                            DeviceConnectAdapter.this.childClickListener.onItemChildClick(position - 1, 3, null);
                        }
                    }
                }
            });
        }
    }


    @Override
    public DeviceConnectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceConnectViewHolder(inflater.inflate(R.layout.item_layout_devive_manage, parent, false));
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the header at 0 and the footer at the end.
        return data.size() + 2;
    }

    class DeviceConnectViewHolder extends RecyclerView.ViewHolder {
        View headerAddView;
        LinearLayout footerAddLayout;
        LinearLayout deviceLayout;

        TextView deviceNameView;
        TextView typeNameView;
        TextView stateView;
        TextView batteryTextView;
        ImageView batteryIconView;
        LinearLayout stateHintLayout;
        TextView licenseView;
        TextView actionView;

        ImageView typeIconView;


        public DeviceConnectViewHolder(View itemView) {
            super(itemView);
            headerAddView = itemView.findViewById(R.id.ll_device_add);
            footerAddLayout = itemView.findViewById(R.id.ll_device_add_footer);
            deviceLayout = itemView.findViewById(R.id.ll_device_layout);
            deviceNameView = itemView.findViewById(R.id.tv_device_name);
            typeNameView = itemView.findViewById(R.id.tv_type_name);
            stateView = itemView.findViewById(R.id.tv_state);
            batteryTextView = itemView.findViewById(R.id.tv_battery);
            batteryIconView = itemView.findViewById(R.id.iv_battery);
            stateHintLayout = itemView.findViewById(R.id.ll_device_hint);
            licenseView = itemView.findViewById(R.id.tv_device_sn);
            typeIconView = itemView.findViewById(R.id.iv_device_icon);
            actionView = itemView.findViewById(R.id.tv_action);
        }
    }


    /**
     * The thresholds are strict: 81 to 100 gives level 5, 61 to 80 gives 4, 41 to 60 gives 3, 21
     * to 40 gives 2, and 20 or less, negatives included, gives 1. For example, 80 falls to level
     * 4.
     */
    private int getBatteryIconRes(int battery) {
        if (battery > 80) {
            return R.drawable.cs_ring_battery_level_5;
        } else if (battery > 60) {
            return R.drawable.cs_ring_battery_level_4;
        } else if (battery > 40) {
            return R.drawable.cs_ring_battery_level_3;
        } else if (battery > 20) {
            return R.drawable.cs_ring_battery_level_2;
        } else {
            return R.drawable.cs_ring_battery_level_1;
        }
    }

}
