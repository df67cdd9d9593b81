/*
 * Attaches the profile fragment's two view fields and sends clicks from six views to clickCard,
 * then detaches them on unbind. Each clickable view is looked up as required and given a
 * DebouncingOnClickListener that calls clickCard. Each is stored in its own field so unbind can
 * remove its listener. The avatar view is both a field and a click source.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View view7f090207;

  private View view7f090579;

  private View view7f0900ab;

  private View view7f0900a7;

  private View view7f090857;

  private View view7f0900a5;

  /**
   * source is the fragment's root view. A lookup fails for any id missing from it, so the layout
   * must contain all seven ids used here.
   */
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_user_head, "field 'ivUserHead' and method 'clickCard'");
    target.ivUserHead = Utils.castView(view, R.id.iv_user_head, "field 'ivUserHead'", ImageView.class);
    view7f090207 = view;
    // Debouncing keeps a quick double tap from being delivered twice before the first click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll__mine_record, "method 'clickCard'");
    view7f090579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_self_maintenance, "method 'clickCard'");
    view7f0900ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_health_set, "method 'clickCard'");
    view7f0900a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weixin, "method 'clickCard'");
    view7f090857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_hotline, "method 'clickCard'");
    view7f0900a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCard(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // unbind may run only once; a second call throws because target is already cleared. Fields are
    // set to null and listeners removed so the views no longer point back to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserHead = null;
    target.tvName = null;

    view7f090207.setOnClickListener(null);
    view7f090207 = null;
    view7f090579.setOnClickListener(null);
    view7f090579 = null;
    view7f0900ab.setOnClickListener(null);
    view7f0900ab = null;
    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
    view7f090857.setOnClickListener(null);
    view7f090857 = null;
    view7f0900a5.setOnClickListener(null);
    view7f0900a5 = null;
  }
}
