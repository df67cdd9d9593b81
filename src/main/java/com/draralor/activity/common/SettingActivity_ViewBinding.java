/*
 * Connects SettingActivity to its views by resource id. The constructor writes fourteen widgets
 * into the activity's fields: five CustomSwitchButtons, three TextViews and six EditTexts. It
 * attaches a click listener to twenty-four views, buttons and rows alike, all forwarding to the
 * activity's one doClick(View) handler, which has to branch on the view id. The clicked views are
 * kept here so unbind() can detach their listeners; unbind() clears both sets of references and
 * may be called only once.
 */
package com.draralor.activity.common;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; unbind() sets it to null, and a later unbind() checks this to
   * throw rather than clear twice.
   */
  private SettingActivity target;

  /**
   * Each View field keeps one clickable view only so unbind() can remove its listener; the
   * constructor decides which id each holds, so adding a clickable view takes a field, a
   * constructor block and a matching pair in unbind().
   */
  private View viewClear;

  private View viewLanguage;

  private View viewUnit;

  private View viewBindPhone;

  private View viewChangePassword;

  private View viewGuide;

  private View viewGuideHighWave;

  private View viewSoundFile;

  private View viewTrimTest;

  private View viewGuideSpo2;

  private View viewSpo2Measure;

  private View viewGuideHeart;

  private View viewConfirm;

  private View viewGuideNibp;

  private View viewNibpAlgorithm;

  private View viewNibpPlatformAlgorithm;

  private View viewModuleBind;

  private View viewSelfTest;

  private View viewBigFont;

  private View viewSubmitProblem;

  private View viewCalibrationGuide;

  private View viewSystemPrivacyProtect;

  private View viewWhiteList;

  private View viewCalibrationGuideBo;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * window. It has to run after setContentView, because before that the ids are not in the window
   * and the required lookups throw.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, for callers binding against a view other than the window; every lookup
   * goes through source.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step and throws if the id is missing or the
    // view has another type. Its message names the field from the description string, which points
    // to the binding a layout change broke.
    target.mlogMaxCsb = Utils.findRequiredViewAsType(source, R.id.csb_log_max, "field 'mlogMaxCsb'", CustomSwitchButton.class);
    target.mToastyCsb = Utils.findRequiredViewAsType(source, R.id.csb_toasty, "field 'mToastyCsb'", CustomSwitchButton.class);
    target.mWlanAutoUpdateCsb = Utils.findRequiredViewAsType(source, R.id.csb_wlan_auto_update, "field 'mWlanAutoUpdateCsb'", CustomSwitchButton.class);
    target.mHighWaveCsb = Utils.findRequiredViewAsType(source, R.id.csb_high_wave, "field 'mHighWaveCsb'", CustomSwitchButton.class);
    target.mTestNurseCsb = Utils.findRequiredViewAsType(source, R.id.csb_test_nurse, "field 'mTestNurseCsb'", CustomSwitchButton.class);
    target.mBindPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone, "field 'mBindPhoneTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTv'", TextView.class);
    target.mClinicStartEt = Utils.findRequiredViewAsType(source, R.id.et_clinic_start, "field 'mClinicStartEt'", EditText.class);
    target.mClinicEndEt = Utils.findRequiredViewAsType(source, R.id.et_clinic_end, "field 'mClinicEndEt'", EditText.class);
    target.mSelfTestResultTv = Utils.findRequiredViewAsType(source, R.id.tv_self_test_result, "field 'mSelfTestResultTv'", TextView.class);
    target.mSysEt = Utils.findRequiredViewAsType(source, R.id.et_sys, "field 'mSysEt'", EditText.class);
    target.mDiaEt = Utils.findRequiredViewAsType(source, R.id.et_dia, "field 'mDiaEt'", EditText.class);
    target.mTestModelTypeEt = Utils.findRequiredViewAsType(source, R.id.et_test_model_type, "field 'mTestModelTypeEt'", EditText.class);
    target.mTestModelOnOffEt = Utils.findRequiredViewAsType(source, R.id.et_test_model_on_off, "field 'mTestModelOnOffEt'", EditText.class);
    // The click-only views start here; inside each anonymous listener, doClick(View) is
    // ButterKnife's debounced callback and target.doClick(v) is the activity's handler, and they
    // only share a name.
    view = Utils.findRequiredView(source, R.id.tv_clear, "method 'doClick'");
    viewClear = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a re-enable task it
    // posts to the main thread has run, so tapping two settings rows at once, or one row twice,
    // reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_language, "method 'doClick'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unit, "method 'doClick'");
    viewUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bind_phone, "method 'doClick'");
    viewBindPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_password, "method 'doClick'");
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide, "method 'doClick'");
    viewGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide_high_wave, "method 'doClick'");
    viewGuideHighWave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sound_file, "method 'doClick'");
    viewSoundFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_trim_test, "method 'doClick'");
    viewTrimTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide_spo2, "method 'doClick'");
    viewGuideSpo2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_spo2_measure, "method 'doClick'");
    viewSpo2Measure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide_heart, "method 'doClick'");
    viewGuideHeart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // btn_confirm goes to the same doClick as the text rows, so the activity tells a confirm press
    // apart only by R.id.btn_confirm.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'doClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide_nibp, "method 'doClick'");
    viewGuideNibp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nibp_algorithm, "method 'doClick'");
    viewNibpAlgorithm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nibp_platform_algorithm, "method 'doClick'");
    viewNibpPlatformAlgorithm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_module_bind, "method 'doClick'");
    viewModuleBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_self_test, "method 'doClick'");
    viewSelfTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_big_font, "method 'doClick'");
    viewBigFont = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_problem, "method 'doClick'");
    viewSubmitProblem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // tv_calibration_guide here and tv_calibration_guide_bo below are separate views with separate
    // fields; doClick sees them only by their different ids.
    view = Utils.findRequiredView(source, R.id.tv_calibration_guide, "method 'doClick'");
    viewCalibrationGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_system_privacy_protect, "method 'doClick'");
    viewSystemPrivacyProtect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_white_list, "method 'doClick'");
    viewWhiteList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_calibration_guide_bo, "method 'doClick'");
    viewCalibrationGuideBo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local before nulling the field lets the check and the clearing below use
    // one reference; once this.target is null, any later call throws.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the view hierarchy be released; activity code that uses
    // these fields after unbind() sees null.
    target.mlogMaxCsb = null;
    target.mToastyCsb = null;
    target.mWlanAutoUpdateCsb = null;
    target.mHighWaveCsb = null;
    target.mTestNurseCsb = null;
    target.mBindPhoneTv = null;
    target.mVersionTv = null;
    target.mClinicStartEt = null;
    target.mClinicEndEt = null;
    target.mSelfTestResultTv = null;
    target.mSysEt = null;
    target.mDiaEt = null;
    target.mTestModelTypeEt = null;
    target.mTestModelOnOffEt = null;

    // Listeners are removed before references are dropped because each one holds target, so a view
    // left with its listener would keep the activity reachable and could still call doClick after
    // unbind().
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewUnit.setOnClickListener(null);
    viewUnit = null;
    viewBindPhone.setOnClickListener(null);
    viewBindPhone = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewGuide.setOnClickListener(null);
    viewGuide = null;
    viewGuideHighWave.setOnClickListener(null);
    viewGuideHighWave = null;
    viewSoundFile.setOnClickListener(null);
    viewSoundFile = null;
    viewTrimTest.setOnClickListener(null);
    viewTrimTest = null;
    viewGuideSpo2.setOnClickListener(null);
    viewGuideSpo2 = null;
    viewSpo2Measure.setOnClickListener(null);
    viewSpo2Measure = null;
    viewGuideHeart.setOnClickListener(null);
    viewGuideHeart = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewGuideNibp.setOnClickListener(null);
    viewGuideNibp = null;
    viewNibpAlgorithm.setOnClickListener(null);
    viewNibpAlgorithm = null;
    viewNibpPlatformAlgorithm.setOnClickListener(null);
    viewNibpPlatformAlgorithm = null;
    viewModuleBind.setOnClickListener(null);
    viewModuleBind = null;
    viewSelfTest.setOnClickListener(null);
    viewSelfTest = null;
    viewBigFont.setOnClickListener(null);
    viewBigFont = null;
    viewSubmitProblem.setOnClickListener(null);
    viewSubmitProblem = null;
    viewCalibrationGuide.setOnClickListener(null);
    viewCalibrationGuide = null;
    viewSystemPrivacyProtect.setOnClickListener(null);
    viewSystemPrivacyProtect = null;
    viewWhiteList.setOnClickListener(null);
    viewWhiteList = null;
    viewCalibrationGuideBo.setOnClickListener(null);
    viewCalibrationGuideBo = null;
  }
}
