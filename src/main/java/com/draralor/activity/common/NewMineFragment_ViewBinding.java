/*
 * Connects NewMineFragment to its inflated view tree by resource id. The constructor looks up six
 * widgets and stores them in the fragment's fields. It also attaches a click listener to fifteen
 * views, all forwarding to the fragment's one clickCard(View) handler, so that handler has to tell
 * them apart by id. Each clicked view is kept in a private field here so unbind() can later detach
 * its listener; unbind() clears both sets of references and may run only once per binding.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class NewMineFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; unbind() sets it to null, and that null is what makes a
   * second unbind() throw instead of clearing again.
   */
  private NewMineFragment target;

  /**
   * Each private View field keeps one clickable view only so unbind() can remove its listener. The
   * constructor decides which id each field holds, not the field name, so adding a clickable view
   * needs a field, a constructor block and a matching pair in unbind().
   */
  private View viewUserHead;

  private View viewElseDevice;

  private View viewUserManual;

  private View viewTestRecord;

  private View viewUnitComparison;

  private View viewSettings;

  private View viewFeedBack;

  private View viewItemDevice;

  private View viewItemAboutUs;

  private View viewItemAbout;

  private View viewItemDeleteTestData;

  private View viewItemAgreement;

  private View viewItemAboutPartner;

  private View viewItemDeviceUpdate;

  private View viewItemDeleteAlarmData;

  /**
   * source is the root of the fragment's layout. Every lookup is required: ButterKnife's Utils
   * throws if an id is missing from source or has the wrong type, and the message names the field
   * or method from the description string.
   */
  public NewMineFragment_ViewBinding(final NewMineFragment target, View source) {
    this.target = target;

    View view;
    // iv_user_head is both a field and a click target, so one lookup serves both, and castView
    // checks that the found view really is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_user_head, "field 'ivUserHead' and method 'clickCard'");
    target.ivUserHead = Utils.castView(view, R.id.iv_user_head, "field 'ivUserHead'", ImageView.class);
    viewUserHead = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a re-enable task it
    // posts to the main thread has run, so a quick double tap reaches clickCard once; the listener
    // captures target, which is why unbind() must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    // These views are only used through the fragment's fields, not clicked through here, so no
    // View field is kept and unbind() just nulls the fragment's field.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.tvUpdateNew = Utils.findRequiredViewAsType(source, R.id.tv_update_new, "field 'tvUpdateNew'", TextView.class);
    target.mMineFragmentSv = Utils.findRequiredViewAsType(source, R.id.mine_fragment_sv, "field 'mMineFragmentSv'", ScrollView.class);
    // From here each view is bound for clicks only; clickCard receives the clicked view, so a tap
    // on tv_share arrives with v.getId() equal to R.id.tv_share.
    view = Utils.findRequiredView(source, R.id.new_mine_fragment_view, "method 'clickCard'");
    viewElseDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hotline, "method 'clickCard'");
    viewItemDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_health_file, "method 'clickCard'");
    viewItemAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_date_report, "method 'clickCard'");
    viewUserManual = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "method 'clickCard'");
    viewTestRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_version_update, "method 'clickCard'");
    viewUnitComparison = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'clickCard'");
    viewItemAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_avatar, "method 'clickCard'");
    viewItemDeleteTestData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_user_info, "method 'clickCard'");
    viewItemAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weixin_qrcode, "method 'clickCard'");
    viewItemAboutPartner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cuff_history, "method 'clickCard'");
    viewItemDeviceUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_framingham_evaluation, "method 'clickCard'");
    viewFeedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_icvd_evaluation, "method 'clickCard'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_doctor, "method 'clickCard'");
    viewItemDeleteAlarmData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCard(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local before nulling the field lets the check and the clearing use the
    // same reference; once this.target is null, any later call throws.
    NewMineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the destroyed view tree be released; fragment code that touches these
    // fields after unbind() will find null.
    target.ivUserHead = null;
    target.tvName = null;
    target.tvAccount = null;
    target.tvAppVersion = null;
    target.tvUpdateNew = null;
    target.mMineFragmentSv = null;

    // Each listener is removed before its reference is dropped, since an attached listener holds
    // target and could still call clickCard after unbinding.
    viewUserHead.setOnClickListener(null);
    viewUserHead = null;
    viewElseDevice.setOnClickListener(null);
    viewElseDevice = null;
    viewItemDevice.setOnClickListener(null);
    viewItemDevice = null;
    viewItemAbout.setOnClickListener(null);
    viewItemAbout = null;
    viewUserManual.setOnClickListener(null);
    viewUserManual = null;
    viewTestRecord.setOnClickListener(null);
    viewTestRecord = null;
    viewUnitComparison.setOnClickListener(null);
    viewUnitComparison = null;
    viewItemAboutUs.setOnClickListener(null);
    viewItemAboutUs = null;
    viewItemDeleteTestData.setOnClickListener(null);
    viewItemDeleteTestData = null;
    viewItemAgreement.setOnClickListener(null);
    viewItemAgreement = null;
    viewItemAboutPartner.setOnClickListener(null);
    viewItemAboutPartner = null;
    viewItemDeviceUpdate.setOnClickListener(null);
    viewItemDeviceUpdate = null;
    viewFeedBack.setOnClickListener(null);
    viewFeedBack = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewItemDeleteAlarmData.setOnClickListener(null);
    viewItemDeleteAlarmData = null;
  }
}
