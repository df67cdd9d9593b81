/*
 * Shows three fragment pages in a ViewPager with matching tabs and closes when the back icon is
 * tapped. onCreate sets the layout and captures the application context before initViews, which
 * localizedString needs. initViews builds a title list and a fragment list in the same order and
 * hands both to a TabPagerAdapter.
 */
package com.draralor.activity.dial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.prefs.ui.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OnlineDialActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set in onCreate before initViews runs; localizedString would fail if it were still null.
     */
    private Context appContext;

    private ViewPager viewPager;
    private String localizedString(int stringResId) {
        return appContext.getResources().getString(stringResId);
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.llBack);
        back.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        //title
        List<String> titleList = new ArrayList<>();
        //views
        ArrayList<Fragment> viewList = new ArrayList<>();
        // The title order must match the fragment order below: watch center, my watch, then custom
        // watch.
        titleList.add(localizedString(R.string.watch_center_item_name));
        titleList.add(localizedString(R.string.my_watch));
        titleList.add(localizedString(R.string.create_watch_item_name));

        WatchCenterFragment watchCenterFragment = WatchCenterFragment.getInstance();
        CustomWatchFragment customWatchFragment = CustomWatchFragment.getInstance();
        MyWatchFragment myWatchFragment = MyWatchFragment.getInstance();
        viewList.add(watchCenterFragment);
        viewList.add(myWatchFragment);
        viewList.add(customWatchFragment);
        // With three pages the limit is 3, so every fragment stays alive when the user swipes
        // away.
        viewPager.setOffscreenPageLimit(viewList.size());

        //TabLayout
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < titleList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titleList.get(i)));
        }
        // This links the tabs to the pager so that selecting a tab and swiping stay in step.
        tabLayout.setupWithViewPager(viewPager);
        if (titleList.size() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            //tabmode = MODE_SCROLLABLE表示tab很多的情况下Tablayout可滚动；
            // MODE_FIXED表示当tab全部可见的情况下，它们会被平分宽度
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The adapter pairs the entries by index, so fragment i is shown under title i.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), viewList, titleList);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon uses this listener; any other id is ignored.
        if(view.getId() == R.id.llBack){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_online_dial);
        appContext = getApplicationContext();
        initViews();
    }
}
