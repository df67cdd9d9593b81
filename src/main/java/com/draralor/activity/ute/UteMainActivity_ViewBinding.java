/*
 * Butter Knife binding for UteMainActivity: the constructor fills the activity's bottom navigation
 * view and view pager fields from the given root view, and unbind later sets both back to null.
 */
package com.draralor.activity.ute;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class UteMainActivity_ViewBinding implements Unbinder {
  private UteMainActivity target;

  public UteMainActivity_ViewBinding(UteMainActivity target, View source) {
    this.target = target;

    target.mMainBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bnv_main_bottom_menu, "field 'mMainBottomNavigationView'", BottomNavigationView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_main_viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UteMainActivity target = this.target;
    // The target reference is cleared before the fields, so unbind works once and any second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainBottomNavigationView = null;
    target.mViewPager = null;
  }
}
