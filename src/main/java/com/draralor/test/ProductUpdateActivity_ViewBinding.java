/*
 * Binds the update activity's layout. Thirteen views are stored in the activity's fields, and four
 * clickable views send their clicks to its doClick. Only the start/stop label is both a field and
 * a click source. The file-path row, clear and cancel are kept here only so unbind can remove
 * their listeners. unbind clears every field and listener and throws IllegalStateException if the
 * bindings were already cleared.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductUpdateActivity_ViewBinding implements Unbinder {
  private ProductUpdateActivity target;

  /**
   * These four views are the click sources whose listeners unbind removes.
   */
  private View startOrStopView;

  private View filePathView;

  private View clearView;

  private View cancelView;

  public ProductUpdateActivity_ViewBinding(final ProductUpdateActivity target, View source) {
    this.target = target;

    View view;
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'mNumTv'", TextView.class);
    target.mFailNumTv = Utils.findRequiredViewAsType(source, R.id.tv_fail_num, "field 'mFailNumTv'", TextView.class);
    // The start-time field is bound to the tv_update_start_time id, not tv_start_time.
    target.mStartTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_update_start_time, "field 'mStartTimeTv'", TextView.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mResultTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // Each listener is a DebouncingOnClickListener that drops a click arriving before the previous
    // one was handled. It forwards the view to doClick, which tells the sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mProgressBarRl = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'mProgressBarRl'", RelativeLayout.class);
    target.mProgressbarIv = Utils.findRequiredViewAsType(source, R.id.iv_progressbar, "field 'mProgressbarIv'", ImageView.class);
    target.mBluetoothHeaderEt = Utils.findRequiredViewAsType(source, R.id.et_header, "field 'mBluetoothHeaderEt'", EditText.class);
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mProgressTv'", TextView.class);
    target.mFilePathTv = Utils.findRequiredViewAsType(source, R.id.tv_file_path, "field 'mFilePathTv'", TextView.class);
    target.mUpdateVersionBeforeTv = Utils.findRequiredViewAsType(source, R.id.tv_update_version_before, "field 'mUpdateVersionBeforeTv'", TextView.class);
    target.mUpdateVersionAfterTv = Utils.findRequiredViewAsType(source, R.id.tv_update_version_after, "field 'mUpdateVersionAfterTv'", TextView.class);
    // The ll_file_path row is a click source only. The tv_file_path label bound above is a
    // separate view.
    view = Utils.findRequiredView(source, R.id.ll_file_path, "method 'doClick'");
    filePathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear, "method 'doClick'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'doClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a repeated call hits the check above.
    this.target = null;

    target.mNumTv = null;
    target.mFailNumTv = null;
    target.mStartTimeTv = null;
    target.mResultTv = null;
    target.mStartOrStopTv = null;
    target.mRv = null;
    target.mProgressBarRl = null;
    target.mProgressbarIv = null;
    target.mBluetoothHeaderEt = null;
    target.mProgressTv = null;
    target.mFilePathTv = null;
    target.mUpdateVersionBeforeTv = null;
    target.mUpdateVersionAfterTv = null;

    // Listeners are removed from the views before the references are dropped, so the views no
    // longer call back into the activity.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
    filePathView.setOnClickListener(null);
    filePathView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
