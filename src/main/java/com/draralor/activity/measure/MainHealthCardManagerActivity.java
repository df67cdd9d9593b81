package com.draralor.activity.measure;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.activity.measure.adapter.IconListAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;

import java.util.ArrayList;

/**
 * Screen listing the health card entries in a vertical list.
 */
public class MainHealthCardManagerActivity extends BaseTitleActivity {
    @BindView(2131297422)
    RecyclerView mListRv;
    IconListAdapter adapter;
    ArrayList<BaseBean> items = new ArrayList<>();

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(2131492946);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(2131755753);
        // The list is rebuilt from scratch on each initView, so entries never duplicate. The first
        // number of each entry is its id; 4 is not used.
        items = new ArrayList<>();
        items.add(new BaseBean(0, getString(2131755911), true));
        items.add(new BaseBean(1, getString(2131755680), true));
        items.add(new BaseBean(2, getString(2131756070), true));
        items.add(new BaseBean(3, getString(2131756252), true));
        items.add(new BaseBean(5, getString(2131755341), true));
        adapter = new IconListAdapter(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        mListRv.setLayoutManager(layoutManager);
        mListRv.setAdapter(adapter);
        // Child clicks on list items currently have no effect.
        adapter.setOnItemChildClickListener(new ClickableListAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position, int whatViewClick, Object data) {
            }
        });
    }
}
