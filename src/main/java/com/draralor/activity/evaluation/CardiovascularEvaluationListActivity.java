/*
 * Shows a screen with two cards that both start the cardio evaluation flow, one passing type 0 and
 * the other type 1. A click goes first to a tip screen when the stored preference asks for it, and
 * straight to the measuring screen otherwise. The base class drives setup: updateContentView sets
 * the layout, init reads the user info from the application singleton, and initView sets the
 * title. Clicks arrive through the companion binding, and they do nothing while no user info is
 * loaded.
 */
package com.draralor.activity.evaluation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;

public class CardiovascularEvaluationListActivity extends BaseTitleActivity  {

    private static final String TAG = CardiovascularEvaluationListActivity.class.getSimpleName();

    CSUserInfo userInfo;

    private VitaPhoneApplication app;


    @SuppressLint("ResourceAsColor")
    private void initTitle() {

        setTitle(getString(R.string.label_evaluation_cardio));
    }


    @OnClick({R.id.card_view_evaluation_cardio_now, R.id.card_view_evaluation_cardio_history})
    void clickCard(View view) {

        // userInfo is set only in init, so if the application holds no user there, both cards stay
        // inert for the life of this screen.
        if (userInfo == null)
            return;

        Intent intent = null;
        switch (view.getId()) {
            case R.id.card_view_evaluation_cardio_now:
                // The preference is read on every click, so a change takes effect without
                // reopening this screen; the two cases differ only in the type extra, 0 or 1.
                if (PreferenceStore.isAlwaysShowWearTip()) {
                    intent = new Intent(this, EvaluationTipActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, EvaluationMeasureActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
                break;
            case R.id.card_view_evaluation_cardio_history:
                if (PreferenceStore.isAlwaysShowWearTip()) {
                    intent = new Intent(this, EvaluationTipActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, EvaluationMeasureActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // This is read once here, so a user set on the application later is not seen until the
        // activity is created again.
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        app = VitaPhoneApplication.getInstance();
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        bindViews();
        updateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void bindViews() {

    }

    private void updateViews() {

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout must contain both card ids, because the binding looks them up as required
        // views.
        setContentView(R.layout.activity_evaluation_list_view);
    }


}
