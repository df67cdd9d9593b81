/*
 * Shows a partner privacy agreement and records the user's consent. initView reads the target URL
 * and phone from the launching intent and turns two bracketed titles in the agreement text into
 * links that open web pages. doClick requires the checkbox before it saves consent for that phone
 * and opens the URL in BaseWebActivity. Back presses and the exit button both go to
 * onBackOrCancelPressed, which shows an exit confirmation instead of closing.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.bravitec.frame.ui.BasePresenterActivity;

public class LianRenUserPrivacyAgreementGuideActivity extends BasePresenterActivity {
    private static final String TAG = LianRenUserPrivacyAgreementGuideActivity.class.getSimpleName();
    /**
     * Both are filled from intent extras in initView and read later by doClick.
     */
    String url = "";
    String phone = "";

    @BindView(R.id.user_privacy_btn)
    Button mAgreeBtn;
    @BindView(R.id.tv_message)
    TextView mContentTv;
    @BindView(R.id.cb1)
    CheckBox mCb;
    @BindView(R.id.tv_tips)
    TextView mTipTv;

    private void setTitleStyle() {
        setTitle(R.string.privacy_policy);
    }

    @OnClick
    void doClick(View view){
        switch (view.getId()) {
            case R.id.user_privacy_btn:
                // Consent is stored before the screen finishes and the web page opens; with the
                // checkbox unticked only an error is shown.
                if (mCb.isChecked()) {
                    PreferenceStore.setLianrenPriarcy(true, phone);
                    finish();
                    Intent intent = new Intent(LianRenUserPrivacyAgreementGuideActivity.this, BaseWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.lianren_service));
                    startActivity(intent);
                }else {
                    showError(R.string.need_agree);
                }
                break;
            case R.id.exit_btn:
                onBackOrCancelPressed();
                break;
            default:
                break;
        }
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.user_privacy_policy_lianren_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        url = getIntent().getStringExtra("lianrenUrl");
        phone = getIntent().getStringExtra("phone");
        // If either extra is missing, an error is shown and setup stops here, so the title and the
        // links below are never set up.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(phone)){
            showError(R.string.connect_link_failed);
            return;
        }
        setTitleStyle();
        String xieyiStr = getString(R.string.lianren_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(xieyiStr);
        // The first link covers the ten characters starting at the first 《 in the string.
        int start1 =  xieyiStr.indexOf("《");
        int end1 = start1 + 10;
        //设置文字的单击事件
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LianRenUserPrivacyAgreementGuideActivity.this, BaseWebActivity.class);
                intent.putExtra("url", "https://partner.example/paction/user_agreement.html");
                intent.putExtra("title", getString(R.string.set_user_agreement));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.themeColor));
                ds.setUnderlineText(false);    //去掉下划线
            }
        }, start1, end1, 0);


        // The second link starts at the last 《, so when the text has only one 《 both spans cover
        // the same range.
        int start2 =  xieyiStr.lastIndexOf("《");
        int end2 = start2 + 10;
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LianRenUserPrivacyAgreementGuideActivity.this, BaseWebActivity.class);
                intent.putExtra("url", "https://partner.example/privacy.html");
                intent.putExtra("title", getString(R.string.privacy_policy));
                startActivity(intent);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.themeColor));
                ds.setUnderlineText(false);    //去掉下划线
            }
        }, start2, end2, 0);


        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight keeps
        // a tapped span from being shaded.
        mTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mTipTv.setText(builder, TextView.BufferType.SPANNABLE);
        mTipTv.setHighlightColor(ContextCompat.getColor(this,R.color.transparent));

    }



    /**
     * Always returns true, so onBackPressed never falls through to the default finish and leaving
     * goes through the dialog.
     */
    protected boolean onBackOrCancelPressed() {
        AlertUtils.showExitConfirmDialog(LianRenUserPrivacyAgreementGuideActivity.this);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!onBackOrCancelPressed()) {
            super.onBackPressed();
        }
    }
}
