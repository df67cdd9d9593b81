/*
 * Lets an activity start other activities and receive their results through callbacks instead of
 * overriding onActivityResult. The constructor finds or adds an ActivityResultFragment under a
 * fixed tag, and every start method funnels into startForResult on that fragment, which keeps the
 * callback and receives the result. A second helper on the same activity reuses the attached
 * fragment, so both share one table of request codes.
 */
package com.draralor.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import java.util.Random;

public class ActivityResultHelper {
    private static final String FRAGMENT_TAG = "c";
    private Activity activity;
    private ActivityResultFragment fragment;

    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public ActivityResultHelper(Activity activity) {
        this.activity = activity;
        this.fragment = getOrCreateFragment();
    }

    // Reuses the headless fragment if it is already attached, otherwise adds a new one.
    private ActivityResultFragment getOrCreateFragment() {
        ActivityResultFragment fragment;
        FragmentManager fm = this.activity.getFragmentManager();
        ActivityResultFragment fragment2 =
                (ActivityResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        this.fragment = fragment2;
        if (fragment2 != null) {
            fragment = this.fragment;
        } else {
            this.fragment = new ActivityResultFragment();
            // Running pending transactions at once attaches the fragment before the constructor
            // returns, so a start call made right afterwards reaches an attached fragment.
            fm.beginTransaction().add(this.fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
            fragment = this.fragment;
        }
        return fragment;
    }

    public void startForResult(
            Intent intent, int requestCode, ResultCallback callback) {
        this.fragment.launchForResult(intent, requestCode, callback);
    }

    public void startForResultReordered(
            Intent intent, ResultCallback callback, int requestCode) {
        this.startForResult(intent, requestCode, callback);
    }

    public void startWithRandomRequestCode(
            Class<?> cls, ResultCallback callback) {
        // Request codes fall in the range 0 to 9999.
        int requestCode = new Random().nextInt(10000);
        this.startForResult(new Intent(this.activity, cls), requestCode, callback);
    }
}
