/*
 * Shows a list of strings in an AdapterView, one row per string, each row inflated from the
 * listitem layout with its text put in tv_item. getView recycles rows: a new row stores a
 * ViewHolder in its tag, and a reused row reads it back, so findViewById runs only once per row.
 */
package com.draralor.prefs.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public StringListAdapter(Context c, List<String> items2) {
        this.context = c;
        this.items = items2;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int p) {
        return this.items.get(p);
    }

    @Override
    public long getItemId(int p) {
        // The position doubles as the id, so ids follow positions and change when items move.
        return (long) p;
    }

    @Override
    public View getView(int p, View v, ViewGroup arg2) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.listitem, null);
            holder.textView = (TextView) v.findViewById(R.id.tv_item);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.textView.setText(this.items.get(p));
        return v;
    }

    class ViewHolder {
        TextView textView;
    }
}
