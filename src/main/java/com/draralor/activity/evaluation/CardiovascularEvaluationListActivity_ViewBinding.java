/*
 * Connects both card views in the layout to clickCard through debounced listeners, so quick repeat
 * taps are dropped, and keeps the views so unbind can detach them. unbind may run only once,
 * because a second call throws.
 */
package com.draralor.activity.evaluation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class CardiovascularEvaluationListActivity_ViewBinding implements Unbinder {
    private CardiovascularEvaluationListActivity target;

    private View nowCardView;
    private View historyCardView;

    public CardiovascularEvaluationListActivity_ViewBinding(final CardiovascularEvaluationListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from source, and the text names the bound
        // method for that error message.
        view = Utils.findRequiredView(source, R.id.card_view_evaluation_cardio_now, "method 'clickCard'");
        nowCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickCard(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.card_view_evaluation_cardio_history, "method 'clickCard'");
        historyCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickCard(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks the bindings as cleared, so a repeated unbind throws instead of
        // touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listeners stops later clicks from reaching clickCard on the released
        // activity.
        nowCardView.setOnClickListener(null);
        nowCardView = null;
        historyCardView.setOnClickListener(null);
        historyCardView = null;
    }
}
