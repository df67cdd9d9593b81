/*
 * Shows a list of CSDeviceInfo rows with a one-based index, name, id and signal strength as text.
 * The data, context, inflater and click listener come from ClickableListAdapter. Each bind fills
 * the cached views of the holder and forwards taps to the listener with the bound position.
 */
package com.draralor.activity.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.device.CSDeviceInfo;

import java.util.List;

public class DeviceTextAdapter extends ClickableListAdapter<CSDeviceInfo, DeviceTextAdapter.DeviceTextHolder> {
    public DeviceTextAdapter(Context context, List data) {
        super(context, data);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DeviceTextHolder deviceTextHolder, int position) {
        super.onBindViewHolder(deviceTextHolder, position);
        CSDeviceInfo deviceInfo = data.get(position);
        deviceTextHolder.nameView.setText(deviceInfo.getDeviceName());
        // A zero RSSI counts as unknown and the signal text is not written, so a reused row keeps
        // its previous text. For example, -67 is shown as the rssi_title string followed by
        // ":-67dBm".
        if (deviceInfo.getRssi() != 0) {
            deviceTextHolder.rssiView.setText(context.getString(R.string.rssi_title) + ":" + deviceInfo.getRssi() + "dBm");
        }
        deviceTextHolder.idView.setText(deviceInfo.getDeviceId());
        // Position 0 is shown as "1". The number is turned into a String by concatenating it with
        // an empty string.
        deviceTextHolder.indexView.setText((position + 1) + "");
        // The listener is replaced on every bind and reports the position captured at bind time.
        // It does nothing until a click listener has been set.
        deviceTextHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public DeviceTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceTextHolder(inflater.inflate(R.layout.list_item_device_text, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the four text views found once per inflated row.
     */
    class DeviceTextHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView idView;
        TextView indexView;
        TextView rssiView;

        public DeviceTextHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_dev_name);
            idView = itemView.findViewById(R.id.tv_dev_id);
            indexView = itemView.findViewById(R.id.tv_index);
            rssiView = itemView.findViewById(R.id.tv_rssi);
        }
    }
}
