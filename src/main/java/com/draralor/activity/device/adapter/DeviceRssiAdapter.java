/*
 * Shows a list of CSDeviceInfo rows, each with the device name, id and a signal-strength icon. The
 * data list, inflater and click listener come from ClickableListAdapter. onCreateViewHolder
 * inflates a row and caches its child views in a holder. onBindViewHolder fills the row and sets
 * the icon from the level that CSBluetoothRssiUtil.getRssiLevel returns. Taps are forwarded to the
 * listener with the row's position.
 */
package com.draralor.activity.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.utils.CSBluetoothRssiUtil;

import java.util.List;

public class DeviceRssiAdapter extends ClickableListAdapter<CSDeviceInfo, DeviceRssiAdapter.DeviceIconHolder> {
    public DeviceRssiAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * The lint check is suppressed because the click listener below captures the bind-time
     * position parameter.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DeviceIconHolder deviceIconHolder, int position) {
        super.onBindViewHolder(deviceIconHolder, position);
        // The position must be inside the data list, so the list has to change together with an
        // adapter notification.
        CSDeviceInfo deviceInfo = data.get(position);
        deviceIconHolder.nameView.setText(deviceInfo.getDeviceName());
        deviceIconHolder.idView.setText(deviceInfo.getDeviceId());

        // Levels 0 through 5 each pick their own icon. Any other level sets nothing, so a reused
        // row keeps whatever image it showed before.
        switch (CSBluetoothRssiUtil.getRssiLevel(deviceInfo.getRssi())) {
            case 0:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_0);
                break;
            case 1:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_1);
                break;
            case 2:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_2);
                break;
            case 3:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_3);
                break;
            case 4:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_4);
                break;
            case 5:
                deviceIconHolder.rssiIcon.setImageResource(R.mipmap.ic_rssi_5);
                break;
            default:
                break;
        }
        // A new listener is set on every bind, so a reused row reports the position it was last
        // bound to. The null check runs at tap time, so a listener set after binding still works.
        deviceIconHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);

                }
            }
        });
    }

    @Override
    public DeviceIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceIconHolder(inflater.inflate(R.layout.list_item_device_rssi, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the shared data list.
        return data.size();
    }

    /**
     * Looks up the three child views once when the holder is created, so binding only writes text
     * and images.
     */
    class DeviceIconHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView idView;
        ImageView rssiIcon;

        public DeviceIconHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_dev_name);
            idView = itemView.findViewById(R.id.tv_dev_id);
            rssiIcon = itemView.findViewById(R.id.iv_rssi_icon);
        }
    }
}
