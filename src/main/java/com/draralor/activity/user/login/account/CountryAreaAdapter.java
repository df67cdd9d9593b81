/*
 * Shows a list of country areas in a RecyclerView, each row giving the area name and its phone
 * code with a leading plus, and reports row taps by adapter position to a listener set through
 * setOnItemClickListener. The list is held by reference, so the caller owns it and must notify the
 * adapter after changing it.
 */
package com.draralor.activity.user.login.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.user.CountryAreaBean;

import java.util.List;

public class CountryAreaAdapter extends RecyclerView.Adapter<CountryAreaAdapter.CountryViewHolder> {
    private List<CountryAreaBean> countries;

    /**
     * Read at click time, not captured, so a listener set after rows exist still gets taps; with
     * none set, taps do nothing.
     */
    private CountryItemClickListener itemClickListener;

    public CountryAreaAdapter(List<CountryAreaBean> countries) {
        this.countries = countries;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_area, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // Row data is looked up by the holder's adapter position rather than by the position
        // argument.
        int adapterPosition = holder.getAdapterPosition();
        holder.nameView.setText(countries.get(adapterPosition).getName());
        // A phone code of 44 is shown as "+44".
        holder.codeView.setText(String.format("+%s", String.valueOf(countries.get(adapterPosition).getPhoneCode())));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_country_name);
            codeView = itemView.findViewById(R.id.tv_country_code);

            // Attached once per holder and reporting the current adapter position, so a recycled
            // row reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(CountryItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface CountryItemClickListener {
        void onItemClick(int position);
    }
}
