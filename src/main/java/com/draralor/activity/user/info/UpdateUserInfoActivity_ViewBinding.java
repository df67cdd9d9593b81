/*
 * Connects the update-profile screen's five clickable rows to UpdateUserInfoActivity.doClick and
 * removes those connections on unbind. The constructor looks up each row by id, keeps the view for
 * unbind and sets a listener that forwards the tapped view, so doClick can switch on its id.
 * unbind drops the target and every listener so the views no longer reach the activity. A second
 * unbind throws.
 */
package com.draralor.activity.user.info;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class UpdateUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private UpdateUserInfoActivity target;

  private View relatedThirdAccountView;

  private View avatarLayoutView;

  private View nameLayoutView;

  private View actionExitView;

  private View mechanicLoginLayoutView;

  public UpdateUserInfoActivity_ViewBinding(final UpdateUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string is
    // used in that error; each view is kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.related_third_account, "method 'doClick'");
    relatedThirdAccountView = view;
    // DebouncingOnClickListener turns rapid repeat taps into one call. Each row forwards to
    // target.doClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar_layout, "method 'doClick'");
    avatarLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.name_layout, "method 'doClick'");
    nameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_exit, "method 'doClick'");
    actionExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mechanic_login_layout, "method 'doClick'");
    mechanicLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second unbind, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    relatedThirdAccountView.setOnClickListener(null);
    relatedThirdAccountView = null;
    avatarLayoutView.setOnClickListener(null);
    avatarLayoutView = null;
    nameLayoutView.setOnClickListener(null);
    nameLayoutView = null;
    actionExitView.setOnClickListener(null);
    actionExitView = null;
    mechanicLoginLayoutView.setOnClickListener(null);
    mechanicLoginLayoutView = null;
  }
}
