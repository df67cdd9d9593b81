/*
 * Shows a plain list of strings on top of ClickableListAdapter, one text row per entry. The
 * divider is hidden on the first row, and each row reports its position to the base class's click
 * listener.
 */
package com.draralor.activity.measure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;

import java.util.List;

public class TextListAdapter extends ClickableListAdapter<String, TextListAdapter.TextHolder> {

    public TextListAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(TextHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Only position 0 changes the divider. Other positions leave the visibility the view
        // already has, so a reused view keeps its divider state.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        }
        String result = data.get(position);
        // A null or empty string leaves the label as it was, which may be text from an earlier
        // binding.
        if (!TextUtils.isEmpty(result)) {
            holder.labelText.setText(result);
        }
        // The listener captures the position at bind time and is set after the base-class binding,
        // so it replaces any row listener the base class set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(inflater.inflate(R.layout.item_list_text, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class TextHolder extends RecyclerView.ViewHolder {

        public TextView labelText;
        public View divider;


        public TextHolder(View itemView) {
            super(itemView);

            labelText = itemView.findViewById(R.id.item_text);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }
}
