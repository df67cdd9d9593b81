/*
 * Binds a list of ProductActiveLogTable records to item_product_list rows showing the device id,
 * the license as SN, a formatted activation time and a coloured status. The two-argument
 * onBindViewHolder delegates to the payload version, which does all the work. Each row's click
 * reports its position to the listener stored through setOnItemClickListener.
 */
package com.draralor.test.adapter;

import com.draralor.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.base.ClickableListAdapter;
import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.utils.CSDateFormatUtil;

import java.util.Arrays;
import java.util.List;

public class ProductListAdapter extends ClickableListAdapter<ProductActiveLogTable, ProductListAdapter.ProductViewHolder> {


    public ProductListAdapter(Context context, List<ProductActiveLogTable> data) {
        super(context, data);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        // Stores into the clickListener field inherited from ClickableListAdapter. Rows read it at
        // click time, so a listener set after binding still receives clicks.
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The placeholder payload list is ignored by the three-argument method, so this is always
        // a full bind.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, @SuppressLint("RecyclerView") final int position, List payloads) {
        ProductActiveLogTable bean = data.get(position);
        // A null entry leaves the recycled row's texts as they were, though the click listener
        // below is still replaced.
        if (bean != null) {
            holder.idText.setText("ID：" + bean.getDeviceId());
            holder.snText.setText("SN：" + bean.getLicense());
            holder.activateTimeText.setText("激活时间：" + CSDateFormatUtil.format(bean.getActiveTime(), "yyyy-MM-dd HH:mm:ss"));
            // Only status 1 shows success in green; any other value, such as 0 or 2, shows failure
            // in red.
            if (1 == bean.getActiveStatus()) {
                holder.statusText.setText("激活状态：成功");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_green));
            } else {
                holder.statusText.setText("激活状态：失败");
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            }
        }
        // The listener captures the position given at bind time and reports that index, not the
        // holder's current adapter position.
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
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ProductViewHolder(inflater.inflate(R.layout.item_product_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView activateTimeText;
        TextView idText;
        TextView snText;
        TextView statusText;


        /**
         * Looks up the four text views once per inflated row, so binding does not search the view
         * tree again.
         */
        private ProductViewHolder(View view) {
            super(view);
            activateTimeText = (TextView) view.findViewById(R.id.item_activate_time);
            idText = (TextView) view.findViewById(R.id.item_activate_id);
            snText = (TextView) view.findViewById(R.id.item_activate_sn);
            statusText = (TextView) view.findViewById(R.id.item_activate_status);
        }
    }
}
