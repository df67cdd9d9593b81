/*
 * Lists dial styles as rows of three overlaid ImageViews, whose content depends on the row's
 * position and on each item's flag. The last row is kept for an add icon, the first row carries a
 * checked hub marker, and flagged rows show a delete icon. Every image is set on every bind, so
 * recycled rows keep nothing from earlier items.
 */
package com.draralor.activity.dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;

import java.util.List;

public class StyleAdapter extends ClickableListAdapter<BaseBean, StyleAdapter.StyleViewHolder> {

    public StyleAdapter(Context context, List<BaseBean> data) {
        super(context, data);
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The last item's own type is ignored, so with three items, position 2 shows the add icon.
        // In a one-item list, position 0 gets both the add icon and the checked marker.
        if (position == data.size() - 1) {
            holder.ivFirst.setImageResource(R.drawable.ic_curstom_dial_add);
        } else {
            // Here getType() is passed to setImageResource, so it is read as a drawable resource
            // id.
            holder.ivFirst.setImageResource(data.get(position).getType());
        }

        if (position == 0) {
            holder.ivSecond.setImageResource(R.drawable.ic_hub_checked);
        } else {
            holder.ivSecond.setImageResource(R.color.white);
        }

        if (data.get(position).isFlag()) {
            holder.ivThird.setImageResource(R.drawable.vector_delete_watch_dial);
        } else {
            holder.ivThird.setImageResource(R.color.white);
        }
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new StyleViewHolder(
                inflater.inflate(R.layout.custom_rv_content_dial_style_2, parent, false));
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFirst, ivSecond, ivThird;

        public StyleViewHolder(View itemView) {
            super(itemView);
            ivFirst = itemView.findViewById(R.id.iv_first);
            ivSecond = itemView.findViewById(R.id.iv_second);
            ivThird = itemView.findViewById(R.id.iv_third);

        }
    }

}
