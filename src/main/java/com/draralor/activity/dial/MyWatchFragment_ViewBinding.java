/*
 * Looks up the edit label, list and empty-state tip in an inflated layout and stores them in
 * MyWatchFragment's fields, and routes clicks on the edit label to the fragment's onViewClicked.
 * The constructor does all lookups and fails if any required id is missing; unbind reverses it and
 * may be called only once.
 */
package com.draralor.activity.dial;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MyWatchFragment_ViewBinding implements Unbinder {
    private MyWatchFragment target;

    /**
     * Kept so unbind can detach the click listener after the fragment's own field has been
     * cleared.
     */
    private View viewTxtEdit;

    public MyWatchFragment_ViewBinding(final MyWatchFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.txt_edit, "field 'txtEdit' and method 'onViewClicked'");
        target.txtEdit = Utils.castView(view, R.id.txt_edit, "field 'txtEdit'", TextView.class);
        viewTxtEdit = view;
        // The debouncing listener drops rapid repeat taps, so onViewClicked runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.xxListView = Utils.findRequiredViewAsType(source, R.id.xx_list_view, "field 'xxListView'", RecyclerView.class);
        target.no_dial_tip = Utils.findRequiredViewAsType(source, R.id.no_dial_tip, "field 'no_dial_tip'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MyWatchFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtEdit = null;
        target.xxListView = null;
        target.no_dial_tip = null;

        viewTxtEdit.setOnClickListener(null);
        viewTxtEdit = null;
    }
}
