/*
 * Runs the add-device screen as a two-page tabbed pager. createFragments builds the type list and
 * the scan page, and getTitles supplies a matching tab title for each. bindContentView sets the
 * layout and wires its close button. Activity results that carry data go on to the scan page. The
 * screen closes itself when a connection event with state 3 or 4 arrives on the main thread.
 */
package com.draralor.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draralor.R;
import com.draralor.activity.device.fragment.DeviceAddTypeFragment;
import com.draralor.activity.device.fragment.DeviceScanAddFragment;
import com.draralor.base.TabPagerActivity;
import com.draralor.bean.connect.CSConnectEventBean;

import java.util.ArrayList;
import java.util.List;

import app.util.permission.PermissionRequester;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBindDeviceActivity extends TabPagerActivity implements PermissionRequester.PermissionCallback {

    private static final String TAG = AddBindDeviceActivity.class.getSimpleName();

    /**
     * Kept as a field so onActivityResult can hand results to the same scan page instance that the
     * pager shows.
     */
    DeviceScanAddFragment scanFragment;

    /**
     * Two pages, the type list and the QR scan page (scanFragment, which gets this screen's
     * activity results); getTitles must return one title per page.
     */
    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        DeviceAddTypeFragment addTypeFragment = new DeviceAddTypeFragment();
        fragments.add(addTypeFragment);
        scanFragment = new DeviceScanAddFragment();
        fragments.add(scanFragment);
        return fragments;
    }

    /**
     * A limit of 1 keeps the other of the two pages of createFragments alive.
     */
    @Override
    protected int getPageLimit() {
        return 1;
    }

    /**
     * Titles must follow the order of createFragments: the first is for the type list and the
     * second for the scan page.
     */
    @Override
    protected String[] getTitles() {

        String[] titles = new String[]{
            getString(R.string.devices_add_device),
            getString(R.string.device_bind_scan_add)
        };
        return titles;
    }

    @Override
    protected void bindContentView() {
        setContentView(R.layout.activity_bind_device_add);
        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The inherited title bar is hidden because this layout supplies its own close button.
        llTitleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an Intent reach the scan page; a result with null data stops
        // here.
        if (data != null) {
            if (scanFragment != null) {
                scanFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Both permission callbacks are empty, so granting or denying a permission changes nothing on
     * this screen.
     */
    @Override
    public void onGranted(int requestCode) {

    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean connectEventBean) {
        // States 3 and 4 close the screen; any other connection state leaves it open.
        if (connectEventBean.getConnectState() == 3
            || connectEventBean.getConnectState() == 4) {
            finish();
        }
    }
}
