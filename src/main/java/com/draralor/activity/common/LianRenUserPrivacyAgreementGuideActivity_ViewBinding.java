/*
 * Wires the privacy activity's annotated fields and its click handler to views found under a root
 * view, and undoes that wiring on unbind. The constructor looks up each required view by id,
 * assigns the typed fields and attaches listeners that forward to the activity's doClick. The two
 * clickable views are kept in fields so unbind can detach their listeners.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class LianRenUserPrivacyAgreementGuideActivity_ViewBinding implements Unbinder {
  private LianRenUserPrivacyAgreementGuideActivity target;

  private View view7f090071;

  private View view7f090072;

  public LianRenUserPrivacyAgreementGuideActivity_ViewBinding(
      LianRenUserPrivacyAgreementGuideActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public LianRenUserPrivacyAgreementGuideActivity_ViewBinding(
      final LianRenUserPrivacyAgreementGuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.user_privacy_btn, "field 'mAgreeBtn' and method 'doClick'");
    target.mAgreeBtn = Utils.castView(view, R.id.user_privacy_btn, "field 'mAgreeBtn'", Button.class);
    view7f090071 = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // handled, so a rapid double tap is delivered once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mContentTv'", TextView.class);
    target.mCb = Utils.findRequiredViewAsType(source, R.id.cb1, "field 'mCb'", CheckBox.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exit_btn, "method 'doClick'");
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LianRenUserPrivacyAgreementGuideActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgreeBtn = null;
    target.mContentTv = null;
    target.mCb = null;
    target.mTipTv = null;

    view7f090071.setOnClickListener(null);
    view7f090071 = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
