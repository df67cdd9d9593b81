/*
 * Login screen for an account and password, where a phone number is joined with the selected
 * country dialling code. It also offers QQ and WeChat authorisation, a dropdown of saved accounts
 * and a highlight guide on the register link. initView restores the saved username, password and
 * country area. The login button and the keyboard's Done action take the same branch: two fixed
 * account/password pairs skip the server, and everything else goes to
 * presenter.loginWithPasswordAndSave. The presenter reports back through the LoginView methods.
 * pendingUser and pendingAccount decide whether errors are shown here or posted on EventBus, and
 * whether onResume starts a login itself. Login success goes through loginHandler to open the main
 * screen.
 */
package com.draralor.activity.user.login;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.UserPrivacyAgreementActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.account.LoginUserAdapter;
import com.draralor.activity.user.password.ForgetPasswordActivity;
import com.draralor.activity.user.register.LoginRegisterActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.TestMainActivity;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.PhoneUtil;
import com.draralor.utils.StringUtil;
import com.draralor.view.RecyclerPopupWindow;
import com.umeng.socialize.UMShareAPI;

import app.AppComponent;
import lib.guide.highlight.core.HighlightGuide;
import lib.guide.highlight.core.controller.GuideController;
import lib.guide.highlight.core.listener.OnLayoutReadyListener;
import app.tooltip.HighlightBuilder;
import app.tooltip.TargetOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AccountPasswordLoginActivity extends LoadingActivity<LoginPresenter> implements LoginView {

	@BindView(R.id.m_login_account_show_iv)
	ImageView mShowLoginAccountIv;
	@BindView(R.id.m_account_cetv)
	AppCompatEditText mAccountCetv;
	@BindView(R.id.m_password_cetv)
	AppCompatEditText mPasswordCetv;
	@BindView(R.id.m_login_bt)
	Button mLoginBt;
	@BindView(R.id.m_qq_tv)
	TextView mQQ;
	@BindView(R.id.m_wechat_tv)
	TextView mWeChat;
	@BindView(R.id.m_register_tv)
	TextView mRegisterTv;
	@BindView(R.id.m_cb_privacy)
	CheckBox mPrivacyCb;
	@BindView(R.id.m_phone_code_tv)
	TextView mPhoneCodeTv;
	/**
	 * Dropdown of saved accounts. It is kept so that the next request to show it dismisses it
	 * instead, and so typing or an empty password can close it.
	 */
	private PopupWindow accountPopup;
	private CountryAreaBean countryArea;//手机区号
	/**
	 * Set just before the country picker opens, so the onResume after returning skips the
	 * pending-login handling once.
	 */
	private boolean launchingCountryPicker = false;

	/**
	 * Public, and assigned outside this class. A non-null pendingUser or a non-empty
	 * pendingAccount changes how showLoginLoading, showLoginError and onResume behave.
	 */
	public LoginUserInfoBean pendingUser;
	public String pendingAccount;

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_login;
	}

	/*不用服务器的登录*/
	private void loginAsTestUser() {
		// Builds a local CSUserInfo and installs it on the application. No request is sent and no
		// credentials are checked.
		CSUserInfo userInfo = new CSUserInfo();
		userInfo.setSurname("DEMO测试");
		userInfo.setFirstname("");
		userInfo.setLoginname("demoTest");
		VitaPhoneApplication.getInstance().setUserInfo(userInfo);
	}

	@OnClick({
			R.id.m_register_tv,
			R.id.m_login_account_show_iv,
			R.id.m_phone_code_tv,
			R.id.m_privacy_statement_tv,
			R.id.m_login_bt,
			R.id.m_qq_tv,
			R.id.m_wechat_tv,
			R.id.m_forget_password_tv,
			R.id.m_user_privacy_tv,
			R.id.m_user_agreement_tv
	})
	void doClick(View v) {
		// Each case ends in break, so a tap triggers only one action. In the login case, the
		// fixed-pair checks break early, so the server login below runs only for other input.
		switch (v.getId()) {
			case R.id.m_user_privacy_tv:

				startActivity(new Intent(this, UserPrivacyAgreementActivity.class));

				break;

			//登录
			case R.id.m_login_bt:
				String account = mAccountCetv.getText().toString();
				String password = mPasswordCetv.getText().toString();
				//输入 tester cs123456，登录测试界面
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
						&& "tester".equalsIgnoreCase(account) && TextUtils.equals(password, "cs123456")) {
					Intent intent = new Intent(this, TestMainActivity.class);
					startActivity(intent);
					break;
				}
				//输入测试账号可以登录到主界面 不用服务器的登录方式
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
						&& "demoTest".equalsIgnoreCase(account) && TextUtils.equals(password, "123456")) {
					loginAsTestUser();
					final Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				}

				//增加登录流程
				String account2 = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(), mAccountCetv.getText().toString());
				if (presenter != null) {
					presenter.loginWithPasswordAndSave(account2, mPasswordCetv.getText().toString(), mPrivacyCb.isChecked());
				}

				break;

			//QQ
			case R.id.m_qq_tv:
				if (presenter != null) {
					// The QQ button passes 2 and the WeChat button passes 1 to the same presenter
					// method. onActivityResult forwards results to UMShareAPI for this flow.
					presenter.authorizeThirdParty(2);
				}
				break;

			//WeChat
			case R.id.m_wechat_tv:
				if (presenter != null) {
					presenter.authorizeThirdParty(1);
				}
				break;

			//显示登录用户列表
			case R.id.m_login_account_show_iv:
				// The presenter returns the saved accounts through showLoginUsers, which either
				// opens the dropdown or closes it if it is already showing.
				presenter.loadLoginUsers(11);
				break;

			//手机区号 选择国家
			case R.id.m_phone_code_tv:
				launchingCountryPicker = true;
				new ActivityResultHelper(this).startWithRandomRequestCode(SelectCountryAreaActivity.class,
						new ActivityResultHelper.ResultCallback() {
							@Override
							public void onResult(int requestCode, int resultCode, Intent data) {
								if (resultCode == RESULT_OK) {
									// The picked country arrives in the "BEAN" extra. A cloned
									// copy becomes countryArea, is saved to PreferenceStore and is
									// shown with a plus sign: a phone code of 86 shows "+86". A
									// cancelled picker or a null bean leaves the current area
									// unchanged.
									CountryAreaBean countryBean = (CountryAreaBean) data.getSerializableExtra("BEAN");
									if (countryBean != null) {
										countryArea = countryBean.clone();
										PreferenceStore.setCountryArea(countryArea);
										mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
									}
								}
							}
						});
				break;

			case R.id.m_register_tv:
			case R.id.m_privacy_statement_tv:
				// The register link and the privacy statement link both open the register screen
				// with flag "reg" and finish this activity.
				final Intent intent = new Intent(this, LoginRegisterActivity.class);
				intent.putExtra("flag", "reg");
				startActivity(intent);
				finish();
				break;

			//忘记密码
			case R.id.m_forget_password_tv:
				startActivity(new Intent(this, ForgetPasswordActivity.class));
				break;

			case R.id.m_user_agreement_tv:
				Intent intent2 = new Intent(this, UserPrivacyAgreementActivity.class);
				// The same activity used for the privacy link, told by the "type" extra to show
				// the agreement instead.
				intent2.putExtra("type", "agreement");
				startActivity(intent2);
				break;

			default:
				break;
		}
	}

	/**
	 * 显示登录用户列表
	 */
	@Override
	public void showLoginUsers(final ArrayList<LoginUserInfoBean> loginUsers) {
		// Does nothing while finishing. Calling it while the popup is showing acts as a toggle: it
		// dismisses the popup, resets the arrow icon and returns.
		if (isFinishing()) return;
		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.dismiss();
			mShowLoginAccountIv.setImageResource(R.drawable.spinner_account);
			return;
		}
		LoginUserAdapter loginUserAdapter = new LoginUserAdapter(this, loginUsers, false);
		accountPopup = new RecyclerPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
				, loginUserAdapter, new ClickableListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				//执行登录动作
				if (loginUsers != null && position < loginUsers.size()) {
					final LoginUserInfoBean userInfoBean = loginUsers.get(position);
					if (userInfoBean != null) {
						presenter.autoLogin(userInfoBean);
						return;
					}
				}
				showMsg(R.string.login_err_wrong_user);
			}
		}, new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 1 is RecyclerView's dragging state, so the keyboard hides as soon as the
				// user starts scrolling the list.
				if (1 == newState) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow()
							.getDecorView().getWindowToken(), 0);
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		accountPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		accountPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		accountPopup.setOutsideTouchable(false);
		// Shown 2 pixels below the account field. Outside touches do not close it; it closes on
		// the toggle, on typing or when the password is empty.
		accountPopup.showAsDropDown(mAccountCetv, 0, 2);
		mShowLoginAccountIv.setImageResource(R.drawable.spinner_unfold);
	}

	@Override
	public void onCodeSent() {

	}

	@Override
	public void showLoginLoading() {
		// The spinner appears, and the button is disabled, only for logins started on this screen.
		// Logins started from a pendingAccount show neither.
		if (TextUtils.isEmpty(pendingAccount)) {
			showLoading("");
			mLoginBt.setEnabled(false);
		}
	}

	@Override
	public void showLoginError(String errMsg) {
		// Errors go one of three ways. With a pendingUser, the failure is posted to the account
		// manager and pendingUser is cleared. With no pendingAccount, the spinner is hidden, the
		// button is re-enabled and the message is shown. Otherwise, the failure is posted to the
		// register flow and pendingAccount is emptied.
		if (pendingUser != null) {
			EventBus.getDefault().post("loginFailFromLoginUserManager");
			pendingUser = null;
		} else if (TextUtils.isEmpty(pendingAccount)) {
			hideLoading();
			mLoginBt.setEnabled(true);
			showMsg(errMsg);
		} else {
			EventBus.getDefault().post("loginFailFromRegister");
			pendingAccount = "";
		}
	}

	@Override
	public void showCodeSendError(String error) {

	}

	@Override
	public void onLoginSuccess() {
		// Goes through loginHandler, which re-enables the button and opens the main screen.
		loginHandler.sendEmptyMessage(102);
	}

	@Override
	public void showPasswordEmpty() {
		// Closes the dropdown, if open, before reporting the failure.
		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.dismiss();
		}
		//发送登录失败消息给账号登录管理
		EventBus.getDefault().post("loginFailFromLoginUserManager");
	}

	@Override
	public void showSavedAccount(String account, String password) {
		if (!TextUtils.isEmpty(account)) {
			// The saved account is split into a dialling code and a local number. The local number
			// fills the account field only when StringUtil.isMobileNO accepts the full account. An
			// empty account falls back to the default area.
			Pair<Integer, String> phonePair = PhoneUtil.splitInternationalPhone(account);
			mPhoneCodeTv.setText(String.format("+%s", String.valueOf(phonePair.first)));
			countryArea = new CountryAreaBean(phonePair.first);
			//显示账号
			if (!TextUtils.isEmpty(phonePair.second) && StringUtil.isMobileNO(account)) {
				mAccountCetv.setText(phonePair.second);
			}
		} else {
			countryArea = CountryAreaBean.getDefault();
			mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));
		}
		//自动填充密码
		if (!TextUtils.isEmpty(password)) {
			mPasswordCetv.setText(password);
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void setupActivityComponent(AppComponent appComponent) {
		super.setupActivityComponent(appComponent);
		// Builds the injection component with a LoginModule wrapping this activity as the view,
		// and injects into it. Views and presenter calls run after this.
		AccountPasswordLoginComponentImpl.builder()
				.appComponent(appComponent)
				.module(new LoginModule(this))
				.build()
				.inject(this);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		//恢复保存的密码
		if (PreferenceStore.isSavePassword()) {
			final String password = PreferenceStore.getPassword();
			if (!TextUtils.isEmpty(password)) {
				mPasswordCetv.setText(password);
			}
		}
		//恢复保存的用户名
		final String username = PreferenceStore.getUsername();
		if (!TextUtils.isEmpty(username)) {
			// The full username is set first and then replaced by its local part when the split
			// yields one.
			mAccountCetv.setText(username);

			Pair<Integer, String> phonePair = PhoneUtil.splitInternationalPhone(username);
			mPhoneCodeTv.setText(String.format("+%s", String.valueOf(phonePair.first)));
			countryArea = new CountryAreaBean(phonePair.first);
			//账号显示
			if (!TextUtils.isEmpty(phonePair.second)) {
				mAccountCetv.setText(phonePair.second);
			}
		}

		// The area saved in PreferenceStore overrides the code taken from the username above. Only
		// when nothing is saved is the default area used. The code label is then rewritten to
		// match.
		countryArea = PreferenceStore.getCountryArea();
		if (countryArea == null) {
			countryArea = CountryAreaBean.getDefault();
		}
		mPhoneCodeTv.setText(String.format("+%s", String.valueOf(countryArea.getPhoneCode())));

		// 监听用户名输入，保存用户名并关闭登录列表
		mAccountCetv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit saves the trimmed text as the username. An emptied field is
				// not saved. Any edit closes the dropdown.
				if (!TextUtils.isEmpty(mAccountCetv.getText())) {
					PreferenceStore.setUsername(mAccountCetv.getText().toString().trim());
				}
				if (accountPopup != null && accountPopup.isShowing()) {
					accountPopup.dismiss();
				}
			}
		});
		mPasswordCetv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done takes the same three-way branch as the login button. Returning true
				// consumes only Done; other actions return false and are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String account2 = mAccountCetv.getText().toString();
					String password = mPasswordCetv.getText().toString();
					if (!TextUtils.isEmpty(account2) && !TextUtils.isEmpty(password)
							&& "tester".equalsIgnoreCase(account2) && TextUtils.equals(password, "cs123456")) {
						Intent intent = new Intent(AccountPasswordLoginActivity.this, TestMainActivity.class);
						startActivity(intent);

					} else if (!TextUtils.isEmpty(account2) && !TextUtils.isEmpty(password)
							&& "demoTest".equalsIgnoreCase(account2) && TextUtils.equals(password, "123456")) {
						loginAsTestUser();
						final Intent intent = new Intent(AccountPasswordLoginActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除之前存在的MainActivity
						startActivity(intent);
					} else {
						//增加登录流程
						String account = PhoneUtil.combineInternationalPhone(countryArea.getPhoneCode(),
								mAccountCetv.getText().toString());
						if (presenter != null) {
							presenter.loginWithPasswordAndSave(account, mPasswordCetv.getText().toString(), mPrivacyCb.isChecked());
						}
					}
					return true;
				}
				return false;
			}
		});


		//增加成员引导功能
		//增加点击监听器
		TargetOptions targetOptions = new TargetOptions.OptionsBuilder()
				.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the highlighted register link runs the register case of doClick.
						mRegisterTv.callOnClick();
					}
				})
				.build();
		HighlightGuide.with(this)
				.setLabel("guideRegister")
				.setCount(1)
				.addPage(HighlightBuilder.create().setAutoDismiss(false)
						.addRectTarget(mRegisterTv, targetOptions)
						.setLayout(R.layout.view_guide_register, R.id.m_guide_register_tv)
						.setOnLayoutListener(new OnLayoutReadyListener() {
							@Override
							public void onLayoutReady(View v, GuideController controller) {
								// The controller is handed over once the guide layout is ready and
								// is kept in guideHelper.
								guideHelper = controller;
							}
						}))
				.show();
	}

	GuideController guideHelper = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Also hands every result to UMShareAPI, so QQ and WeChat authorisation receive their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AlertUtils.showExitConfirmDialog(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and in onBackPressed, so this screen closes only through the exit
		// confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertUtils.showExitConfirmDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the country picker clears the flag and skips the pending logins below.
		if (launchingCountryPicker) {
			launchingCountryPicker = false;
			return;
		}
		// A pending account is logged in with the saved username. Otherwise a pending user is
		// logged in automatically, and a non-empty stored password turns password saving on.
		if (!TextUtils.isEmpty(pendingAccount)) {
			String username = PreferenceStore.getUsername();
			if (!TextUtils.isEmpty(username)) {
				presenter.loginAndRemember(username, pendingAccount);
			}
		}
		else if (pendingUser != null) {
			//判断 password 是否为空 如果不为空 则改为true
			if (!TextUtils.isEmpty(pendingUser.getPassword())) {
				PreferenceStore.setSavePassword(true);
			}
			// For login types 1 and 2, a copy is built and pendingUser is cleared before
			// autoLogin. For other types, pendingUser itself is passed and stays set.
			if (2 == pendingUser.getLoginType() || 1 == pendingUser.getLoginType()) {
				LoginUserInfoBean newUser = new LoginUserInfoBean(pendingUser.getPid(), pendingUser.getAccount(), pendingUser.getPassword(),
						pendingUser.getLoginType(), pendingUser.getUserInfo());
				//立即置空  否则下次进来的时候还是这个用户
				pendingUser = null;
				presenter.autoLogin(newUser);
			} else {
				presenter.autoLogin(pendingUser);
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so messages
	 * run on that thread's looper. Only what == 102, sent by onLoginSuccess, is handled.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//登录成功：恢复登录按钮并进入主界面
				case 102:
					mLoginBt.setEnabled(true);
					presenter.openMainScreen(getIntent());
					break;
			}
		}
	};
}
