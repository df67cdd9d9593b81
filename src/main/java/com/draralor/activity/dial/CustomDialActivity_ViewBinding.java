/*
 * Binds the views of a CustomDialActivity layout to the activity's fields and routes clicks from
 * five views to its onViewClicked method. The constructor looks each view up by id in the given
 * source view. unbind later undoes this, and it may be called only once per binding.
 */
package com.draralor.activity.dial;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class CustomDialActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value here marks the binding as already cleared.
   */
  private CustomDialActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's matching field has been set
   * to null.
   */
  private View dialSelectPicView;

  private View dialResetView;

  private View syncWatchView;

  /**
   * The cancel view gets a listener but no activity field, so this reference is the only way to
   * detach it.
   */
  private View firstClickableView;

  private View secondClickableView;

  public CustomDialActivity_ViewBinding(CustomDialActivity target, View source) {
    this.target = target;

    // The required lookups throw if the id is missing or the view has the wrong type, and the
    // quoted description appears in the error message.
    target.xxListView = Utils.findRequiredViewAsType(source, R.id.xx_listView, "field 'xxListView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dial_select_pic, "field 'dial_select_pic' and method 'onViewClicked'");
    target.dial_select_pic = Utils.castView(view, R.id.dial_select_pic, "field 'dial_select_pic'", TextView.class);
    dialSelectPicView = view;
    // The debouncing listener ignores further clicks that arrive in quick succession after a
    // handled one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound view shares this one handler, so the activity must tell them apart by the id
        // of v.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dial_reset, "field 'dial_reset' and method 'onViewClicked'");
    target.dial_reset = Utils.castView(view, R.id.dial_reset, "field 'dial_reset'", TextView.class);
    dialResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_wathch, "field 'syncWathch' and method 'onViewClicked'");
    target.syncWathch = Utils.castView(view, R.id.sync_wathch, "field 'syncWathch'", TextView.class);
    syncWatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.mergeBitmap = Utils.findRequiredViewAsType(source, R.id.merge_bitmap, "field 'mergeBitmap'", RoundedImageView.class);
    // Looked up as a plain View because only its click matters here.
    view = Utils.findRequiredView(source, R.id.dial_cancel, "method 'onViewClicked'");
    firstClickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_return, "method 'onViewClicked'");
    secondClickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    CustomDialActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xxListView = null;
    target.dial_select_pic = null;
    target.dial_reset = null;
    target.syncWathch = null;
    target.progressBar = null;
    target.mergeBitmap = null;

    // Listeners are removed through the binding's own references because the activity fields above
    // are already null.
    dialSelectPicView.setOnClickListener(null);
    dialSelectPicView = null;
    dialResetView.setOnClickListener(null);
    dialResetView = null;
    syncWatchView.setOnClickListener(null);
    syncWatchView = null;
    firstClickableView.setOnClickListener(null);
    firstClickableView = null;
    secondClickableView.setOnClickListener(null);
    secondClickableView = null;
  }
}
