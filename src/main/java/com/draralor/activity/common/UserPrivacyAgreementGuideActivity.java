/*
 * Privacy guide screen. Its agree button records that the privacy prompt is no longer needed and
 * closes the screen; cancel and the system back key both open the exit confirmation dialog instead
 * of leaving. initView builds the guide text with clickable links on the first and the last 《 … 》
 * title in the string. The first link opens UserPrivacyAgreementActivity on the agreement; the
 * second opens it on the privacy policy, which that screen shows when no type extra is given.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.phone.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.AlertUtils;
import com.bravitec.frame.ui.BasePresenterActivity;

public class UserPrivacyAgreementGuideActivity extends BasePresenterActivity {

    private static final String TAG = UserPrivacyAgreementGuideActivity.class.getSimpleName();

    private void setTitleStyle() {
        // 隐私政策
        setTitle(R.string.string_privacy_agreement);
    }

    @OnClick
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                PreferenceStore.setNeedPriarcy(false);
                finish();
                break;
            case R.id.btn_cancel:
                // Cancel goes through the same exit confirmation as the back key.
                onBackOrCancelPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleStyle();

        String content = getString(R.string.string_agreement_guide_one);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content);

        // The link runs from 《 up to but not including 》, since setSpan's end is exclusive: with 《
        // at index 4 and 》 at 9, it covers indexes 4 to 8. If either mark is missing, no link is
        // added.
        int startIndex1 = content.indexOf("《");
        int endIndex1 = content.indexOf("》");
        if (startIndex1>=0 && endIndex1>=0) {
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent2 = new Intent(UserPrivacyAgreementGuideActivity.this, UserPrivacyAgreementActivity.class);
                    intent2.putExtra("type", "agreement");
                    startActivity(intent2);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in blue without the default underline.
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            };
            spannableStringBuilder.setSpan(clickableSpan1, startIndex1, endIndex1, 0);
        }

        // lastIndexOf picks the final pair; if the text holds only one pair, both links cover the
        // same range.
        int startIndex2 = content.lastIndexOf("《");
        int endIndex2 = content.lastIndexOf("》");
        if (startIndex2>=0 && endIndex2>=0) {
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent1 = new Intent(UserPrivacyAgreementGuideActivity.this, UserPrivacyAgreementActivity.class);
                    // No type extra is set, so the target screen falls back to the privacy policy.
                    startActivity(intent1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            };

            spannableStringBuilder.setSpan(clickableSpan2, startIndex2, endIndex2, 0);
        }


        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight hides the tap background.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        mContentTv.setHighlightColor(ContextCompat.getColor(UserPrivacyAgreementGuideActivity.this, R.color.transparent_color));
    }

    //监听手机自带的返回键
    @Override
    public void onBackPressed() {
        // onBackOrCancelPressed always returns true, so the default back handling never runs and
        // the screen stays open behind the dialog.
        if (!onBackOrCancelPressed()) {
            super.onBackPressed();
        }
    }

    //返回按钮操作
    protected boolean onBackOrCancelPressed() {
        AlertUtils.showExitConfirmDialog(this);
        return true;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.screen_privacy_agreement_guide_for_page;
    }

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.tv_content)
    TextView mContentTv;

    @BindView(R.id.btn_agree)
    Button mAgreeBtn;



}
