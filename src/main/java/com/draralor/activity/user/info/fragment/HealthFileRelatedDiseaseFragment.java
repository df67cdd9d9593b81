/*
 * Shows and saves the related-disease part of a health file in a list. initView sets up the
 * RecyclerView with an adapter over empty beans. initData then loads disease data for the current
 * pid, and on success the adapter is refilled from UserInfoCache. Saving follows the same EventBus
 * chain as the general page: this page reacts to its own save event and sends the cached beans
 * with HealthFileSaver. On success it hands the chain to HealthFileFamilyHistoryFragment;
 * otherwise it posts "save_failed".
 */
package com.draralor.activity.user.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.activity.user.info.adapter.MedicalInfoAdapter;
import com.draralor.activity.user.info.healthfile.DiseaseInfoLoader;
import com.draralor.activity.user.info.healthfile.HealthFileSaver;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.AssistCheckBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.sdk.listener.CSBaseListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthFileRelatedDiseaseFragment extends LoadingFragment {

    public static final String TAG = HealthFileRelatedDiseaseFragment.class.getSimpleName();

    private long pid;
    /**
     * Created in initView with empty beans, so the list works before data arrives; bindAdapter
     * later gives it the cached data.
     */
    MedicalInfoAdapter adapter;
    @BindView(R.id.rv)
    RecyclerView mRv;

    @Override
    public void initData() {
        super.initData();
        pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        loadRelatedDiseases();
    }

    @Override
    protected void initListener(@Nullable Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new MedicalInfoAdapter(getActivity(), new AssistCheckBean(), new RelatedDiseaseBean(), null, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(adapter);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_health_file_related_disease;
    }

    @Override
    protected boolean useLoadSir() {
        return true;
    }

    /**
     * Shows the loading page, then fetches this pid's disease data.
     */
    private void loadRelatedDiseases() {
        showPageLoading();
        DiseaseInfoLoader loader = new DiseaseInfoLoader();
        loader.loadDiseaseInfo(pid, new CSBaseListener() {
            @Override
            public void onError(int requestId, int errorId, String message) {
                if (!isAdded()) {
                    return;
                }
                showPageError();
                ((HealthFileActivity) getActivity()).setSaveEnabled(false);
                String tipErrorText = getString(R.string.edit_save_war_error) + "[" + errorId + "]";
                showError(tipErrorText);
            }

            @Override
            public void onSuccess(int i, Object o) {
                if (!isAdded()) {
                    return;
                }
                showPageContent();
                ((HealthFileActivity) getActivity()).setSaveEnabled(true);
                bindAdapter();
            }
        });
    }

    /**
     * Reads all four parts from UserInfoCache, so it must run after a successful load has filled
     * them.
     */
    private void bindAdapter() {
        adapter.updateData(UserInfoCache.getInstance().getAssistCheck(),
                UserInfoCache.getInstance().getRelatedDisease(),
                UserInfoCache.getInstance().getPastDiseaseHistories(),
                UserInfoCache.getInstance().getCurrentDiseaseHistories());
    }


    @Override
    protected void onPageRetry(View view) {
        super.onPageRetry(view);
        loadRelatedDiseases();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Second link of the save chain. When isFirst is set (the page was never shown), the request
     * goes on to HealthFileFamilyHistoryFragment; otherwise the page is sent first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(String event) {
        if (TextUtils.equals(event, "save_" + TAG)) {
            if (isFirst) {
                EventBus.getDefault().post("save_" + HealthFileFamilyHistoryFragment.TAG);
            } else {
                // The adapter's drug list is copied into the cached bean first, so the saved bean
                // carries the adapter's current list.
                UserInfoCache cache = UserInfoCache.getInstance();
                cache.getRelatedDisease().setCyy(adapter.getDrugCyy()); // the drug row's list
                new HealthFileSaver().saveRelated(pid, cache.getRelatedDisease(), cache.getAssistCheck(), cache.getPastDiseaseHistories(),
                        cache.getCurrentDiseaseHistories(), new CSBaseListener() {
                    @Override
                    public void onError(int requestId, int errorId, String message) {
                        EventBus.getDefault().post("save_failed");
                    }

                    @Override
                    public void onSuccess(int i, Object o) {
                        EventBus.getDefault().post("save_" + HealthFileFamilyHistoryFragment.TAG);
                    }
                });
            }
        }
    }
}
