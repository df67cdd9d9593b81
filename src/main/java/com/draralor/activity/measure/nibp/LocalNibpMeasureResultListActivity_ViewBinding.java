package com.draralor.activity.measure.nibp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.c.c_2;

import com.draralor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binds the activity's list and refresh layout views by id. unbind clears them and may be called
 * only once.
 */
public class LocalNibpMeasureResultListActivity_ViewBinding implements Unbinder {
  private LocalNibpMeasureResultListActivity target;

  public LocalNibpMeasureResultListActivity_ViewBinding(LocalNibpMeasureResultListActivity target,
      View source) {
    this.target = target;

    target.mRv = c_2.d(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mSmartRefreshLayout = c_2.d(source, R.id.smartRefreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LocalNibpMeasureResultListActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mSmartRefreshLayout = null;
  }
}
