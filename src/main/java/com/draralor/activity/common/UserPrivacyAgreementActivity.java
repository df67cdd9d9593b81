/*
 * Shows either the user agreement or the privacy policy, chosen by the "type" extra. The value
 * "agreement" picks the agreement; any other value, or no extra, picks the policy. The title and
 * the body text follow the same test. On Android 6.0 and later, the agree button is enabled only
 * once the text has been scrolled to within 200 pixels of its end; on older versions it is enabled
 * at once. Back and cancel just finish the screen.
 */
package com.draralor.activity.common;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.draralor.base.BaseTitleActivity;
import com.draralor.phone.R;

public class UserPrivacyAgreementActivity extends BaseTitleActivity {

    private static final String TAG = UserPrivacyAgreementActivity.class.getSimpleName();

    private void setTitleStyle() {
        String type = getIntent().getStringExtra("type");
        if ("agreement".equals(type)) {
            // 用户协议
            setTitle(R.string.vita_phone_user_agreement);
        } else {
            // 隐私政策
            setTitle(R.string.string_privacy_agreement);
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

        if ("agreement".equals(getIntent().getStringExtra("type"))) {
            mContentTv.setText(R.string.string_agreement_content);
        } else {
            mContentTv.setText(R.string.string_privacy_content);
        }

        // Android6.0以下版本跳过滚动判断，直接启用同意按钮
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener exists only from API 23 on, hence the version check.
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Example: content 3000 high, scroll view 1000 high, scrolled 1850. Then 1000
                    // + 1850 = 2850, and 3000 <= 2850 + 200 = 3050, so the button turns on.
                    // Nothing here turns it off again.
                    int outterHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    int innerHeight = mScrollView.getHeight() + scrollY;
                    if (outterHeight <= innerHeight + 200) {
                        mAgreeBtn.setEnabled(true);
                        mAgreeBtn.setTextColor(ContextCompat.getColor(UserPrivacyAgreementActivity.this, R.color.white));
                    }
                }
            });
        } else {
            mAgreeBtn.setEnabled(true);
            mAgreeBtn.setTextColor(ContextCompat.getColor(UserPrivacyAgreementActivity.this, R.color.white));
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        finish();
        return true;
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.screen_privacy_agreement_for_page);
    }

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.tv_content)
    TextView mContentTv;
    @BindView(R.id.btn_agree)
    Button mAgreeBtn;

}
