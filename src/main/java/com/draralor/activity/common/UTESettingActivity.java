/*
 * Settings screen with two tip labels and a login entry that opens UteEmailCodeLoginActivity. The
 * layout is set in updateContentView and the title in initView, each after the base class call.
 * The generated binding class fills in the view fields.
 */
package com.draralor.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.activity.user.login.UteEmailCodeLoginActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.phone.R;

public class UTESettingActivity extends BaseTitleActivity {

    private static final String TAG = UTESettingActivity.class.getSimpleName();

    /**
     * Sets the centered title to fixed text rather than to a string resource.
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        // 初始化标题名称
        tvTitleCenter.setText("系统设置");
    }

    private void bindViews() {


    }

    /**
     * The binding attaches a listener only to tv_login, so any other id that reaches here is
     * ignored.
     */
    @OnClick
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(this, UteEmailCodeLoginActivity.class));
                break;
        }
    }


    @BindView(R.id.tv_tip2)
    TextView mTip2Tv;
    @BindView(R.id.tv_tip3)
    TextView mTip3Tv;
    @BindView(R.id.tv_login)
    TextView mLoginTv;


    private void updateViews() {

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();

        setContentView(R.layout.screen_ute_setting_layout);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The title is set before bindViews, and both run after the base view setup.
        initTitle();

        bindViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
