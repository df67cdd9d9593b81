/*
 * Shows the health card manager screen as a vertical RecyclerView. It lists five BaseBean entries
 * built from the nibp, hr, public_pace, spo2 and device_info_alarm strings, and displays them
 * through IconListAdapter. The items list is filled in initView, where the adapter and layout
 * manager are attached; item-child clicks are received by an empty listener.
 */
package com.draralor.activity.measure;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.activity.measure.adapter.IconListAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;

import java.util.ArrayList;

public class MainHealthCardManagerActivity extends BaseTitleActivity {
    @BindView(R.id.main_health_card_manager_activity_view)
    RecyclerView mListRv;
    IconListAdapter adapter;
    /**
     * Replaced with a fresh list in initView, so the list created here never holds entries.
     */
    ArrayList<BaseBean> items = new ArrayList<>();

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.main_health_card_manager_activity);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.main_health_card_manager);
        // The entries get ids 0, 1, 2, 3 and 5, each with true as the third argument, in the order
        // shown.
        items = new ArrayList<>();
        items.add(new BaseBean(0, getString(R.string.nibp), true));
        items.add(new BaseBean(1, getString(R.string.hr), true));
        items.add(new BaseBean(2, getString(R.string.public_pace), true));
        items.add(new BaseBean(3, getString(R.string.spo2), true));
        items.add(new BaseBean(5, getString(R.string.device_info_alarm), true));
        adapter = new IconListAdapter(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        mListRv.setLayoutManager(layoutManager);
        mListRv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new ClickableListAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position, int whatViewClick, Object data) {
            }
        });
    }
}
