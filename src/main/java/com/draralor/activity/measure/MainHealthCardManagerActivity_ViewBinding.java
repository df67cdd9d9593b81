/*
 * Finds the RecyclerView by id and stores it in MainHealthCardManagerActivity.mListRv; the lookup
 * throws if the view is absent. unbind clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.draralor.activity.measure;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class MainHealthCardManagerActivity_ViewBinding implements Unbinder {
  private MainHealthCardManagerActivity target;

  public MainHealthCardManagerActivity_ViewBinding(MainHealthCardManagerActivity target,
      View source) {
    this.target = target;

    target.mListRv = Utils.findRequiredViewAsType(source, R.id.main_health_card_manager_activity_view, "field 'mListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainHealthCardManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListRv = null;
  }
}
