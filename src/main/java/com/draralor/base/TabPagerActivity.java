/*
 * Base activity for a tabbed screen. Subclasses supply fragments, matching titles and an offscreen
 * page limit, and initView builds a row of tab views above a ViewPager and keeps the two in step.
 * A tab click goes through selectPage and a swipe through onPageSelected, and both end in
 * updateTabState. That method marks the chosen tab, moves the ScrollerView indicator and notifies
 * tab listeners. With more than four tabs it also scrolls the strip to center the choice. Up to
 * four tabs share the width of a fixed row, and more switch to a scrolling strip of fixed-width
 * tabs.
 */
package com.draralor.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.draralor.R;
import com.draralor.view.ScrollerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.mvp.BasePresenter;

/**
 * tab 页
 * <p>
 * 抽象类型继承BaseTitleActivity
 */

public abstract class TabPagerActivity<P extends BasePresenter> extends BaseTitleActivity<P> implements ViewPager.OnPageChangeListener {

    InputMethodManager inputMethodManager;
    protected ViewGroup tabContainer;
    protected ViewPager viewPager;
    protected ScrollerView tabScroller;
    protected LinearLayout tabMenuContainer;
    protected View leftIndicator;
    protected View rightIndicator;
    private ViewGroup smallTabContainer;
    private HorizontalScrollView wideTabScroll;
    protected List<Fragment> fragments = new ArrayList<>();
    protected List<View> tabViews = new ArrayList<>();
    /**
     * Display density set in initView and used to turn the 105 dp tab width into pixels.
     */
    float density;
    protected String titles[];
    /**
     * A set, so one listener object is told at most once per change, in no fixed order.
     */
    private Set<OnTabChangeListener> listeners = new HashSet<>();

    @Override
    protected void init(Bundle savedInstance) {
        super.init(savedInstance);
    }

    /**
     * 初始化tab，注意需要调来用initView
     */
    @Override
    protected void initView(Bundle savedInstance) {
        super.initView(savedInstance);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        // Must run before the lookups below, because it installs the layout they search.
        bindContentView();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        tabContainer = (ViewGroup) findViewById(R.id.tab_container);
        tabScroller = (ScrollerView) findViewById(R.id.scroller_view);
        smallTabContainer = (ViewGroup) findViewById(R.id.tab_small_container);
        tabMenuContainer = (LinearLayout) findViewById(R.id.menu_container);
        leftIndicator=findViewById(R.id.left_indicator);
        rightIndicator=findViewById(R.id.right_indicator);
        //tab滚动找个默认背景
        tabScroller.setThumb(R.drawable.timepicker_ll_bg);



        viewPager = (ViewPager) findViewById(R.id.vp_contain);
        fragments = createFragments();
        titles = getTitles();
        // If there are no fragments, or the title count differs from the fragment count, setup
        // stops here with no tabs and no pager adapter.
        if (fragments == null) {
            return;
        }

        if (titles.length != fragments.size()) {
            return;
        }
        //只有1页时隐藏tab滚动条
        if (fragments.size() ==1){
            tabScroller.setVisibility(View.GONE);
        }
        // Hides the narrow row and points tabMenuContainer, tabScroller and wideTabScroll at the
        // wide layout, so every later use of these fields works on the scrolling strip.
        // wideTabScroll is assigned only on this path.
        if (fragments.size() > 4) {
            //超过四个tab的场景
            smallTabContainer.setVisibility(View.GONE);
            wideTabScroll = (HorizontalScrollView) findViewById(R.id.wide_tab_scroll);
            tabMenuContainer = (LinearLayout) findViewById(R.id.wide_menu_container);
            tabScroller = (ScrollerView) findViewById(R.id.wide_scroller_view);
            wideTabScroll.setVisibility(View.VISIBLE);
        }
        // The scroller needs the container before buildTabs fills it. updateTabState(0) comes last
        // because it needs a non-empty tabViews.
        tabScroller.setMenuContainer(tabMenuContainer);
        buildTabs();
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(getPageLimit());
        viewPager.setOnPageChangeListener(this);
        updateTabState(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    protected abstract int getPageLimit();

    @Override
    protected void initListener(Bundle saveInstance) {
        super.initListener(saveInstance);
    }

    @Override
    protected void initData(Bundle saveInstance) {
        super.initData(saveInstance);
    }

    private void buildTabs() {
        tabViews.clear();
        for (int i = 0; i < fragments.size(); ++i) {
            // 27 is the tab text size, which setTextSize reads as sp.
            View tabView = createTabView(i, 27);
            tabViews.add(tabView);
            if (fragments.size() > 4) {
                // Each tab gets a fixed 105 dp, so density 2 gives 210 px per tab. With four or
                // fewer, width 0 and weight 1 split the row equally.
                tabMenuContainer.addView(tabView, new LinearLayout.LayoutParams((int) (105 * density), ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                tabMenuContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        if (tabViews.size() > 4) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabScroller.getLayoutParams();
            // Makes the scroller span all the tabs. The per-tab width is truncated before
            // multiplying, so six tabs at density 1.5 give 157 × 6 = 942 px.
            params.width = (int) (105 * density) * tabViews.size();
            tabScroller.setLayoutParams(params);
            tabScroller.requestLayout();
        }
    }

    protected abstract String[] getTitles();

    /**
     * 构建tab
     */
    protected View createTabView(final int index, int tabFontSize) {

        View tabView = View.inflate(this, R.layout.tab_item, null);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is fixed when the tab is built and matches its place in fragments and
                // titles.
                selectPage(index);
            }
        });
        TextView textView = (TextView) tabView.findViewById(R.id.content);
        textView.setText(titles[index]);
        textView.setTextSize(tabFontSize);
        return tabView;
    }

    /**
     * 创建界面
     *
     */
    protected abstract List<Fragment> createFragments();

    public void selectPage(int position) {
        updateTabState(position);
        // When the page actually changes, ViewPager also calls onPageSelected, which runs
        // updateTabState for the same index.
        viewPager.setCurrentItem(position);
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(tabViews.get(position).getWindowToken(), 0);
    }

    protected void bindContentView() {
        if (mUnbinder != null) {
            // Releases any earlier ButterKnife binding before the layout is replaced, then binds
            // against the new one.
            mUnbinder.unbind();
        }
        setContentView(R.layout.base_tab_activity);
        mUnbinder = ButterKnife.bind(this);
    }

    protected void updateTabState(int index) {
        // Listeners hear of the change before the views are restyled.
        notifyTabListeners(index);
        // Clears every tab first, so exactly one tab and its text stay selected.
        for (int i = 0; i < tabViews.size(); ++i) {
            tabViews.get(i).setSelected(false);
            tabViews.get(i).findViewById(R.id.content).setSelected(false);
        }
        View tabView = tabViews.get(index);
        tabView.setSelected(true);
        tabView.findViewById(R.id.content).setSelected(true);
        tabScroller.selectMenuItem(index);

        if (fragments.size() > 4) {
            //超过4个时，把选中的tab滚动到居中位置
            View selectedView = tabViews.get(index);
            int[] xy = new int[2];
            selectedView.getLocationInWindow(xy);
            // Offset from the strip's center to the tab's center. A tab at x 500, 210 px wide, in
            // a 1080 px container gives 500 + 105 - 540 = 65, a scroll of 65 px right. A negative
            // result scrolls left.
            int offset = xy[0]+selectedView.getWidth()/2-tabContainer.getWidth()/2;
            wideTabScroll.smoothScrollBy(offset,0);
        }

    }

    @Override
    public void onPageSelected(int index) {
        updateTabState(index);
        inputMethodManager.hideSoftInputFromWindow(tabViews.get(index).getWindowToken(), 0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class TabFragmentAdapter extends FragmentPagerAdapter {


        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built by createFragments. FragmentPagerAdapter asks for one
            // only when that page is not already held by the FragmentManager.
            Fragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void notifyTabListeners(int position) {
        if (listeners.isEmpty()) {
            return;
        }
        Iterator<OnTabChangeListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onTabChanged(position);
        }
    }

    public static interface OnTabChangeListener {
        void onTabChanged(int position);
    }




}
