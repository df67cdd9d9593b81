/*
 * Screen for linking a WeChat or QQ login to the current account. On start it fetches the existing
 * links and marks each linked platform's label. Tapping an unlinked platform starts the UMeng
 * authorization, and authListener passes the returned profile to bindThirdAccount, which posts it
 * and marks the label on success. Whether the screen was opened with isComplete decides where
 * goNext leads after leaving, and the shared loading flag lets onResume clear a spinner left by an
 * interrupted authorization.
 */
package com.draralor.activity.user.third;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.LoginActivity;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.user.ThirdAccountBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RelatedThirdAccountActivity extends LoadingActivity {
    @BindView(R.id.tv_wechat_status)
    TextView tvWechatStatus;
    @BindView(R.id.tv_qq_status)
    TextView tvQQStatus;

    /**
     * Never read or filled in the code shown; the fetched links go straight into the labels
     * instead.
     */
    ArrayList<ThirdAccountBean> thirdAccounts = new ArrayList<>();
    /**
     * True from the start of authorization until one of its callbacks runs, so that onResume can
     * hide the spinner if the user returns without a callback.
     */
    boolean loading = false;
    String password;
    String flag;
    boolean isComplete;

    @Override
    protected int provideContentViewId() {
        return R.layout.related_third_account_activity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // All three extras are read before the request is sent, because every path through goNext
        // depends on isComplete, flag and password.
        isComplete = getIntent().getBooleanExtra("isComplete", false);
        flag = getIntent().getStringExtra("flag");
        password = getIntent().getStringExtra("password");
        //查询绑定信息
        showLoading(getString(R.string.loading));
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the callbacks can update the labels directly.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.getThirdBindInfo)
                .setIsTimeout(true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(getString(R.string.public_get_fail));
                        goNext();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        // Any non-zero code shows an error and leaves the screen through goNext.
                        // Code 661 has its own message, and other codes are mapped to a message
                        // resource.
                        if (response != null && 0 != response.getCode()) {
                            if (661 == response.getCode()) {
                                showError(R.string.related_third_account_cannot);
                            } else {
                                showError(CSOkHttpError.getStringResIdByErrorType(RelatedThirdAccountActivity.this, response.getCode()));
                            }
                            goNext();
                        } else if (response != null && response.getData() != null) {
                            try {
                                ArrayList<ThirdAccountBean> beanArrayList = CSJSONParseUtil.fromJsonArray(response.getData().toString(), ThirdAccountBean.class);
                                for (ThirdAccountBean thirdAccountBean : beanArrayList) {
                                    // A logintype of 1 marks the WeChat label and 2 marks the QQ
                                    // label; entries of any other type are ignored.
                                    if (1 == thirdAccountBean.getLogintype()) {
                                        tvWechatStatus.setText(R.string.is_related);
                                    } else if (2 == thirdAccountBean.getLogintype()) {
                                        tvQQStatus.setText(R.string.is_related);
                                    }
                                }
                                // In the isComplete flow, a list with two or more entries skips
                                // the screen. For example, two entries (WeChat and QQ) means there
                                // is nothing left to link.
                                if (isComplete && 1 < beanArrayList.size()) {
                                    goNext();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                    }
                });
        if (isComplete) {
            getWindow().setBackgroundDrawableResource(R.drawable.login_activity_image);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @OnClick({R.id.img_qq, R.id.img_wechat, R.id.ibtn_back})
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.img_qq:
                // A platform whose label already shows the linked text (compared ignoring case) is
                // not authorized again; the click does nothing.
                if (tvQQStatus.getText().toString().equalsIgnoreCase(this.getString(R.string.is_related)))
                    break;
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.img_wechat:
                if (tvWechatStatus.getText().toString().equalsIgnoreCase(this.getString(R.string.is_related)))
                    break;
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.ibtn_back:
                goNext();
                break;
        }
    }

    /**
     * Receives the UMeng authorization callbacks for both platforms. Every terminal callback
     * resets loading, and onStart sets it and shows a wait spinner.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            loading = false;
            int sex = -1;
            // The gender value "男" maps to 1 and "女" maps to 2; any other value, including a
            // missing one, maps to 0.
            if ("男".equals(data.get("gender"))) {
                sex = 1;
            } else if ("女".equals(data.get("gender"))) {
                sex = 2;
            } else {
                sex = 0;
            }
            int loginType = -1;
            // The platform name decides the login type: "QQ" gives 2, "wxsession" gives 1, and
            // anything else stays -1.
            if ("QQ".equalsIgnoreCase(platform.getName())) {
                loginType = 2;
            } else if ("wxsession".equalsIgnoreCase(platform.getName())) {
                loginType = 1;
            }
            // The platform's uid is passed both as the uid and as the last argument. The remark is
            // always empty.
            bindThirdAccount(data.get("uid"), loginType, data.get("name"),
                    sex, data.get("city"), data.get("country"), data.get("province"),
                    data.get("profile_image_url"), data.get("language"), "", data.get("uid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loading = false;
            hideLoading();
            // An error message containing "2008" shows a per-platform not-installed message, and
            // any other error shows the generic link failure.
            if (t.getMessage().contains("2008")) {
                if ("QQ".equalsIgnoreCase(platform.getName())) {
                    showMsg(getString(R.string.QQ_login_uninstall));
                } else if ("wxsession".equalsIgnoreCase(platform.getName())) {
                    showMsg(getString(R.string.wechat_login_uninstall));
                }

            } else {
                showMsg(getString(R.string.related_third_account_fail));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loading = false;
            hideLoading();
            showMsg(getString(R.string.third_login_cancel));
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            loading = true;
            showLoading(getString(R.string.public_wait));
        }
    };

    /*** 单个第三方账号绑定老账号
     * @param loginType 登录类型 1为微信，2为QQ
     */
    public void bindThirdAccount(String uid, final int loginType, String nickname, int sex, String city, String country,
                                 String province, String headimgurl, String lan, String remark, String unionid) {
        // The uid argument is what is sent under the "unionid" key, and the device model, OS
        // version and app version are added alongside the profile fields.
        Map<String, String> params = new HashMap<>();
        params.put("unionid", uid);
        params.put("logintype", loginType + "");
        params.put("nickname", nickname);
        params.put("sex", sex + "");
        params.put("city", city);
        params.put("country", country);
        params.put("province", province);
        params.put("headimgurl", headimgurl);
        params.put("lan", lan);
        params.put("remark", remark);
        //手机型号
        params.put("brand", CSDeviceUtils.getModelAndBrand());
        //Android版本
        params.put("system_versions", CSDeviceUtils.getOSVersion());
        //APP版本
        String versionName = CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance());
        params.put("app_versions", versionName);
        params.put("dtype", "1");
        // The login type is passed as the connection id together with the POST, and the result is
        // handled on the main thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.loginAfterThirdBind)
                .setConnectionId(loginType)
                .setIsTimeout(true).setParam(params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.public_request_fail));
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        if (response != null && 0 == response.getCode()) {
                            showMsg(R.string.related_third_account_success);

                            // On success, login type 2 marks the QQ label and every other type
                            // marks the WeChat label.
                            if (2 == loginType) {
                                tvQQStatus.setText(R.string.is_related);
                            } else {
                                tvWechatStatus.setText(R.string.is_related);
                            }
                        } else if (response != null) {
                            // Code 660 has its own message, and other failure codes are mapped to
                            // a message resource. A null response only hides the spinner.
                            if (660 == response.getCode()) {
                                showError(R.string.related_third_account_cannot);
                            } else {
                                showError(CSOkHttpError.getStringResIdByErrorType(RelatedThirdAccountActivity.this, response.getCode()));
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to the UMeng SDK so that it can finish the authorization and
        // call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also goes through goNext, so in the isComplete flow it opens the next screen
        // instead of only closing this one.
        goNext();
    }

    /**
     * Outside the isComplete flow, this only closes the screen. Inside it, flag "com" opens
     * MainActivity with CLEAR_TOP, and any other flag, including null, opens LoginActivity with
     * the password that was received.
     */
    private void goNext() {
        if (isComplete) {
            if (!"com".equals(flag)) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("password", password);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
        // The custom exit animation runs on every path, because it comes after finish regardless
        // of isComplete.
        overridePendingTransition(R.anim.related_third_account_activity_anim, R.anim.related_third_account_activity_anim_2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching onResume with loading still set means the authorization returned without a
        // callback, so the flag is reset and the spinner hidden.
        if (loading) {
            loading = false;
            hideLoading();
        }
    }
}
