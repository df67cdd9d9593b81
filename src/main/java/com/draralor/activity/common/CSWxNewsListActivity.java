/*
 * Pages through news articles. loadNextPage asks NewsRepository for the next PAGE_COUNT items
 * starting at mOffset, and onNews appends the reply, advances the offset and decides whether more
 * items remain. mLoading allows only one request in flight, and mHasMore stops requests once a
 * short or empty page arrives. This lets the scroll listener call loadNextPage on every scroll
 * event at the bottom without sending duplicate requests. The activity registers itself as the
 * repository's listener in initData and clears that registration in onDestroy.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.common.adapter.CSWxNewsAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.news.NewsBean;
import com.draralor.news.NewsRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表: the official account's news articles (WeChat material list) from the news endpoints,
 * loaded a page at a time as the list is scrolled to its end. Tapping an article opens it in
 * BaseWebActivity. Opened from the news card of the Health tab (no extras).
 */
public class CSWxNewsListActivity extends BaseTitleActivity implements NewsRepository.OnNewsListener {

    /**
     * 素材类型: 图文
     */
    private static final String NEWS_TYPE = "news";
    /**
     * Page size; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_COUNT = 10;

    private ListView mListView;
    private TextView mEmptyTv;
    private CSWxNewsAdapter mAdapter;
    /**
     * The adapter is built over this same list, so appending to it and calling
     * notifyDataSetChanged updates the rows.
     */
    private final List<NewsBean> mNewsList = new ArrayList<>();
    private int mOffset = 0;
    private boolean mLoading = false;
    private boolean mHasMore = true;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_wx_news_list);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.cs_news);
        mListView = (ListView) findViewById(R.id.listview);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty_tip);
        mAdapter = new CSWxNewsAdapter(this, mNewsList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to mNewsList because no header views are added to the
                // list.
                NewsBean newsBean = mNewsList.get(position);
                Intent intent = new Intent(CSWxNewsListActivity.this, BaseWebActivity.class);
                intent.putExtra("url", newsBean.getUrl());
                intent.putExtra("title", newsBean.getTitle());
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The listener is set before the first request, so that request's reply has somewhere to
        // go.
        NewsRepository.getInstance().setOnNewsListener(this);
        loadNextPage();
    }

    private void loadNextPage() {
        // Guards against duplicate or pointless requests, because onScroll can call this many
        // times while the list sits at the bottom.
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        NewsRepository.getInstance().loadNews(NEWS_TYPE, mOffset, PAGE_COUNT);
    }

    @Override
    public void onNews(boolean update, List<NewsBean> newsBeanList) {
        // Cleared before the finishing check, so the flag never stays set after a reply.
        mLoading = false;
        if (isFinishing()) {
            return;
        }
        // A null list means the reply held no items: the end of the list.
        if (newsBeanList == null || newsBeanList.isEmpty()) {
            mHasMore = false;
        } else {
            mNewsList.addAll(newsBeanList);
            mOffset += newsBeanList.size();
            // Example: a full page of 10 keeps mHasMore true and moves the offset to 10; a
            // following page of 7 sets mHasMore false, so offset 17 is never requested.
            mHasMore = newsBeanList.size() >= PAGE_COUNT;
            mAdapter.notifyDataSetChanged();
        }
        mEmptyTv.setText(R.string.no_data_tips);
        // The empty tip shows only when nothing has loaded at all, so an empty later page leaves
        // the existing items visible.
        mEmptyTv.setVisibility(mNewsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Hands the repository a null listener, undoing the registration made in initData.
        NewsRepository.getInstance().setOnNewsListener(null);
        super.onDestroy();
    }
}
