/*
 * Wires a WatchTransferDialog to its inflated views through ButterKnife. The constructor finds
 * each required view in source, stores it in the dialog's fields and puts a debounced click
 * listener on the sync text that calls the dialog's onViewClicked. unbind reverses this work and
 * may run only once per binding.
 */
package com.draralor.activity.dial;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import com.draralor.R;

public class WatchTransferDialog_ViewBinding implements Unbinder {
  private WatchTransferDialog target;

  /**
   * Kept so that unbind can detach the click listener after the dialog's txtSync field has been
   * cleared.
   */
  private View txtSyncView;

  public WatchTransferDialog_ViewBinding(final WatchTransferDialog target, View source) {
    this.target = target;

    View view;
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtSize = Utils.findRequiredViewAsType(source, R.id.txt_size, "field 'txtSize'", TextView.class);
    target.txtDownNum = Utils.findRequiredViewAsType(source, R.id.txt_down_num, "field 'txtDownNum'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", RoundedImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The description string names both the field and the method, so a missing view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.txt_sync, "field 'txtSync' and method 'onViewClicked'");
    target.txtSync = Utils.castView(view, R.id.txt_sync, "field 'txtSync'", TextView.class);
    txtSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WatchTransferDialog target = this.target;
    // target is cleared before the fields, so a second unbind call throws here instead of touching
    // state that is already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtSize = null;
    target.txtDownNum = null;
    target.ivPic = null;
    target.progressBar = null;
    target.txtSync = null;
    target.rlBottom = null;

    txtSyncView.setOnClickListener(null);
    txtSyncView = null;
  }
}
