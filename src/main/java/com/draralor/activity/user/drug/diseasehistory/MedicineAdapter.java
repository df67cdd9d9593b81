/*
 * Feeds a ListView with medicine names from a list of TotalMedicineTable rows and reports which
 * name was tapped. getView reuses a recycled row and its tagged holder when one is given, then
 * rebinds the name text and its click listener.
 */
package com.draralor.activity.user.drug.diseasehistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.bean.drug.TotalMedicineTable;

import java.util.List;

/**
 * 药品列表
 */
public class MedicineAdapter extends BaseAdapter {

    private Context context;
    private List<TotalMedicineTable> medicines;
    /**
     * Called directly on each tap with no null check, so it must be non-null.
     */
    private MedicineSelectListener listener;

    public MedicineAdapter(Context context, List<TotalMedicineTable> medicines, MedicineSelectListener listener) {
        this.context = context;
        this.medicines = medicines;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with a medicine when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicineHolder holder;
        View v;

        // New rows get a holder stored as the view tag; recycled rows read it back instead of
        // searching their views again.
        if (convertView == null) {
            holder = new MedicineHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_search_medicine, null);
            holder.nameText = (TextView) v.findViewById(R.id.medicine_name);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (MedicineHolder) v.getTag();
        }

        // The name is captured in a final local so the listener sends the text shown when the row
        // was bound.
        final String name = medicines.get(position).getName();
        holder.nameText.setText(name);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.select(name);
            }
        });

        return v;
    }

    class MedicineHolder {
        TextView nameText;
    }

    public interface MedicineSelectListener {
        void select(String name);
    }
}
