/*
 * Loads a user's family history into seven radio buttons and saves the ticks back when the
 * activity asks. initData reads the user pid and calls loadFamilyHistory. On success,
 * loadFamilyHistory shows the content, enables the activity's save action and restores the ticks
 * from UserInfoCache; on failure, it shows the error page and disables saving. A "save_" + TAG
 * string on the EventBus triggers receiveEvent, which answers with "save_succeed" or "save_failed"
 * on the bus.
 */
package com.draralor.activity.user.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.activity.user.info.healthfile.FamilyHistoryLoader;
import com.draralor.activity.user.info.healthfile.HealthFileSaver;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.bean.user.FamilyHistoryBean;
import com.draralor.base.LoadingFragment;
import com.draralor.sdk.listener.CSBaseListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthFileFamilyHistoryFragment extends LoadingFragment {

    public static final String TAG = HealthFileFamilyHistoryFragment.class.getSimpleName();

    @BindView(R.id.rb_gxy)
    RadioButton mGxyRb;
    @BindView(R.id.rb_gxb)
    RadioButton mGxbRb;
    @BindView(R.id.rb_tnb)
    RadioButton mTnbRb;
    @BindView(R.id.rb_ncz)
    RadioButton mNczRb;
    @BindView(R.id.rb_gzxz)
    RadioButton mGzxzRb;
    @BindView(R.id.rb_szb)
    RadioButton mSzbRb;
    @BindView(R.id.rb_none)
    RadioButton mNoneRb;

    /**
     * Pid from the application's user info, read in initData before the first load and reused by
     * retries and saves.
     */
    private long userPid;

    private void loadFamilyHistory() {

        showPageLoading();
        new FamilyHistoryLoader().loadFamilyHistory(userPid, new CSBaseListener() {
            @Override
            public void onError(int code, int error, String message) {
                // A result can arrive after the fragment is detached, when getActivity and
                // getString cannot be used, so it is dropped then.
                if (!isAdded()) {
                    return;
                }
                HealthFileFamilyHistoryFragment.this.showPageError();
                ((HealthFileActivity) getActivity()).setSaveEnabled(false);
                // An error of 404, for example, appends "[404]" to the get_user_info_fail text.
                HealthFileFamilyHistoryFragment.this.showError(getString(R.string.get_user_info_fail) + "[" + error + "]");
            }

            @Override
            public void onSuccess(int code, Object id) {
                if (!isAdded()) {
                    return;
                }
                HealthFileFamilyHistoryFragment.this.showPageContent();
                ((HealthFileActivity) getActivity()).setSaveEnabled(true);
                restoreSelection();
            }
        });
    }

    private void restoreSelection() {
        // Flags are checked in a fixed order and only the first one equal to 1 ticks its button,
        // so with several set the earliest wins; with none set or nothing cached, no button
        // changes.
        if (UserInfoCache.getInstance().getFamilyHistory() != null) {
            FamilyHistoryBean familyHistory = UserInfoCache.getInstance().getFamilyHistory();
            if (1 == familyHistory.getGxy()) {
                mGxyRb.setChecked(true);
            } else if (1 == familyHistory.getGxb()) {
                mGxbRb.setChecked(true);
            } else if (1 == familyHistory.getTnb()) {
                mTnbRb.setChecked(true);
            } else if (1 == familyHistory.getNcz()) {
                mNczRb.setChecked(true);
            } else if (1 == familyHistory.getGzxz()) {
                mGzxzRb.setChecked(true);
            } else if (1 == familyHistory.getSzb()) {
                mSzbRb.setChecked(true);
            } else if (1 == familyHistory.getQw()) {
                mNoneRb.setChecked(true);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        userPid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        loadFamilyHistory();
    }

    @Override
    protected boolean useLoadSir() {
        return true;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void onPageRetry(View view) {
        super.onPageRetry(view);
        // Reruns the whole load, including the page loading state and the save toggle.
        loadFamilyHistory();//加载数据
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_health_file_family_history;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(String message) {
        // TAG is the simple class name, so the awaited message is
        // "save_HealthFileFamilyHistoryFragment".
        if (TextUtils.equals(message, "save_" + TAG)) {
            // While isFirst is set, nothing is sent to the server and success is reported at once.
            if (isFirst) {
                EventBus.getDefault().post("save_succeed");
            } else {
                // The page was shown: its ticks are sent first, "以上都没有" (qw) alone when ticked.
                FamilyHistoryBean family = new FamilyHistoryBean();
                family.setGxy(mGxyRb.isChecked() ? 1 : 0);
                family.setGxb(mGxbRb.isChecked() ? 1 : 0);
                family.setTnb(mTnbRb.isChecked() ? 1 : 0);
                family.setNcz(mNczRb.isChecked() ? 1 : 0);
                family.setGzxz(mGzxzRb.isChecked() ? 1 : 0);
                family.setSzb(mSzbRb.isChecked() ? 1 : 0);
                if (mNoneRb.isChecked()) {
                    family.setQw(1); // clears the others, so only when ticked
                }
                new HealthFileSaver().saveFamily(userPid, family, new CSBaseListener() {
                    @Override
                    public void onError(int code, int error, String message) {
                        EventBus.getDefault().post("save_failed");
                    }

                    @Override
                    public void onSuccess(int code, Object id) {
                        // The cache is updated before the success post, so handlers of
                        // "save_succeed" read the new values; on failure the cache keeps its old
                        // bean.
                        UserInfoCache.getInstance().setFamilyHistory(family);
                        EventBus.getDefault().post("save_succeed");
                    }
                });
            }
        }
    }

}
