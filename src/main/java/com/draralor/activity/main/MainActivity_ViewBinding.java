/*
 * Binds MainActivity's bottom navigation view and view pager by id from a root view, and fails at
 * once if either is missing or of the wrong type. Unbind clears both fields again.
 */
package com.draralor.activity.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.naviagtion.CustomBottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        this.target = mainActivity;
        mainActivity.mMainBottomNavigationView = Utils.findRequiredViewAsType(view, R.id.main_bottom_navigation_view, "field 'mMainBottomNavigationView'", CustomBottomNavigationView.class);
        mainActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MainActivity mainActivity = this.target;
        if (mainActivity != null) {
            // Clearing target first makes a second unbind fall through to the exception instead of
            // nulling the fields twice.
            this.target = null;
            mainActivity.mMainBottomNavigationView = null;
            mainActivity.mViewPager = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
