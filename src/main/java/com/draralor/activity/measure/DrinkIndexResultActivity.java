/*
 * Shows a drink index passed in by the launching intent. The index is shown as a percentage with a
 * title, alongside a range tip from DrinkIndexMeasureUtil. init reads the value and closes the
 * screen with an error when it is missing; initView fills the three text views that the binding
 * has set.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.CSLOG;
import com.draralor.utils.DrinkIndexMeasureUtil;

/**
 * @describe 结果显示
 */

public class DrinkIndexResultActivity extends BaseTitleActivity {

    @BindView(R.id.tv_drink_tip)
    TextView mTipTv;
    @BindView(R.id.tv_drink_range)
    TextView mRangeTv;
    @BindView(R.id.tv_drink_result)
    TextView mResultTv;

    /**
     * Holds -1 when the intent carried no value; otherwise it is used as a percentage.
     */
    private int drinkIndex;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.drink_title);
    }


    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_drink_result);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();

        // -1 marks a missing extra, so the screen reports a calculation error and finishes.
        drinkIndex = intent.getIntExtra("drinkIndex", -1);
        if(-1 == drinkIndex){
            showError(getString(R.string.tip_calculate_error));
            finish();
        }

    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        mTipTv.setText(R.string.drink_tip);
        mRangeTv.setText(DrinkIndexMeasureUtil.getDrinkTip(DrinkIndexResultActivity.this,drinkIndex));
        // For example, an index of 35 is shown as "35%(" followed by the title getDrinkTitle gives
        // for 35, then ")".
        mResultTv.setText(drinkIndex +"%("+ DrinkIndexMeasureUtil.getDrinkTitle(DrinkIndexResultActivity.this,drinkIndex)+")");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSLOG.i("ResultActivity", "调用onDestroy");
    }
}
