/*
 * Runs the main screen as five fragment pages in a view pager, switched either by swiping or by
 * the bottom navigation bar. Every page change from either source posts a page-changed
 * notification through BusUtils. At start it reads the user info from the application. If the
 * starting intent sets the account_conflict flag, it shows the exit dialog. If the account manager
 * has no login user loaded, it seeds one from the cached user info. A connect event with state 0
 * closes the screen, and the back key shows the exit confirmation instead of leaving directly.
 */
package com.draralor.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.NewMineFragment;
import com.draralor.activity.main.moovring.MoovRingFourthFragment;
import com.draralor.activity.main.moovring.MoovRingHealthFragment;
import com.draralor.activity.main.moovring.MoovRingHomeFragment;
import com.draralor.activity.main.moovring.MoovRingThirdFragment;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.AlertUtils;
import com.draralor.view.CanScrollViewPager;
import com.draralor.view.naviagtion.CustomBottomNavigationView;
import com.bravitec.frame.ui.BasePresenterActivity;
import app.util.BusUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoovRingMainActivity extends BasePresenterActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = MoovRingMainActivity.class.getSimpleName();
    private VitaPhoneApplication app;
    @BindView(R.id.main_bottom_navigation_view)
    CustomBottomNavigationView mMainBottomNavigationView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private CSUserInfo userInfo;
    /**
     * The order of this list is the page index used by the navigation switch in initView: 0
     * MoovRingHomeFragment, 1 MoovRingHealthFragment, 2 MoovRingFourthFragment, 3
     * MoovRingThirdFragment, 4 NewMineFragment.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    public volatile boolean exiting = false;

    /**
     * Serves pages straight from the fragments list, so the list must be filled before the adapter
     * is set, which is the order initView follows.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return MoovRingMainActivity.this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return MoovRingMainActivity.this.fragments.size();
        }
    }

    private void showExitDialog() {
        AlertUtils.showExitConfirmDialog(this);
    }

    @Override
    protected boolean needTranslucent() {
        return true;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.moov_ring_main_activity;
    }

    protected void initFragments() {
        // Clearing first keeps a repeated call from appending a second set of five pages.
        this.fragments.clear();
        MoovRingHomeFragment moovRingHomeFragment = new MoovRingHomeFragment();
        this.fragments.add(moovRingHomeFragment);
        MoovRingHealthFragment moovRingHealthFragment = new MoovRingHealthFragment();
        this.fragments.add(moovRingHealthFragment);
        MoovRingFourthFragment moovRingFourthFragment = new MoovRingFourthFragment();
        this.fragments.add(moovRingFourthFragment);
        MoovRingThirdFragment moovRingThirdFragment = new MoovRingThirdFragment();
        this.fragments.add(moovRingThirdFragment);
        NewMineFragment newMineFragment = new NewMineFragment();
        this.fragments.add(newMineFragment);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fires both for swipes and for setCurrentItem calls that actually change the page.
        BusUtils.notifyPageChanged(this);
    }

    public void switchTab(int index) {
        this.mViewPager.setCurrentItem(index);
        // Also notifies directly, so tapping the tab that is already shown still posts the
        // page-changed notification, even though no page selection takes place.
        BusUtils.notifyPageChanged(this);
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        this.app = VitaPhoneApplication.getInstance();
        this.userInfo = this.app.getUserInfo();
        // The flag defaults to false, so the dialog appears only when the starting intent sets it.
        // The isFinishing check avoids showing a dialog on an activity that is already closing.
        if (getIntent().getBooleanExtra("account_conflict", false)) {
            if (!isFinishing()) {
                showExitDialog();
            }
        }
        // The null test comes first, so getPid is never called on a missing user. A pid of 0 is
        // treated the same as no logged-in user.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(this.userInfo);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        initFragments();
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        this.mViewPager.setAdapter(mainPagerAdapter);
        // Setting the limit to the page count (5) keeps every page alive, so switching tabs does
        // not rebuild the fragments.
        this.mViewPager.setOffscreenPageLimit(this.fragments.size());
        this.mViewPager.setOnPageChangeListener(this);
        this.mMainBottomNavigationView.setItemIconTintList(null);
        this.mMainBottomNavigationView.setOnNavigationItemSelectedListener(new CustomBottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Maps each bottom navigation item to its page index
                switch (menuItem.getItemId()) {
                    // The menu order differs from the page order: discover opens page 2 and
                    // service opens page 3, matching the fragments list. Unknown item ids return
                    // false.
                    case R.id.moov_ring_main_activity_view:
                        MoovRingMainActivity.this.switchTab(4);
                        return true;
                    case R.id.menu_moov_ring_health:
                        MoovRingMainActivity.this.switchTab(1);
                        return true;
                    case R.id.menu_moov_ring_home:
                        MoovRingMainActivity.this.switchTab(0);
                        return true;
                    case R.id.menu_moov_ring_service:
                        MoovRingMainActivity.this.switchTab(3);
                        return true;
                    case R.id.menu_moov_ring_discover:
                        MoovRingMainActivity.this.switchTab(2);
                        return true;
                    default:
                        return false;
                }
            }
        });
        ((CanScrollViewPager) this.mViewPager).setScanScroll(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        // State 0 closes this screen. Delivery on the main thread through ThreadMode.MAIN lets
        // finish run directly from the handler.
        if (event.getConnectState() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key. Returning true consumes it, so back shows the confirmation
        // dialog instead of closing the activity. All other keys go to the default handling.
        if (keyCode == 4) {
            AlertUtils.showExitConfirmDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
