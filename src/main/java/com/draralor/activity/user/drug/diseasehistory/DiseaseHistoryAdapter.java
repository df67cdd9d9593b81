/*
 * Shows a selectable disease-history list followed by one extra trailing row used to add a new
 * entry. getItemCount reports one more row than the data list holds, and onBindViewHolder treats
 * the last position as the add row and every earlier position as data.get(position). Taps are not
 * handled here: each is forwarded to the inherited child-click listener with the row position and
 * an action code, 2 for add, 3 for the row body and 4 for the checkbox. After the caller changes
 * the data or a bean's selection, it calls refreshData or refreshItem so rows are rebound.
 */
package com.draralor.activity.user.drug.diseasehistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.base.ClickableListAdapter;

import java.util.List;

public class DiseaseHistoryAdapter extends ClickableListAdapter<DiseaseHistoryBean,DiseaseHistoryAdapter.DiseaseHistoryHolder>{

    public DiseaseHistoryAdapter(Context context, List<DiseaseHistoryBean> data, OnItemChildClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public DiseaseHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiseaseHistoryHolder(inflater.inflate(R.layout.item_disease_history, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DiseaseHistoryHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // The last position has no bean behind it. With an empty list, position 0 is this add row,
        // since the count is then 1.
        if (position == getItemCount() - 1) {
            // 添加按钮
            holder.container.setVisibility(View.GONE);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(childClickListener!=null){
                        childClickListener.onItemChildClick(position,2,null);
                    }
                }
            });
        } else {
            // Visibility is reset here because a holder recycled from the add row arrives with its
            // container hidden.
            holder.container.setVisibility(View.VISIBLE);
            DiseaseHistoryBean historyBean = data.get(position);
            if (historyBean != null) {
                holder.checkImage.setImageResource(historyBean.isSelect() ? R.drawable.checkbox_selected : R.drawable.checkbox_unselect);
                holder.nameText.setText(historyBean.getIllness());
                // A time of 0 leaves the duration blank. Otherwise the number is followed by the
                // months text, so 6 shows as "6" plus that string.
                if (historyBean.getIllnesstime() == 0) {
                    holder.durationText.setText("");
                } else {
                    holder.durationText.setText(historyBean.getIllnesstime() + context.getString(R.string.months));
                }
            }
            // The position is captured at bind time, so listeners report outdated indexes unless
            // rows are rebound after inserts or removals.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(childClickListener!=null){
                        childClickListener.onItemChildClick(position,3,null);
                    }
                }
            });
            // 选择
            holder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(childClickListener!=null){
                        childClickListener.onItemChildClick(position,4,null);
                    }
                }
            });
        }
    }

    /**
     * Replaces the listener passed to the constructor. Listeners already attached read this field
     * at click time, so they pick up the new one.
     */
    public void setListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Redraws the whole list, including the trailing add row, after the data list changed.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Redraws one disease row after its selection or duration changed.
     */
    public void refreshItem(int position) {
        // Data rows share indexes with the list, so position here is the index in data; passing
        // data.size() redraws the add row.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the trailing add row.
        return data.size() + 1;
    }

    class DiseaseHistoryHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView checkImage;
        TextView nameText,durationText,actionText;

        public DiseaseHistoryHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.container);
            nameText = (TextView) itemView.findViewById(R.id.name);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            actionText = (TextView) itemView.findViewById(R.id.action);
            checkImage = (ImageView) itemView.findViewById(R.id.check);
        }
    }
}
