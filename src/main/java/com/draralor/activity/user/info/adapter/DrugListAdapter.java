/*
 * Shows an editable list of drug entries, each row with name and dose fields and a delete icon.
 * Rows bind from the data list inherited from ClickableListAdapter. A delete click removes that
 * entry from the list, so the caller's data shrinks too if it passed in the same list.
 */
package com.draralor.activity.user.info.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.drug.AddDrugsBean;
import com.draralor.base.ClickableListAdapter;

import java.util.List;

public class DrugListAdapter  extends ClickableListAdapter<AddDrugsBean, DrugListAdapter.DrugViewHolder> {


    public DrugListAdapter(Context context, List<AddDrugsBean> data) {
        super(context, data);
    }

    @Override
    public DrugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrugViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_drug_item, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final DrugViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // With a null list, only the superclass binding runs and the row fields are left as
        // inflated.
        if (data != null) {
            final AddDrugsBean addDrugsBean = data.get(position);
            holder.nameEdit.setText(addDrugsBean.getDrugName());
            holder.doseEdit.setText(addDrugsBean.getDose());

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing every row, rather than only the removed one, rebinds each delete
                    // listener with its new position. For example, removing index 1 of three
                    // entries makes the former index 2 rebind as 1.
                    data.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up the row's three views once per inflated row, so rebinding needs no further
     * searches.
     */
    public class DrugViewHolder extends RecyclerView.ViewHolder {
        EditText nameEdit;
        EditText doseEdit;
        ImageView deleteButton;

        private DrugViewHolder(View view) {
            super(view);
            nameEdit = (EditText) view.findViewById(R.id.edit_drug_name);
            doseEdit = (EditText) view.findViewById(R.id.edit_drug_dosage);
            deleteButton = view.findViewById(R.id.img_btn_delete);

        }
    }
}
