/*
 * Shows a list of BaseBean items as color swatches in a RecyclerView, with each row inflated from
 * one layout that holds two ImageViews. Binding paints the first image's background with the
 * item's getType() value as a color. The item's flag decides whether selection rings or plain
 * white are drawn over it.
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

public class DialColorAdapter extends ClickableListAdapter<BaseBean, DialColorAdapter.ColorViewHolder> {

    public DialColorAdapter(Context context, List<BaseBean> data) {
        super(context, data);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Both branches set both images, so a recycled row that was selected before shows no
        // leftover ring when it is rebound to an unselected item.
        if (data.get(position).isFlag()) {
            holder.ivFirst.setImageResource(R.drawable.shape_circle_color_checked);
            holder.ivSecond.setImageResource(R.drawable.shape_circle_color_unchecked);
        } else {
            holder.ivFirst.setImageResource(R.color.white);
            holder.ivSecond.setImageResource(R.color.white);
        }
        // getType() is passed to setBackgroundColor, so it is read as a packed ARGB color int and
        // not as a resource id.
        holder.ivFirst.setBackgroundColor(data.get(position).getType());
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ColorViewHolder(
                inflater.inflate(R.layout.custom_rv_content_dial_color, parent, false));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFirst, ivSecond;

        public ColorViewHolder(View itemView) {
            super(itemView);
            ivFirst = itemView.findViewById(R.id.iv_first);
            ivSecond = itemView.findViewById(R.id.iv_second);
        }
    }
}
