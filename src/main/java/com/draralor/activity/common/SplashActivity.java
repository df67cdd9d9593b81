package com.draralor.activity.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.permission.PermissionRequester;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.login.AutoLoginActivity;
import com.draralor.activity.user.login.LoginActivity;
import com.draralor.activity.user.register.RegisterActivity;
import com.draralor.base.HideKeyboardActivity;
import com.draralor.phone.CodeConstants;
import com.draralor.phone.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDeviceUtils;
import com.umeng.message.PushAgent;

import java.util.Calendar;

public class SplashActivity extends HideKeyboardActivity implements PermissionRequester.PermissionCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private boolean isChecked = false;
    /**
     * Built on the main thread with the activity, so the runnables that startLogin posts run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    boolean isFirst = true;

    /**
     * 初始化
     */
    private void bindViews() {

        // The app version comes from CSDeviceUtils and the slogan uses the fixed value V1; both
        // lines go into one TextView, joined by a newline.
        String app_version = CSDeviceUtils.getVersionName(SplashActivity.this);
        String syni_version = "V1";
        ((TextView) findViewById(R.id.tv_screen_slogan)).setText(getString(R.string.str_screen_slogan, syni_version) + "\n" + getString(R.string.str_screen_version, app_version));
        ((TextView) findViewById(R.id.tv_screen_copyright)).setText(getString(R.string.str_screen_copyright, Calendar.getInstance().get(Calendar.YEAR) + ""));
    }


    /**
     * Routes on only when the Bluetooth adapter is enabled; otherwise it shows, or keeps showing,
     * the prompt dialog.
     */
    private void checkBluetoothEnable() {

        try {
            final BluetoothAdapter adapter = ((BluetoothManager) (getSystemService(Activity.BLUETOOTH_SERVICE))).getAdapter();
            if (!adapter.isEnabled()) {
                // onResume runs this on every resume, so a prompt that is already visible is left
                // alone rather than stacked.
                if (null != dialog1 && dialog1.isShowing()) {
                    // 对话框已在显示
                } else {
                    // No exits the whole app through the application object. Settings opens the
                    // system Bluetooth settings and dismisses the dialog; coming back fires
                    // onResume, which runs this check again.
                    dialog1 = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                        .setLeftBtnStr(getString(R.string.string_no))
                        .setTitle(getString(R.string.dialog_bluetooth_no_open_title))
                        .setContent(getString(R.string.dialog_bluetooth_no_open))
                        .setRightBtnStr(getString(R.string.text_setting))
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            }
                        })
                        .setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VitaPhoneApplication.getInstance().exitApp();
                            }
                        }));
                    dialog1.show();
                    AlertUtils.updateDialogWidthHeight(dialog1, 5, 9);
                }
            } else {
                // A prompt left over from an earlier check is hidden before the user is routed on.
                if (null != dialog1 && dialog1.isShowing()) {
                    dialog1.hide();
                }

                showMsg(getString(R.string.text_bluetooth_is_open));
                startLogin();

            }
        } catch (Exception e) {
            // Any exception is only printed, and no routing happens on that pass.
            e.printStackTrace();
        }
    }

    /**
     * The Bluetooth prompt, kept so later checks can tell whether it is showing and hide it once
     * Bluetooth is on.
     */
    AlertDialog dialog1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_splash_main);

        // init views
        bindViews();

        VitaPhoneApplication.getInstance().onSplashCreate();

        PushAgent.getInstance(this.getApplicationContext()).setResourcePackageName("com.draralor.phone");

        PreferenceStore.setCheckMeasureStateAfterChangeUser(false);

        // In mode 0 the user is routed at once, after startLogin's delay; in mode 1 routing waits
        // for the Bluetooth check in onResume.
        if (CodeConstants.SPLASH_MODE.intValue() == 0) {
            startLogin();
        }
    }

    private void goMain() {
        Intent intent  = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void goNext() {
        // Both the stored password and the username must be non-empty for automatic login; if
        // either is empty, the password login screen opens instead.
        if (!TextUtils.isEmpty(PreferenceStore.getPassword()) && !TextUtils.isEmpty(PreferenceStore.getUsername())) {
            Intent intent = new Intent(this, AutoLoginActivity.class);
            try {
                // The push flag and message from the launching intent are passed along; if reading
                // them fails, the error is printed and AutoLoginActivity still starts.
                intent.putExtra("fromPush", getIntent().getBooleanExtra("fromPush", false));
                intent.putExtra("message", getIntent().getSerializableExtra("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(intent);
            finish();
            // Passing 0, 0 turns off the transition animation, so the switch looks instant.
            overridePendingTransition(0, 0);
            return;
        }

        Intent intent = new Intent(this, AccountPasswordLoginActivity.class);
        intent.putExtra("from", SplashActivity.class.getSimpleName());
        // The stored password is passed along even when the username is empty.
        intent.putExtra("password", PreferenceStore.getPassword());
        startActivity(intent);
        finish();
    }

    private void showButtons() {
        // A ViewStub can be inflated only once because it replaces itself in the layout, so this
        // must run at most once per screen.
        View view = ((ViewStub) findViewById(R.id.vs_login_register_buttons)).inflate();
        Button registerBtn = (Button) view.findViewById(R.id.btn_register);
        Button loginBtn = (Button) view.findViewById(R.id.btn_login);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                finish();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

        // One AnimationSet is shared by both buttons, so they animate together.
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.screen_splash_buttons);
        animationSet.setInterpolator(new AccelerateInterpolator());
        registerBtn.setAnimation(animationSet);
        loginBtn.setAnimation(animationSet);
        animationSet.start();
    }

    private void startLogin() {
        // goNext runs after 300 ms. It calls finish(), so if startLogin was posted twice, for
        // example from onCreate and from a permission result, the isFinishing check makes the
        // second run do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    goNext();
                }
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth is checked again only for request 1333 with result code 120.
        if (1333 == requestCode) {
            if (resultCode == 120) {
                checkBluetoothEnable();
            }
        }
        // Every result, whatever its code, ends in permission request 205, which comes back
        // through onGranted or onDenied.
        PermissionRequester.request(this, 205, "", this);
    }

    private static final int PERMISSION_REQUEST_STORAGE = 204;

    @Override
    public void onGranted(int requestId) {

        // A grant for either 205 or 216 starts routing.
        if (requestId == 205) {
            startLogin();
        }
        if (requestId == 216) {
            startLogin();
        }
    }

    @Override
    public void onDenied(int requestId) {
        if (requestId == 205) {
            startLogin();
            // A denial still routes the user on, and records false in PreferenceStore so the
            // splash no longer needs its permission check.
            PreferenceStore.setNeedSplashCheckPermission(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In mode 1 Bluetooth is checked on every resume, including the return from the Bluetooth
        // settings screen.
        if (CodeConstants.SPLASH_MODE.intValue() == 1) {
            checkBluetoothEnable();
        }
    }
}
