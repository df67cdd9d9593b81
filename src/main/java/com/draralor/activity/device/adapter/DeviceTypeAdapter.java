/*
 * Shows a RecyclerView of selectable device types, one row per CSDeviceInfo. onBindViewHolder maps
 * each info's data source to a fixed display name and an icon through a chain of comparisons, and
 * the first match wins. Several sources share a name, for example three sources all show TW1, and
 * many share an icon. Tapping a row reports its adapter position to the base class's item click
 * listener; with no header rows, that position equals the data index.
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

import java.util.List;

public class DeviceTypeAdapter extends ClickableListAdapter<CSDeviceInfo, DeviceTypeAdapter.DeviceTypeViewHolder> {

    /**
     * Uses the two-argument base constructor, so no child click listener is passed, unlike
     * DeviceConnectAdapter.
     */
    public DeviceTypeAdapter(Context context, List<CSDeviceInfo> list) {
        super(context, list);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DeviceTypeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CSDeviceInfo info = data.get(position);

        // A data source that matches no branch gets no text or icon set in this method.
        if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC) {
            holder.typeNameView.setText("C6306A");
            holder.typeIconView.setImageResource(R.drawable.ic_device_stethoscope);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG) {
            holder.typeNameView.setText("C6306AECG");
            holder.typeIconView.setImageResource(R.drawable.ic_device_stethoscope);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_TW1 || info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_HAIER1 || info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_MANNIU1) {
            holder.typeNameView.setText("TW1");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_BLUEX) {
            holder.typeNameView.setText("BLUEX");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_G28) {
            holder.typeNameView.setText("X5");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_G28W) {
            holder.typeNameView.setText("G28W");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH) {
            holder.typeNameView.setText("G28W");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA) {
            holder.typeNameView.setText("X5");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH) {
            holder.typeNameView.setText("YH-W20 Lite");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHS) {
            holder.typeNameView.setText("ZHS");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL) {
            holder.typeNameView.setText("BP TAG");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bp);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_RING) {
            holder.typeNameView.setText("VitaRing");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaring);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING) {
            holder.typeNameView.setText("AuraRing");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaring);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_XWD_RING) {
            holder.typeNameView.setText("VistaRing");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaring);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING) {
            holder.typeNameView.setText("Ring X");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaring);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_TONY_RING) {
            holder.typeNameView.setText("MoovRing");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaring);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP) {
            holder.typeNameView.setText("KH-NIBP");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bp);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG || info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
            holder.typeNameView.setText("VitaArm");
            holder.typeIconView.setImageResource(R.drawable.ic_device_vitaarm);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            holder.typeNameView.setText("KT");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
            holder.typeNameView.setText("BP TAG");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bp);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH) {
            holder.typeNameView.setText("G3");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH) {
            holder.typeNameView.setText("MOHO");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH) {
            holder.typeNameView.setText("FD182");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH) {
            holder.typeNameView.setText("HolyWatch GT");
            holder.typeIconView.setImageResource(R.drawable.ic_device_bop);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1) {
            // R1 uses ic_bp_device here, while DeviceConnectAdapter shows R1 devices with
            // ic_bp_black_watch.
            holder.typeNameView.setText("小黑表");
            holder.typeIconView.setImageResource(R.drawable.ic_bp_device);
        } else if (info.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            holder.typeNameView.setText("UT9201");
            holder.typeIconView.setImageResource(R.drawable.ic_device_stethoscope);
        }



        // The listener is replaced on every bind and captures this bind's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceTypeAdapter.this.clickListener != null) {
                    DeviceTypeAdapter.this.clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public DeviceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceTypeViewHolder(inflater.inflate(R.layout.item_layout_devive_type, parent, false));
    }

    @Override
    public int getItemCount() {
        // There are no extra rows, so the count equals the number of device types.
        return data.size();
    }

    class DeviceTypeViewHolder extends RecyclerView.ViewHolder {
        TextView typeNameView;
        ImageView typeIconView;

        public DeviceTypeViewHolder(View itemView) {
            super(itemView);
            typeNameView = itemView.findViewById(R.id.tv_type_name);
            typeIconView = itemView.findViewById(R.id.iv_device_icon);
        }
    }

}
