/*
 * Binds MoovRingMainActivity's bottom navigation view and view pager, the two fields its initView
 * uses, by id from the given root view. A missing or wrongly typed view fails right away.
 */
package com.draralor.activity.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.naviagtion.CustomBottomNavigationView;

public class MoovRingMainActivity_ViewBinding implements Unbinder {
    private MoovRingMainActivity target;

    public MoovRingMainActivity_ViewBinding(MoovRingMainActivity moovRingMainActivity, View view) {
        this.target = moovRingMainActivity;
        moovRingMainActivity.mMainBottomNavigationView = Utils.findRequiredViewAsType(view, R.id.main_bottom_navigation_view, "field 'mMainBottomNavigationView'", CustomBottomNavigationView.class);
        moovRingMainActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MoovRingMainActivity moovRingMainActivity = this.target;
        if (moovRingMainActivity != null) {
            // Nulling target first means a second unbind reaches the exception. The activity
            // fields are cleared so that it holds no views after unbinding.
            this.target = null;
            moovRingMainActivity.mMainBottomNavigationView = null;
            moovRingMainActivity.mViewPager = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
