/*
 * Runs the account-and-password login screen. It restores saved credentials into the fields, turns
 * clicks and the keyboard's done action into presenter calls, and reacts to the presenter through
 * the LoginView callbacks. The country phone code held in countryArea is joined to the typed
 * account before every login and is replaced by the country picker's result. When the public
 * pendingPassword or pendingLoginUser fields are set before the screen resumes, onResume logs in
 * by itself, and loading and errors are handled differently, with failures posted as EventBus
 * string events instead of shown messages.
 */
package com.draralor.activity.user.login.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.activity.user.login.LoginModule;
import com.draralor.activity.user.login.LoginPresenter;
import com.draralor.activity.user.login.LoginView;
import com.draralor.activity.user.login.SelectCountryAreaActivity;
import com.draralor.activity.user.login.account.LoginUserAdapter;
import com.draralor.activity.user.password.ForgetPasswordActivity;
import com.draralor.activity.user.register.RegisterActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.TestMainActivity;
import com.draralor.utils.PhoneUtil;
import com.draralor.utils.StringUtil;
import com.draralor.view.RecyclerPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.AppComponent;

public class AccountPasswordLoginFragment extends LoadingFragment<LoginPresenter> implements LoginView {

    @BindView(R.id.account_password_login_fragment_view) Button mLoginBt;
    @BindView(R.id.account_password_login_fragment_view_2) AppCompatEditText mPasswordCetv;
    @BindView(R.id.account_password_login_fragment_view_3) AppCompatEditText mAccountCetv;
    @BindView(R.id.do_click_9) TextView mQQ;
    @BindView(R.id.do_click_8) TextView mWeChat;
    @BindView(R.id.account_password_login_fragment_view_4) TextView mRegisterTv;
    @BindView(R.id.account_password_login_fragment_view_5) CheckBox mRememberCb;
    @BindView(R.id.account_password_login_fragment_view_6) ImageView mShowLoginAccountIv;
    @BindView(R.id.account_password_login_fragment_view_7) TextView mPhoneCodeTv;

    /**
     * Drop-down of saved login users. It stays null until showLoginUsers first opens it, and a new
     * window replaces it each time it opens after being closed.
     */
    private PopupWindow accountPopup;
    /**
     * Country whose phone code prefixes the account on every login; initView sets it on both
     * branches before any login path reads it.
     */
    private CountryAreaBean countryArea;

    /**
     * Set just before the country picker starts, so the onResume that follows its return is not
     * treated as a pending auto-login.
     */
    private boolean returningFromCountrySelect = false;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so success
     * handling runs there. The message code only has to match onLoginSuccess and onDestroyView.
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x66) {
                mLoginBt.setEnabled(true);
                presenter.openMainScreen(null);
            }
        }
    };
    /**
     * When non-empty, onResume logs in with it and the stored username, no loading dialog is
     * shown, and a failure becomes a "loginFailFromRegister" event instead of a message.
     */
    public String pendingPassword;
    /**
     * When set, onResume auto-logs in with this user, and a failure is posted as
     * "loginFailFromLoginUserManager" and clears the field.
     */
    public LoginUserInfoBean pendingLoginUser;

    @Override
    public void showPasswordEmpty() {
        // The popup is dismissed first so it does not stay open over the screen once the failure
        // event is handled elsewhere.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
        EventBus.getDefault().post("loginFailFromLoginUserManager");
    }

    @Override
    public void showSavedAccount(String username, String password) {
        // With no saved username, only the default country's code is shown; for example, a phone
        // code of 86 is displayed as "+86".
        if (TextUtils.isEmpty(username)) {
            countryArea = CountryAreaBean.getDefault();
            mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
        } else {
            // pair.first is the phone code and pair.second the local number; the code is always
            // taken, but the account field is filled only when the full username passes
            // isMobileNO.
            Pair<Integer, String> pair = PhoneUtil.splitInternationalPhone(username);
            mPhoneCodeTv.setText(String.format("+%s", String.valueOf(pair.first)));
            countryArea = new CountryAreaBean(pair.first);
            if (!TextUtils.isEmpty(pair.second))
                if (StringUtil.isMobileNO(username)) {
                    mAccountCetv.setText(pair.second);
                }
        }
        if (!TextUtils.isEmpty(password))
            mPasswordCetv.setText(password);
    }

    @Override
    public void showLoginError(String message) {
        // Failures are routed by which login path started them. A pendingLoginUser failure and a
        // pendingPassword failure are each posted as an event and the pending value is cleared, so
        // the next resume does not retry it. Only a manual login hides the loading dialog,
        // re-enables the button and shows the message.
        if (pendingLoginUser != null) {
            EventBus.getDefault().post("loginFailFromLoginUserManager");
            pendingLoginUser = null;
        } else {
            if (TextUtils.isEmpty(pendingPassword)) {
                hideLoading();
                mLoginBt.setEnabled(true);
                showMsg(message);
            } else {
                EventBus.getDefault().post("loginFailFromRegister");
                pendingPassword = "";
            }
        }
    }

    /**
     * Only the save-password preference changes here; the stored password itself is written
     * elsewhere.
     */
    @OnCheckedChanged(R.id.account_password_login_fragment_view_5)
    void checkChanged(Checkable checkable) {
        if (checkable.isChecked()) {
            PreferenceStore.setSavePassword(true);
        } else {
            PreferenceStore.setSavePassword(false);
        }
    }

    @OnClick({R.id.account_password_login_fragment_view_3, R.id.do_click_9, R.id.do_click_8, R.id.account_password_login_fragment_view, R.id.account_password_login_fragment_view_8, R.id.account_password_login_fragment_view_4, R.id.account_password_login_fragment_view_9, R.id.account_password_login_fragment_view_10, R.id.account_password_login_fragment_view_7})
    void doClick(View view) {
        // One handler serves every bound clickable view, and the view id picks the action.
        switch (view.getId()) {
            case R.id.btn_login:
                String account = mAccountCetv.getText().toString();
                String password = mPasswordCetv.getText().toString();
                // The test account opens the test screen instead of logging in
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    if ("tester".equalsIgnoreCase(account) && TextUtils.equals(password, "cs123456")) {
                        startActivity(new Intent(getContext(), TestMainActivity.class));
                        return;
                    }
                }

                // The presenter receives the country code joined with the typed account, never the
                // raw field text, so changing the country changes the login id.
                String phoneNumber = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText()
                    .toString());
                presenter.loginAndRemember(phoneNumber, mPasswordCetv.getText().toString());
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;
            case R.id.tv_qq:
                presenter.authorizeThirdParty(2);
                break;
            case R.id.tv_weChat:
                presenter.authorizeThirdParty(1);
                break;
            case R.id.tv_register:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("flag", "reg");
                startActivity(intent);
                break;
            case R.id.btn_more_train:
                presenter.loadLoginUsers(11);
                break;
            case R.id.tv_phone_code:
                // Set before launching the picker so the onResume on return skips auto-login; the
                // flag is cleared there.
                returningFromCountrySelect = true;
                new ActivityResultHelper(getActivity())
                    .startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // A cancelled picker or a result without a "BEAN" extra leaves
                            // countryArea and the shown code unchanged.
                            if (resultCode == Activity.RESULT_OK) {
                                CountryAreaBean bean = (CountryAreaBean) data.getSerializableExtra("BEAN");
                                if (bean != null) {
                                    countryArea = bean.clone();
                                    mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
                                }
                            }
                        }
                    });
                break;
        }
    }

    @Override
    public void showLoginUsers(final ArrayList<LoginUserInfoBean> users) {
        // The user list can arrive after the activity started finishing, and opening a popup then
        // is avoided.
        if (getActivity().isFinishing()) {
            return;
        }
        // Acts as a toggle: a second call while the popup is open only closes it and resets the
        // arrow, ignoring the new list.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
            mShowLoginAccountIv.setImageResource(R.drawable.arrow_down);
            return;
        }
        LoginUserAdapter adapter = new LoginUserAdapter(getActivity(), users, false);
        accountPopup = new RecyclerPopupWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            adapter, new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a null list, an out-of-range position or a null entry; each of
                // these falls through to the generic failure message.
                if (users != null && position < users.size()) {
                    LoginUserInfoBean info = users.get(position);
                    if (info != null) {
                        presenter.autoLogin(info);
                        return;
                    }
                }
                showMsg(R.string.operate_failed);
            }

        }, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Dragging the list hides the soft keyboard so it does not cover the entries.
                if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                super.onScrollStateChanged(recyclerView, scrollState);
            }
        });
        // Lets the keyboard stay usable while the popup is open and resize the window instead of
        // being covered. The popup is placed 2 pixels below the account field.
        accountPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        accountPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        accountPopup.setOutsideTouchable(false);
        accountPopup.showAsDropDown(mAccountCetv, 0, 2);

        mShowLoginAccountIv.setImageResource(R.drawable.account_show_arrow);
    }

    @Override
    public void onLoginSuccess() {
        // The presenter callback only posts a message; the button is re-enabled and the main
        // screen opened from loginHandler, which onDestroyView can cancel.
        loginHandler.sendEmptyMessage(0x66);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The saved password is restored only when saving is enabled, and the checkbox is then
        // ticked to match the preference.
        if (PreferenceStore.isSavePassword()) {
            String password = PreferenceStore.getPassword();
            if (!TextUtils.isEmpty(password))
                mPasswordCetv.setText(password);
            mRememberCb.setChecked(true);
        }
        String username = PreferenceStore.getUsername();
        if (TextUtils.isEmpty(username)) {
            countryArea = CountryAreaBean.getDefault();
            mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
        } else {
            Pair<Integer, String> pair = PhoneUtil.splitInternationalPhone(username);
            mPhoneCodeTv.setText(String.format("+%s", String.valueOf(pair.first)));
            countryArea = new CountryAreaBean(pair.first);
            // Unlike showSavedAccount, the local part is put into the account field here without
            // any isMobileNO check.
            mAccountCetv.setText(pair.second);
        }
        mAccountCetv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the account field closes an open user list, since the list no longer
                // matches the typed text.
                if (null == accountPopup)
                    return;
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                }
            }
        });
        mPasswordCetv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action logs in the same way as the login button, joining the
                // country code with the account. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phoneNumber = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText()
                        .toString());
                    presenter.loginAndRemember(phoneNumber, mPasswordCetv.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending success message stops handleMessage from touching mLoginBt after
        // the views are unbound and the field is null.
        if (null != loginHandler) {
            loginHandler.removeMessages(0x66);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // When the fragment is hidden, an open list is closed and the arrow icon reset, so the
        // popup does not outlive the visible screen.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
            mShowLoginAccountIv.setImageResource(R.drawable.arrow_down);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the country picker does not start a login
        if (returningFromCountrySelect) {
            returningFromCountrySelect = false;
            return;
        }
        // pendingPassword takes priority over pendingLoginUser. With a pending password but no
        // stored username, nothing is started.
        if (!TextUtils.isEmpty(pendingPassword)) {
            String account = PreferenceStore.getUsername();
            if (!TextUtils.isEmpty(account))
                presenter.loginAndRemember(account, pendingPassword);
        } else if (pendingLoginUser != null) {
            // A user with a password turns on password saving before the login.
            if (!TextUtils.isEmpty(pendingLoginUser.getPassword())) {
                PreferenceStore.setSavePassword(true);
            }
            // For login type 2 or 1, a new bean is built from the pending user and the field is
            // cleared before the login. A later failure then goes to the pendingPassword branch of
            // showLoginError. Other types keep pendingLoginUser set until showLoginError clears
            // it.
            if (2 == pendingLoginUser.getLoginType()
                || 1 == pendingLoginUser.getLoginType()) {
                LoginUserInfoBean info = new LoginUserInfoBean(
                    pendingLoginUser.getPid(),
                    pendingLoginUser.getAccount(),
                    pendingLoginUser.getPassword(),
                    pendingLoginUser.getLoginType(),
                    pendingLoginUser.getUserInfo());
                pendingLoginUser = null;
                presenter.autoLogin(info);
            } else {
                presenter.autoLogin(pendingLoginUser);
            }
        }
    }

    @Override
    public void showLoginLoading() {
        // Auto-login from pendingPassword runs without a loading dialog or disabled button,
        // matching showLoginError, which skips undoing them in that case.
        if (TextUtils.isEmpty(pendingPassword)) {
            showLoading("");
            mLoginBt.setEnabled(false);
        }
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void showCodeSendError(String message) {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_password_login;
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        // Both builder setters must be called before build, or it throws; the LoginModule receives
        // this fragment as the view.
        AccountPasswordLoginComponentImpl.builder()
            .appComponent(appComponent)
            .loginFragmentModule(new LoginModule(this))
            .build()
            .inject(this);
    }
}
