/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. Taps and the
 * keyboard Done action go through doClick or the editor listener to the injected LoginPresenter,
 * which reports back through the LoginView callbacks below. countryArea holds the selected
 * dialling code; every send and login combines it with the account field text. A Handler drives
 * the resend countdown (message 101) and finishes a successful login (message 102). The presenter
 * field is only set through setupFragmentComponent, so every path that uses it depends on that
 * having run.
 */
package com.draralor.activity.user.login.verifycode;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.activity.user.login.LoginModule;
import com.draralor.activity.user.login.LoginPresenter;
import com.draralor.activity.user.login.LoginView;
import com.draralor.activity.user.login.SelectCountryAreaActivity;
import com.draralor.activity.user.login.account.LoginUserAdapter;
import com.draralor.activity.user.login.event.SelectableItem;
import com.draralor.activity.user.password.ForgetPasswordActivity;
import com.draralor.activity.user.register.RegisterActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.PhoneUtil;
import com.draralor.utils.StringUtil;
import com.draralor.view.RecyclerPopupWindow;

import app.AppComponent;
import app.util.BusUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VerifyCodeLoginFragment extends LoadingFragment<LoginPresenter> implements LoginView {
    @BindView(R.id.et_verify_reg_account)
    AppCompatEditText mAccountCetv;

    @BindView(R.id.et_verify_reg_verify_code)
    AppCompatEditText mVerifyCodeCetv;

    @BindView(R.id.tv_get_verify_code)
    TextView mGetVerifyCodeTv;

    @BindView(R.id.bt_reg_login)
    Button mLoginBt;

    @BindView(R.id.tv_verify_reg_register)
    TextView mRegisterTv;

    @BindView(R.id.tv_verify_code_wx_login)
    TextView mWeChat;

    @BindView(R.id.tv_verify_code_qq_login)
    TextView mQQ;

    @BindView(R.id.iv_login_account_do)
    ImageView mShowLoginAccountIv;

    @BindView(R.id.countryAreaTv)
    TextView mAreaCodeTv;

    /**
     * This is the dialling code applied to every phone number. initView, showSavedAccount or the
     * country picker result sets it.
     */
    private CountryAreaBean countryArea;
    /**
     * This is the account-list popup. Its showing state also works as a toggle: showLoginUsers
     * closes it instead of reopening it while it is showing.
     */
    private PopupWindow popupWindow;

    /**
     * Seconds left before a new code can be requested. It is restored to 180 when the countdown
     * ends.
     */
    private int countdownSeconds = 180;
    /**
     * Set before opening the country picker, so the next onResume, on return from it, skips
     * auto-login once.
     */
    private boolean selectingCountry = false;
    /**
     * When another part of the app sets this, onResume passes it to presenter.autoLogin.
     */
    public LoginUserInfoBean loginUserInfo;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. Messages posted from other threads are therefore handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101:
                    // Countdown trace: onCodeSent posts the first 101 after one second. Each
                    // message decrements and reposts, showing 179, 178, and so on down to 0. The
                    // next message finds zero and restores 180, the label and the enabled state.
                    // So the button returns about 181 seconds after the code was sent.
                    if (countdownSeconds == 0) {
                        countdownSeconds = 180;
                        mGetVerifyCodeTv.setEnabled(true);
                        mGetVerifyCodeTv.setText(getString(R.string.i_login_get_verify_code));
                    } else {
                        countdownSeconds--;
                        // Reposting keeps the one-second chain going. Without it the label freezes
                        // and the button stays disabled.
                        handler.sendEmptyMessageDelayed(101, 1000);
                        mGetVerifyCodeTv.setText(countdownSeconds + getString(R.string.second));
                    }

                    break;
                case 102:
                    // Re-enables the button that showLoginLoading disabled, then leaves for the
                    // main screen.
                    mLoginBt.setEnabled(true);
                    presenter.openMainScreen(null);
                    break;

            }
        }
    };

    @Override
    protected int provideContentViewId() {
        return R.layout.frg_new_login;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A stored username is split into a dialling code and a local number. For example, a code
        // of 44 shows as +44 in the area label.
        String username = PreferenceStore.getUsername();
        if (!TextUtils.isEmpty(username)) {
            Pair<Integer, String> phoneSplitArea = PhoneUtil.splitInternationalPhone(username);
            mAreaCodeTv.setText(String.format("+%s", String.valueOf(phoneSplitArea.first)));
            countryArea = new CountryAreaBean(phoneSplitArea.first);
            // The account field is filled only when the local part is non-empty and the whole
            // stored name passes isMobileNO. Otherwise only the area code is restored.
            if (!TextUtils.isEmpty(phoneSplitArea.second) && StringUtil.isMobileNO(username)) {
                mAccountCetv.setText(phoneSplitArea.second);
            }
        } else {
            countryArea = CountryAreaBean.getDefault();
            mAreaCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
        }

        mVerifyCodeCetv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the code field logs in exactly as the login button does. Returning true
                // consumes the action; other actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText().toString());
                    presenter.loginByAccount(phone, mVerifyCodeCetv.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mAccountCetv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the account field closes an open account popup. A later showLoginUsers
                // builds a new one.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
        // The module receives this fragment, and the component's LoginView provider is built from
        // that module.
        DaggerVerifyCodeLoginComponent.builder()
                .appComponent(appComponent)
                .loginModule(new LoginModule(this))
                .build().inject(this);
    }

    @OnClick({R.id.et_verify_reg_account, R.id.bt_reg_login, R.id.tv_get_verify_code, R.id.tv_forget_password, R.id.tv_verify_reg_register, R.id.tv_verify_code_qq_login, R.id.tv_verify_code_wx_login, R.id.countryAreaTv, R.id.action_do})
    void doClick(View v) {
        switch (v.getId()) {

            case R.id.action_do:
                presenter.loadLoginUsers(12);
                break;
            case R.id.tv_get_verify_code:
                // Sending and logging in use the same combine step, so both use the code shown in
                // the area label.
                String phone = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText().toString());
                presenter.sendSmsCode(phone);
                // Disabled at once to block repeated sends. showCodeSendError re-enables it, and so does
                // the countdown started in onCodeSent when it finishes.
                mGetVerifyCodeTv.setEnabled(false);
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_reg_login:
                String phone1 = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText().toString());
                // The verify code is passed as typed, together with the full international number.
                presenter.loginByAccount(phone1, mVerifyCodeCetv.getText().toString());
                break;
            case R.id.tv_verify_reg_register:
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                registerIntent.putExtra("flag", "reg");
                startActivity(registerIntent);
                break;

            case R.id.tv_verify_code_qq_login:
                presenter.authorizeThirdParty(2);
                break;
            case R.id.tv_verify_code_wx_login:
                presenter.authorizeThirdParty(1);
                break;

            case R.id.countryAreaTv:
                selectingCountry = true;
                ActivityResultHelper activityResultHelper = new ActivityResultHelper(getActivity());
                // The callback runs when the picker returns. Only RESULT_OK with a non-null "BEAN"
                // extra changes countryArea, so cancelling keeps the current code.
                activityResultHelper.startWithRandomRequestCode(SelectCountryAreaActivity.class, new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            CountryAreaBean countryAreaBean = (CountryAreaBean) data.getSerializableExtra("BEAN");
                            if (countryAreaBean != null) {
                                countryArea = countryAreaBean.clone();
                                mAreaCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * The login button stays disabled until showLoginError or message 102 enables it again.
     */
    @Override
    public void showLoginLoading() {
        showLoading("", true);
        mLoginBt.setEnabled(false);
    }

    @Override
    public void onCodeSent() {
        hideLoading();
        // On success, subscribers receive true with the account text; showCodeSendError posts
        // false with an empty string instead.
        SelectableItem selectableItem2 = new SelectableItem(true, mAccountCetv.getText().toString());
        EventBus.getDefault().post(selectableItem2);

        // Focus and the keyboard move to the code field only while the fragment is visible.
        if (isVisible) {
            mVerifyCodeCetv.requestFocus();
            BusUtils.showSoftInput(mVerifyCodeCetv, getActivity());
        }
        // Starts the countdown. The resend button, disabled in doClick, stays disabled until
        // message 101 reaches zero.
        handler.sendEmptyMessageDelayed(101, 1000);
    }

    @Override
    public void showCodeSendError(String error) {
        hideLoading();
        showMsg(error);
        SelectableItem selectableItem2 = new SelectableItem(false, "");
        EventBus.getDefault().post(selectableItem2);
        // Undoes the disable from doClick so the user can retry at once; countdownSeconds is left
        // as it is.
        mGetVerifyCodeTv.setEnabled(true);
        mGetVerifyCodeTv.setText(getString(R.string.i_login_get_verify_code));
    }

    @Override
    public void showLoginError(String error) {
        hideLoading();
        // Pairs with showLoginLoading, which disabled the button.
        mLoginBt.setEnabled(true);
        showMsg(error);
    }

    @Override
    public void onLoginSuccess() {
        // Routing through the handler means enabling the button and opening the main screen run on
        // the handler's looper thread, whichever thread reports success.
        handler.sendEmptyMessage(102);
    }

    @Override
    public void showLoginUsers(final ArrayList<LoginUserInfoBean> users) {
        // Nothing is shown while the activity is finishing, since its window is going away.
        if (getActivity().isFinishing()) {
            return;
        }
        // Toggle: a call while the popup is open closes it and points the arrow down, without
        // reading users.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            mShowLoginAccountIv.setImageResource(R.mipmap.arrow_bottom);
            return;
        }
        LoginUserAdapter adapter = new LoginUserAdapter(getActivity(), users, false);    // 构建数据适配器

        popupWindow = new RecyclerPopupWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, adapter, new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // A null list or a position past the end shows account_get_error instead of
                // throwing.
                if (users == null || position >= users.size()) {
                    showMsg(R.string.account_get_error);
                    return;
                }
                LoginUserInfoBean bean = users.get(position);
                if (bean == null) {
                    showMsg(R.string.account_get_error);
                    return;
                }
                // This is the same autoLogin path that onResume uses with loginUserInfo.
                presenter.autoLogin(bean);
            }
        }, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting to drag the list hides the soft keyboard for the whole window; other
                // scroll states leave it alone.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // INPUT_METHOD_NEEDED with ADJUST_RESIZE keeps the keyboard usable while the popup shows.
        // showAsDropDown places the popup under the account field, 2 pixels down, and the arrow
        // then points up.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAsDropDown(mAccountCetv, 0, 2);
        mShowLoginAccountIv.setImageResource(R.mipmap.arrow_top);
    }

    @Override
    public void showSavedAccount(String account, String savePassword) {
        // Applies the same split and fill rules as initView to an account handed in by the caller.
        if (!TextUtils.isEmpty(account)) {
            Pair<Integer, String> phoneSplitArea = PhoneUtil.splitInternationalPhone(account);
            mAreaCodeTv.setText(String.format("+%s", String.valueOf(phoneSplitArea.first)));
            countryArea = new CountryAreaBean(phoneSplitArea.first);
            if (!TextUtils.isEmpty(phoneSplitArea.second) && StringUtil.isMobileNO(account)) {
                mAccountCetv.setText(phoneSplitArea.second);
            }
        } else {

            countryArea = CountryAreaBean.getDefault();
            mAreaCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
        }

    }

    @Override
    public void showPasswordEmpty() {
        EventBus.getDefault().post("loginFailFromLoginUserManager");
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown messages are removed so none run against the views after destroy.
        if (handler != null) {
            handler.removeMessages(101);
        }

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Closing the popup on hide also resets the arrow, so the next showLoginUsers opens a
        // fresh popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            mShowLoginAccountIv.setImageResource(R.mipmap.arrow_bottom);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the country picker only clears the flag. Any other resume auto-logs in
        // with loginUserInfo when it is set.
        if(selectingCountry){
            selectingCountry = false;
        } else {
            if(loginUserInfo != null){
                presenter.autoLogin(loginUserInfo);
            }
        }
    }
}
