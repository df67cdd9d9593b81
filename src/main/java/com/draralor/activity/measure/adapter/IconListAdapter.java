/*
 * Binds BaseBean rows into a layout with a left icon, a label and a right arrow, on top of
 * ClickableListAdapter, which supplies the data list, the inflater and its own base binding. The
 * label comes from each payload's toString. The bean's flag hides the arrow, and its type picks
 * the left icon.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;

import java.util.List;

public class IconListAdapter extends ClickableListAdapter<BaseBean, IconListAdapter.IconHolder> {
    private boolean showIcons = true;

    public IconListAdapter(Context context, List<BaseBean> data) {
        super(context, data);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(IconHolder holder, final int position) {
        // The base-class binding runs first, so the row-specific views below are set after it.
        super.onBindViewHolder(holder, position);
        BaseBean baseBean = data.get(position);
        if (baseBean != null) {
            // The label is the payload's toString, so the payload can be any object, for example a
            // plain String.
            holder.labelText.setText(baseBean.getData().toString());

            // When the flag is set, the arrow is hidden with INVISIBLE rather than GONE, so it
            // keeps its space and labels stay aligned with rows that show it.
            if (baseBean.isFlag()) {
                holder.rightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.VISIBLE);
            }

            // Only types 5, 1, 3 and 2 set a left icon. Any other type keeps the image already in
            // the view, whether from the layout or from an earlier binding of a reused row.
            if (baseBean.getType() == 5) {
                holder.leftIcon.setImageResource(R.drawable.icon_home_comprehensive);
            } else if (baseBean.getType() == 1) {
                holder.leftIcon.setImageResource(R.drawable.ic_triangular_arrow_blue);
            } else if (baseBean.getType() == 3) {
                holder.leftIcon.setImageResource(R.drawable.ic_parameters_spo2);
            } else if (baseBean.getType() == 2) {
                holder.leftIcon.setImageResource(R.drawable.icon_home_step);
            }
        }

    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout whatever the view type, so the holder always has all three
        // views.
        return new IconHolder(inflater.inflate(R.layout.item_list_icran_text, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class IconHolder extends RecyclerView.ViewHolder {

        public ImageView leftIcon;
        public ImageView rightIcon;
        public TextView labelText;

        public IconHolder(View itemView) {
            super(itemView);

            leftIcon = itemView.findViewById(R.id.left_icon);
            rightIcon = itemView.findViewById(R.id.right_icon);
            labelText = itemView.findViewById(R.id.label_text);
        }
    }
}
