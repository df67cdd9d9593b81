/*
 * Connects WriteSnActivity to its layout. The constructor looks up the edit field and the status
 * view by id, then attaches click listeners to the three buttons that forward to target.doClick.
 * It keeps each button view so unbind can detach its listener later. unbind clears the activity's
 * view fields and the listeners, and it may be called only once.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class WriteSnActivity_ViewBinding implements Unbinder {
  private WriteSnActivity target;

  private View readSnView;

  private View writeFalseView;

  private View writeTrueView;

  public WriteSnActivity_ViewBinding(final WriteSnActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent from source; the quoted text names the
    // field in that failure message.
    target.mEt = Utils.findRequiredViewAsType(source, R.id.et, "field 'mEt'", EditText.class);
    target.mStateTv = Utils.findRequiredViewAsType(source, R.id.tv_sn_state, "field 'mStateTv'", TextView.class);
    // The three buttons share one handler, and doClick on the activity tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.bt_read_sn, "method 'doClick'");
    readSnView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so rapid taps do
    // not start duplicate reads or writes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_false, "method 'doClick'");
    writeFalseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_true, "method 'doClick'");
    writeTrueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WriteSnActivity target = this.target;
    // target doubles as a bound flag: it is nulled below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEt = null;
    target.mStateTv = null;

    readSnView.setOnClickListener(null);
    readSnView = null;
    writeFalseView.setOnClickListener(null);
    writeFalseView = null;
    writeTrueView.setOnClickListener(null);
    writeTrueView = null;
  }
}
