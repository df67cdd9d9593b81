/*
 * Connects SportMapActivity's view fields to views in the given layout and sends clicks on seven
 * views to its doClick. The constructor looks up each id, fails if a view is missing or of the
 * wrong type, and stores it in the activity. It also keeps each clickable view in its own field so
 * unbind can detach the listener. unbind clears the activity's fields and those listeners and may
 * be called only once.
 */
package com.draralor.activity.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.draralor.R;

public class SportMapActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null afterwards marks the bindings as
     * released.
     */
    private SportMapActivity target;

    /**
     * These views are kept only so unbind can remove their listeners. The shrink view is held here
     * even though the activity has no field for it.
     */
    private View view2131298062;
    private View view2131298061;
    private View view2131298063;
    private View view2131298064;
    private View view2131298065;
    private View view2131296806;
    private View view2131296737;

    /**
     * source is the root searched for every id. Each id bound in the activity must be present in
     * it. The text passed to each lookup only labels the error for a missing or mistyped view.
     */
    public SportMapActivity_ViewBinding(final SportMapActivity target, View source) {
        this.target = target;

        View view;
        target.mValueCl = Utils.findRequiredViewAsType(source, R.id.sport_map_cl_value, "field 'mValueCl'", ConstraintLayout.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.sport_map_tv_time, "field 'mTimeTv'", TextView.class);
        target.mDistanceTv = Utils.findRequiredViewAsType(source, R.id.sport_map_tv_km, "field 'mDistanceTv'", TextView.class);
        target.mHrTv = Utils.findRequiredViewAsType(source, R.id.sport_map_tv_hr, "field 'mHrTv'", TextView.class);
        target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.sport_map_tv_speed, "field 'mSpeedTv'", TextView.class);
        target.mCaloriesTv = Utils.findRequiredViewAsType(source, R.id.sport_map_tv_cal, "field 'mCaloriesTv'", TextView.class);
        // A view that both fills a field and takes clicks is found once with findRequiredView and
        // then cast, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.sport_map_tv_map, "field 'mSportMapTv' and method 'doClick'");
        target.mSportMapTv = Utils.castView(view, R.id.sport_map_tv_map, "field 'mSportMapTv'", TextView.class);
        view2131298062 = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one, on any bound
        // view, has finished being handled. A fast double tap on pause or resume therefore acts
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The listener passes on the clicked view itself, so doClick can branch on its id.
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.sport_map_tv_resume, "field 'mGoOnTv' and method 'doClick'");
        target.mGoOnTv = Utils.castView(view, R.id.sport_map_tv_resume, "field 'mGoOnTv'", TextView.class);
        view2131298061 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.sport_map_tv_pause, "field 'mPauseTv' and method 'doClick'");
        target.mPauseTv = Utils.castView(view, R.id.sport_map_tv_pause, "field 'mPauseTv'", TextView.class);
        view2131298063 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.sport_map_tv_stop, "field 'mStopTv' and method 'doClick'");
        target.mStopTv = Utils.castView(view, R.id.sport_map_tv_stop, "field 'mStopTv'", TextView.class);
        view2131298064 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.sport_map_tv_unlock, "field 'mUnlockTv' and method 'doClick'");
        target.mUnlockTv = Utils.castView(view, R.id.sport_map_tv_unlock, "field 'mUnlockTv'", TextView.class);
        view2131298065 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.sport_map_iv_lock, "field 'mLockIv' and method 'doClick'");
        target.mLockIv = Utils.castView(view, R.id.sport_map_iv_lock, "field 'mLockIv'", ImageView.class);
        view2131296806 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
        target.mMapCl = Utils.findRequiredViewAsType(source, R.id.sport_map_cl_map, "field 'mMapCl'", ConstraintLayout.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.sport_map_mapview, "field 'mMapView'", MapView.class);
        target.mMapSpeedTv = Utils.findRequiredViewAsType(source, R.id.sport_map_map_tv_speed, "field 'mMapSpeedTv'", TextView.class);
        target.mMapTimeTv = Utils.findRequiredViewAsType(source, R.id.sport_map_map_tv_time, "field 'mMapTimeTv'", TextView.class);
        target.mMapDistanceTv = Utils.findRequiredViewAsType(source, R.id.sport_map_map_tv_km, "field 'mMapDistanceTv'", TextView.class);
        // Shrink has no field in the activity, only a click binding.
        view = Utils.findRequiredView(source, R.id.sport_map_iv_shrink, "method 'doClick'");
        view2131296737 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doClick(clickedView);
            }
        });
    }

    /**
     * Nulls the activity's view fields and detaches all seven listeners, so the views no longer
     * hold the activity. A second call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        SportMapActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call fails at the check above.
        this.target = null;

        target.mValueCl = null;
        target.mTimeTv = null;
        target.mDistanceTv = null;
        target.mHrTv = null;
        target.mSpeedTv = null;
        target.mCaloriesTv = null;
        target.mSportMapTv = null;
        target.mGoOnTv = null;
        target.mPauseTv = null;
        target.mStopTv = null;
        target.mUnlockTv = null;
        target.mLockIv = null;
        target.mMapCl = null;
        target.mMapView = null;
        target.mMapSpeedTv = null;
        target.mMapTimeTv = null;
        target.mMapDistanceTv = null;

        // Setting the listener to null drops the anonymous listener, which holds target.
        view2131298062.setOnClickListener(null);
        view2131298062 = null;
        view2131298061.setOnClickListener(null);
        view2131298061 = null;
        view2131298063.setOnClickListener(null);
        view2131298063 = null;
        view2131298064.setOnClickListener(null);
        view2131298064 = null;
        view2131298065.setOnClickListener(null);
        view2131298065 = null;
        view2131296806.setOnClickListener(null);
        view2131296806 = null;
        view2131296737.setOnClickListener(null);
        view2131296737 = null;
    }
}
