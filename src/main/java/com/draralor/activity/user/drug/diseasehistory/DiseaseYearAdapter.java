/*
 * Lists disease-history beans with a checkbox, a name, a derived onset year and a duration, one
 * row per bean with no extra rows. A tap anywhere on a row is forwarded to the inherited
 * item-click listener with its position. Selection state is only read from each bean, so the
 * caller toggles it and rebinds.
 */
package com.draralor.activity.user.drug.diseasehistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.base.ClickableListAdapter;

import java.util.Calendar;
import java.util.List;

public class DiseaseYearAdapter extends ClickableListAdapter<DiseaseHistoryBean,DiseaseYearAdapter.DiseaseYearHolder>{

    public DiseaseYearAdapter(Context context, List<DiseaseHistoryBean> data, OnItemClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public DiseaseYearHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiseaseYearHolder(inflater.inflate(R.layout.item_disease_year, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(DiseaseYearHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final DiseaseHistoryBean yearBean = data.get(position);
        if (yearBean != null) {
            // 选择
            holder.checkImage.setImageResource(yearBean.isSelect() ? R.drawable.checkbox_selected : R.drawable.checkbox_unselect);

            holder.nameText.setText(yearBean.getIllness());
            // 患病年份
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            holder.yearText.setText(String.format(context.getString(R.string.sick_by_year),(currentYear - yearBean.getIllnesstime())));
            // 患病时长
            holder.durationText.setText(String.format(context.getString(R.string.sick_again),yearBean.getIllnesstime()));

            // Only non-null beans get a click listener, and the position is captured when the row
            // is bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(clickListener!=null){
                       clickListener.onItemClick(position);
                   }
               }
           });
        }
    }



    @Override
    public int getItemCount() {
        // There is no trailing row here, unlike the history list.
        return data.size();
    }

    class DiseaseYearHolder extends RecyclerView.ViewHolder {

        ImageView checkImage;
        TextView nameText,yearText,durationText;

        public DiseaseYearHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.year_illness_name);
            durationText = (TextView) itemView.findViewById(R.id.year_duration);
            yearText = (TextView) itemView.findViewById(R.id.year);
            checkImage = (ImageView) itemView.findViewById(R.id.year_check);
        }
    }
}
