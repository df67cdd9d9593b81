/*
 * Looks up the required RecyclerView with id xx_listView in the fragment's layout and stores it in
 * the fragment. unbind clears it.
 */
package com.draralor.activity.dial;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class CustomWatchFragment_ViewBinding implements Unbinder {
  private CustomWatchFragment target;

  public CustomWatchFragment_ViewBinding(CustomWatchFragment target, View source) {
    this.target = target;

    target.xxListView = Utils.findRequiredViewAsType(source, R.id.xx_listView, "field 'xxListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CustomWatchFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xxListView = null;
  }
}
