/*
 * Shows the health record as three tabbed fragments (general profile, related diseases, family
 * history) in a ViewPager, and runs a save round trip over EventBus. The title bar's right button
 * posts the string "save_" plus the general profile fragment's TAG. The activity shows a loading
 * state until a "save_succeed" or "save_failed" string comes back to receiveEvent. saveEnabled,
 * set from outside through setSaveEnabled, decides whether a tap posts that request or only shows
 * an error. On destroy the shared UserInfoCache is emptied, so data entered here does not outlive
 * the screen.
 */
package com.draralor.activity.user.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.activity.user.info.fragment.HealthFileFamilyHistoryFragment;
import com.draralor.activity.user.info.fragment.HealthFileGeneralProfileFragment;
import com.draralor.activity.user.info.fragment.HealthFileRelatedDiseaseFragment;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.base.BaseTitleActivity;
import com.draralor.prefs.ui.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.BusUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 健康档案
 */
public class HealthFileActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

    /**
     * When false, the save button shows failed_operation instead of posting the save event; it
     * starts out true.
     */
    private boolean saveEnabled = true;
    private List<Fragment> fragments;

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Fragment order must match the titles list below, because the adapter pairs
        // fragments.get(i) with titles.get(i) for tab i.
        fragments = new ArrayList<>();
        fragments.add(new HealthFileGeneralProfileFragment());
        fragments.add(new HealthFileRelatedDiseaseFragment());
        fragments.add(new HealthFileFamilyHistoryFragment());
        List<String> titles = Arrays.asList(
                getString(R.string.general_profile),
                getString(R.string.healthfile_title_related_disease),
                getString(R.string.health_file_title_family_history));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // A TabLayout's first child is the strip that holds the tab views, a LinearLayout, so
        // dividers set on it appear between tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);  // 设置分割线的可见性
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_tablayout_divider));  //设置分割线的样式
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (3), so the ViewPager keeps every fragment alive and
        // none loses its entered data when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the same BusUtils.release call that onPageSelected makes runs
        // once more, then the shared cache is emptied.
        BusUtils.release(this);
        //退出时清空用户信息缓存
        UserInfoCache.getInstance().clear();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_health_file);
        setBtnRightVisibile();
        setTitle(R.string.other_healthfile);
        setRightBackgroundId(R.drawable.bg_btn_rect_solid_white_selector);
        setRightTextColorId(R.color.color_primary);
        btnRight.setText(getString(R.string.save));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveEnabled) {
                    // The loading state stays up until receiveEvent gets "save_succeed" or
                    // "save_failed"; no other path hides it.
                    showLoading(getString(R.string.is_loading));
                    // Subscribers match this exact string, so it must stay in step with
                    // HealthFileGeneralProfileFragment.TAG.
                    EventBus.getDefault().post("save_" + HealthFileGeneralProfileFragment.TAG);
                } else {
                    showError(getString(R.string.failed_operation));
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Runs BusUtils.release each time a different tab becomes selected, the same call
        // onDestroy makes.
        BusUtils.release(this);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Receives every String posted on EventBus, delivered on the main thread so it can touch views
     * directly; any string other than the two below is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(String tag) {
        if (TextUtils.equals(tag, "save_succeed")) {
            hideLoading();
            showMsg(getString(R.string.success_save));
            // Finishing after a successful save also triggers onDestroy, which clears
            // UserInfoCache.
            finish();
        } else if (TextUtils.equals(tag, "save_failed")) {
            hideLoading();
            showError(getString(R.string.fail_save));
        }
    }

}
