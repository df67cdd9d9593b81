/*
 * Runs a two-page login screen on top of TabPagerActivity: the account/password page is index 0
 * and the verification-code page is index 1. It adds a custom title with a tip line and a LoadSir
 * overlay for status states. initView first finishes every tracked activity that is not a
 * LoginActivity. onResume then reads intent extras to choose the page and overlay state, and hands
 * a password or saved account to the matching fragment. EventBus events and onEvent strings post
 * delayed messages to mHandler, and handlerMessage answers them by hiding the tip or removing the
 * overlay. Back presses open an exit-confirm dialog instead of closing the screen.
 */
package com.draralor.activity.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.event.SelectableItem;
import com.draralor.activity.user.login.password.AccountPasswordLoginFragment;
import com.draralor.activity.user.login.verifycode.VerifyCodeLoginFragment;
import com.draralor.base.TabPagerActivity;
import com.draralor.base.loading.LoadingAnimationCallback;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.utils.AlertUtils;
import com.draralor.view.CanScrollViewPager;
import com.bravitec.frame.ui.widget.callback.EmptyPage;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends TabPagerActivity {
    private static final String className = LoginActivity.class.getSimpleName();

    /**
     * Message codes sent to mHandler and handled in handlerMessage; the tip code hides the
     * verification-code tip, and the two failure codes both drop the overlay.
     */
    private static final int MSG_HIDE_VERIFY_CODE_TIP = 1001;
    private static final int MSG_LOGIN_FAIL_FROM_REGISTER = 1002;
    private static final int MSG_LOGIN_FAIL_FROM_LOGIN_USER_MANAGER = 1003;

    private VerifyCodeLoginFragment verifyCodeFragment;
    private AccountPasswordLoginFragment accountPasswordFragment;

    private VitaPhoneApplication application;

    private TextView tipTextView;
    /**
     * Latest SelectableItem received through EventBus; it stays null until the first event, and
     * updateTipVisibility treats null as "hide the tip".
     */
    private SelectableItem verifyCodeEvent;
    /**
     * Saved account passed in by the account manager screen; onResume uses it once and then clears
     * it.
     */
    private LoginUserInfoBean loginUserInfo;

    @Override
    protected int getPageLimit() {
        return 2;
    }

    @Override
    protected int providerStatusBarColor() {
        return NOT_USE_STATUSBAR_COLOR;
    }

    @Override
    protected List<Fragment> createFragments() {
        // The add order fixes the page indexes: password at 0, verification code at 1. getTitles,
        // selectPage(1) in onResume and the getCurrentItem() check in updateTipVisibility all
        // depend on this order.
        List<Fragment> fragments = new ArrayList<>();
        accountPasswordFragment = new AccountPasswordLoginFragment();
        fragments.add(accountPasswordFragment);
        verifyCodeFragment = new VerifyCodeLoginFragment();
        fragments.add(verifyCodeFragment);
        return fragments;
    }

    @Override
    protected String[] getTitles() {
        return new String[]{getString(R.string.user_password_login), getString(R.string.user_verify_code_login)};
    }

    @Override
    protected View createTabView(int position, int selectIndex) {
        View tabView = View.inflate(this, R.layout.item_login_tab, null);
        TextView tabTextView = tabView.findViewById(R.id.tab_text_view);
        tabTextView.setText(titles[position]);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab flips its own selected state before switching pages, so a second tap on
                // the same tab deselects it while the page still stays put.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                v.postInvalidate();
                selectPage(position);
            }
        });
        return tabView;
    }

    @Override
    protected void bindContentView() {
        setContentView(R.layout.activity_login_tab);
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            // Deselecting the stored event as well as hiding the tip keeps a later
            // updateTipVisibility call, for example on a page change, from showing the tip again.
            case MSG_HIDE_VERIFY_CODE_TIP:
                tipTextView.setVisibility(View.GONE);
                verifyCodeEvent.setSelected(false);
                break;
            case MSG_LOGIN_FAIL_FROM_REGISTER:
            case MSG_LOGIN_FAIL_FROM_LOGIN_USER_MANAGER:
                mLoadService.showSuccess();
                break;
            default:
                break;
        }
        // The base class still receives every message, including the three handled above.
        super.handlerMessage(msg);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The extra is absent unless an account was chosen on the account manager screen; in that
        // case this stays null and onResume falls through to its other branches.
        loginUserInfo = (LoginUserInfoBean) getIntent().getSerializableExtra("loginUserInfoBean");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // 销毁除LoginActivity之外的所有Activity
        application = (VitaPhoneApplication) getApplication();
        // Every tracked activity that is not a LoginActivity is finished, so the login screen is
        // left as the app's only page; other LoginActivity instances, including this one, are
        // kept.
        List<Activity> activities = application.getActivityList();
        for (Activity activity : activities) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }

        // 初始化标题
        View titleView = View.inflate(this, R.layout.login_title, null);
        tipTextView = titleView.findViewById(R.id.tip_text_view);
        View leftLyaout = titleView.findViewById(R.id.left_lyaout);
        leftLyaout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleView(titleView);
        setTitleBelowShadeGone();
        // The tab strip and both indicators are hidden, so tabs cannot be used to move between the
        // two pages; this code changes page through selectPage.
        tabContainer.setBackgroundResource(R.drawable.login_activity_image);
        tabScroller.setVisibility(View.GONE);
        leftIndicator.setVisibility(View.GONE);
        rightIndicator.setVisibility(View.GONE);
        // Only these five callbacks are registered, so they are the only states showCallback can
        // switch this screen to; the reload listener does nothing.
        mLoadService = new LoadSir.Builder()
                .addCallback(new LoadingAnimationCallback())
                .addCallback(new EmptyPage())
                .addCallback(new LoginEmptyCallback())
                .addCallback(new LoginErrorCallback())
                .addCallback(new LoginLoadingCallback())
                .build()
                .register(this, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {

                    }
                });
        // The cast requires the layout's pager to be a CanScrollViewPager, otherwise a
        // ClassCastException is thrown here.
        CanScrollViewPager canScrollViewPager = (CanScrollViewPager) viewPager;
        canScrollViewPager.setScanScroll(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also passed to UMShareAPI so that UMeng social login or share flows
        // started from this screen receive their callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AlertUtils.showExitConfirmDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(String event) {
        // The two failure events delay their message by 2000 ms and 500 ms; when it arrives,
        // handlerMessage calls showSuccess to remove the overlay.
        if ("loginFailFromRegister".equals(event)) {
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL_FROM_REGISTER, 2000);
        } else if ("loginFailFromLoginUserManager".endsWith(event)) {
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL_FROM_LOGIN_USER_MANAGER, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here with true, so it shows the same exit dialog as
        // onBackPressed and never reaches the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertUtils.showExitConfirmDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageSelected(int position) {
        // The tip is checked again on each page change, so it appears only while page 1 is
        // current.
        super.onPageSelected(position);
        updateTipVisibility();
    }

    @Override
    protected void onResume() {
        // Passing 0, 0 turns off the transition animation when this screen appears.
        overridePendingTransition(0, 0);
        super.onResume();

        // 初始化登录页面
        String password = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(password)) {
            if ("SplashActivity".equals(getIntent().getStringExtra("from"))) {
                mLoadService.showCallback(LoginLoadingCallback.class);
            } else {
                mLoadService.showCallback(LoginEmptyCallback.class);
            }
            accountPasswordFragment.pendingPassword = password;
        } else if (loginUserInfo != null) {
            // Example: a saved account with login type 12 moves to the verification-code page with
            // no overlay. Any other type stays on page 0 with LoginErrorCallback shown and the
            // account handed to the password fragment.
            if (12 == loginUserInfo.getLoginType()) {
                verifyCodeFragment.loginUserInfo = loginUserInfo;
                mLoadService.showSuccess();
                selectPage(1);
            } else {
                accountPasswordFragment.pendingLoginUser = loginUserInfo;
                mLoadService.showCallback(LoginErrorCallback.class);
            }
            // Clearing the field keeps a later resume, for example after returning from another
            // screen, from handing the same account over again.
            loginUserInfo = null;
        } else {
            mLoadService.showSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVerifyCodeEvent(SelectableItem event) {
        verifyCodeEvent = event;
        updateTipVisibility();
        // The old timer is removed before a new 3000 ms one is posted, so a new event keeps its
        // tip visible for the full time instead of being hidden by an earlier timer.
        mHandler.removeMessages(MSG_HIDE_VERIFY_CODE_TIP);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_VERIFY_CODE_TIP, 3000);
    }

    private void updateTipVisibility() {
        if (verifyCodeEvent != null && verifyCodeEvent.isSelected()) {
            // The tip text is filled from the event text even while hidden. It becomes visible
            // only on page 1, and if viewPager is still null its visibility is left as it was.
            tipTextView.setText(String.format(getString(R.string.user_verify_code_login_tip), verifyCodeEvent.getText()));
            if (viewPager != null) {
                if (1 == viewPager.getCurrentItem()) {
                    tipTextView.setVisibility(View.VISIBLE);
                } else {
                    tipTextView.setVisibility(View.GONE);
                }
            }
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }


}
