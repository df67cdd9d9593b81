/*
 * Builds the settings screen from stored values and writes each change back to the same stores.
 * initView fills the debug switches, the preset blood-pressure fields and the version from
 * PreferenceStore and CSPreferenceUtils. initListener saves each switch to the same store the
 * moment it flips, so the switches have no separate save step. Every row click goes through
 * doClick, which either opens another screen or runs a local action: the language or unit dialog,
 * cache clearing, the self-test, the battery-whitelist request, or saving the preset pressures.
 * onResume rereads the bound phone on every return, and the title bar's right button leads through
 * a confirmation dialog to logout, which ends the session and replaces the task with the login
 * screen.
 */
package com.draralor.activity.common;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.login.BindPhoneActivity;
import com.draralor.activity.user.password.ModifyPasswordActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSPreferenceUtils;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.CustomSwitchButton;

import java.io.File;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

/**
 * 系统设置：绑定手机、修改密码、隐私政策、引导页、语言、单位、清除缓存、版本号、应用自检，
 * 以及测量调试开关（日志、提示、Wi-Fi自动更新、高波形、测试护士模式）。标题栏右侧按钮退出登录。
 */
public class SettingActivity extends BaseTitleActivity {

    private static final String TAG = SettingActivity.class.getSimpleName();

    /** CSPreferenceUtils keys of the choices this screen keeps. */
    static final String KEY_LANGUAGE = "setting_language";
    static final String KEY_UNIT = "setting_unit";
    static final String KEY_TOASTY = "setting_toasty";

    /**
     * Parallel to LANGUAGE_NAMES: the dialog shows the name at index i and stores the code at the
     * same index, so both arrays must keep the same order and length.
     */
    private static final String[] LANGUAGES = {"zh", "en"};
    private static final String[] LANGUAGE_NAMES = {"中文", "English"};
    /**
     * chooseUnit treats index 1 as the only non-default choice, so reordering this array changes
     * which stored value preselects which row.
     */
    private static final String[] UNITS = {"mmHg", "kPa"};

    /**
     * Assigned directly by SettingActivity_ViewBinding, so these fields must stay non-private.
     */
    @BindView(R.id.csb_log_max)
    CustomSwitchButton mlogMaxCsb;
    @BindView(R.id.csb_toasty)
    CustomSwitchButton mToastyCsb;
    @BindView(R.id.csb_wlan_auto_update)
    CustomSwitchButton mWlanAutoUpdateCsb;
    @BindView(R.id.csb_high_wave)
    CustomSwitchButton mHighWaveCsb;
    @BindView(R.id.csb_test_nurse)
    CustomSwitchButton mTestNurseCsb;
    @BindView(R.id.tv_bind_phone)
    TextView mBindPhoneTv;
    @BindView(R.id.tv_version)
    TextView mVersionTv;
    @BindView(R.id.et_clinic_start)
    EditText mClinicStartEt;
    @BindView(R.id.et_clinic_end)
    EditText mClinicEndEt;
    @BindView(R.id.tv_self_test_result)
    TextView mSelfTestResultTv;
    @BindView(R.id.et_sys)
    EditText mSysEt;
    @BindView(R.id.et_dia)
    EditText mDiaEt;
    @BindView(R.id.et_test_model_type)
    EditText mTestModelTypeEt;
    @BindView(R.id.et_test_model_on_off)
    EditText mTestModelOnOffEt;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout is set after super so the ids bound later come from this screen.
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvTitleCenter.setText("系统设置");

        // 退出登录
        btnRight.setVisibility(View.VISIBLE);
        setRightTextId(R.string.setting_login_out);
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Each switch shows its stored value; the toast switch shows on when KEY_TOASTY was never
        // written, because true is passed as the default.
        mlogMaxCsb.setChecked(PreferenceStore.isSaveLog());
        mToastyCsb.setChecked(CSPreferenceUtils.getBoolean(KEY_TOASTY, true));
        mWlanAutoUpdateCsb.setChecked(PreferenceStore.isWifiAutoUpdateApp());
        mHighWaveCsb.setChecked(PreferenceStore.isMeasureHighWave());
        mTestNurseCsb.setChecked(PreferenceStore.isMeasureTestNurse());
        // The preset pressures are shown as plain decimal integers, the same form
        // saveAuthNibpValue parses back.
        mSysEt.setText(String.valueOf(PreferenceStore.getAuthNibpValueSys()));
        mDiaEt.setText(String.valueOf(PreferenceStore.getAuthNibpValueDia()));
        mVersionTv.setText(CSDeviceUtils.getVersionName(this));
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Each listener persists its switch at once with the matching setter, so leaving the
        // screen needs no confirm step for these values.
        mlogMaxCsb.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean state) {
                PreferenceStore.setSaveLog(state);
            }
        });
        mToastyCsb.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean state) {
                CSPreferenceUtils.putBoolean(KEY_TOASTY, state);
            }
        });
        mWlanAutoUpdateCsb.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean state) {
                PreferenceStore.setWifiAutoUpdateApp(state);
            }
        });
        mHighWaveCsb.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean state) {
                PreferenceStore.setMeasureHighWave(state);
            }
        });
        mTestNurseCsb.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean state) {
                PreferenceStore.setMeasureTestNurse(state);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定手机后返回时刷新号码
        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        // A missing user and an empty number both leave the row blank rather than showing an
        // earlier number.
        String phone = userInfo == null ? null : userInfo.getPhone();
        mBindPhoneTv.setText(TextUtils.isEmpty(phone) ? "" : phone);
    }

    /**
     * Package-private so the generated binding in this package can call it. Every clickable row
     * of the binding comes here; rows whose id has no branch do nothing.
     */
    @OnClick
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bind_phone:
                startActivity(new Intent(this, BindPhoneActivity.class));
                break;
            case R.id.tv_change_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            // The braces give this case its own scope for the local intent variable.
            case R.id.ll_system_privacy_protect: {
                Intent intent = new Intent(this, UserPrivacyAgreementActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
                break;
            }
            case R.id.tv_guide:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            // Both guide rows fall through to the same guidance screen.
            case R.id.tv_guide_nibp:
            case R.id.tv_calibration_guide:
                startActivity(new Intent(this, NibpCorrectMeasureGuidanceActivity.class));
                break;
            case R.id.tv_language:
                chooseLanguage();
                break;
            case R.id.tv_unit:
                chooseUnit();
                break;
            case R.id.tv_clear:
                clearCache();
                break;
            case R.id.tv_self_test:
                selfTest();
                break;
            case R.id.tv_white_list:
                requestIgnoreBatteryOptimizations();
                break;
            case R.id.btn_confirm:
                saveAuthNibpValue();
                break;
            default:
                break;
        }
    }

    private void chooseLanguage() {
        // Preselects the stored code's index; when nothing is stored or the code is not in
        // LANGUAGES, no index matches and the first entry ("zh") stays checked.
        String current = CSPreferenceUtils.getString(KEY_LANGUAGE);
        int checked = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(LANGUAGE_NAMES, checked, (dialog, which) -> {
                    dialog.dismiss();
                    CSPreferenceUtils.putString(KEY_LANGUAGE, LANGUAGES[which]);
                    applyLanguage(getApplicationContext(), LANGUAGES[which]);
                    recreate();
                })
                .show();
    }

    /** Sets the app's locale to the chosen language code. */
    static void applyLanguage(Context context, String language) {
        // A null or empty code returns early, leaving the default locale and the resources'
        // configuration as they were.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // Sets both the JVM default locale and the resources' configuration, so locale-based
        // formatting and resource lookups agree on the language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    private void chooseUnit() {
        String current = CSPreferenceUtils.getString(KEY_UNIT);
        // Only an exact stored "kPa" checks the second row; null, empty or any other text checks
        // "mmHg".
        int checked = UNITS[1].equals(current) ? 1 : 0;
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(UNITS, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Only the unit string is stored; nothing on this screen is redrawn for it.
                    CSPreferenceUtils.putString(KEY_UNIT, UNITS[which]);
                })
                .show();
    }

    /** 清除缓存：Glide的内存和磁盘缓存，以及应用缓存目录下的文件。 */
    private void clearCache() {
        // Glide's memory cache is cleared here on the main thread and its disk cache on the worker
        // below, matching the thread Glide requires for each call.
        Glide.get(this).clearMemory();
        // The directory and the application context are captured before the thread starts, so the
        // worker's deletions need no lookups on the activity.
        final File cacheDir = getCacheDir();
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
                // listFiles returns null when the directory cannot be listed; then nothing is
                // deleted but the toast still shows.
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Each top-level entry is removed with the helper for its kind, and the
                        // cache directory itself is kept.
                        if (file.isDirectory()) {
                            CSFileUtils.deleteDirectory(file.getAbsolutePath());
                        } else {
                            CSFileUtils.deleteFile(file.getAbsolutePath());
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker can finish after the user has left the screen, so the toast
                        // is skipped once the activity is finishing.
                        if (!isFinishing()) {
                            Toasty.normal(SettingActivity.this, "缓存已清除").show();
                        }
                    }
                });
            }
        }).start();
    }

    /** 应用自检：通知权限、通知监听和电池优化白名单都开启才算通过。 */
    private void selfTest() {
        boolean pass = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Each check runs only while the earlier ones passed; Boolean.TRUE.equals counts anything
        // but a true value, null included, as a failure.
        pass = pass && Boolean.TRUE.equals(PreferenceStore.isNotifyListenerEnable());
        pass = pass && isIgnoringBatteryOptimizations();
        if (pass) {
            mSelfTestResultTv.setText(getString(R.string.app_self_test_state) + "：" + getString(R.string.app_self_test_state_pass));
        } else {
            mSelfTestResultTv.setText(getString(R.string.app_self_test_state) + "：" + getString(R.string.app_self_test_state_fail)
                    + "\n" + getString(R.string.app_self_test_state_fail_tip));
        }
    }

    private boolean isIgnoringBatteryOptimizations() {
        // Battery optimizations exist only from Android M on, so older versions count as
        // whitelisted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not whitelisted.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    private void requestIgnoreBatteryOptimizations() {
        // Does nothing when the app is already whitelisted, so the system prompt only appears when
        // it would change something.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isIgnoringBatteryOptimizations()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The system request screen needs the app's own package as a package: URI to know which
        // app it is asked about.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /** 保存认证测试的预设收缩压/舒张压（NibpAuthTestMeasureActivity读取）。 */
    private void saveAuthNibpValue() {
        try {
            // Both fields are parsed before either is stored, so one bad field saves neither; e.g.
            // "120" and "" throw on the diastolic parse and only the failure toast shows.
            int sys = Integer.parseInt(mSysEt.getText().toString().trim());
            int dia = Integer.parseInt(mDiaEt.getText().toString().trim());
            PreferenceStore.setAuthNibpValueSys(sys);
            PreferenceStore.setAuthNibpValueDia(dia);
            Toasty.normal(this, getString(R.string.setting_success)).show();
        } catch (NumberFormatException e) {
            Toasty.error(this, getString(R.string.setting_fail)).show();
        }
    }

    private void showLogoutDialog() {
        // Confirming on the right button calls logout; nothing else in the dialog changes state.
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(
                this,
                new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.dialog_yes))
                        .setTitle(getString(R.string.protect_tag_dialog_hint))
                        .setContent(getString(R.string.setting_login_out))
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                logout();
                            }
                        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /** 退出登录：断开设备，清除用户和保存的密码，回到登录页。 */
    private void logout() {
        // Steps run from the device outward: disconnect, clear the user object, let the
        // application drop its session, then blank the stored password so no saved password
        // remains.
        CSConnectDeviceManager.getInstance().disConnect();
        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.cleanUserInfo();
        }
        VitaPhoneApplication.getInstance().onLogout();
        // 密码置为空
        PreferenceStore.setPassword(null);
        Intent intent = new Intent(this, AccountPasswordLoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the login
        // screen cannot return to logged-in screens; finish then ends this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
