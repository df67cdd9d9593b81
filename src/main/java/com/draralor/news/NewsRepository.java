/*
 * Loads a page of news items of a given type, first getting an access token when none is cached.
 * loadNews either calls fetchToken, which GETs the token, stores it in the token field and then
 * calls requestNews, or goes straight to requestNews with the stored token. requestNews POSTs a
 * JSON body with the token as a URL parameter, asks for the raw response body, reads it as a
 * string on the io thread and parses it into NewsBean objects. Results reach the one registered
 * OnNewsListener on the main thread; failed requests and parse errors produce no listener call.
 */
package com.draralor.news;

import com.draralor.R;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draralor.bean.news.NewsBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class NewsRepository {
    /**
     * Access token cached after the first successful fetchToken; while it is empty, loadNews
     * fetches a new one before loading.
     */
    private String token;
    private static NewsRepository instance;
    /**
     * Only one listener is held, and setting another replaces it. With none set, results are still
     * parsed but then dropped.
     */
    private OnNewsListener listener;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the cached
     * token and the listener are shared by all callers.
     */
    public static NewsRepository getInstance() {
        if (instance == null) {
            instance = new NewsRepository();
        }
        return instance;
    }

    /**
     * 请求资讯
     */
    private void requestNews(final String token, final String type, int offset, int count) {
        // The body is built by joining strings; type "health", offset 0 and count 10 give
        // {"type":"health","offset":0,"count":10}.
        String jsonParam = "{\"type\":\"" + type + "\",\"offset\":" + offset + ",\"count\":" + count + "}";
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.http_url_api_news)
                .setUrlParams(token)
                .setIsParseResult(false)
                .setIsTimeout(true)
                .setJson(jsonParam))
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(CSBaseNetResponse response) throws Exception {
                        // A null response becomes a CSOkHttpError with code 1006, which ends in
                        // the empty onError.
                        if (response == null) {
                            throw new CSOkHttpError(1006, "数据为空");
                        }
                        // With setIsParseResult(false) the data is a raw okhttp ResponseBody; it
                        // is read to a string here, while still on the io thread, before observeOn
                        // moves delivery to the main thread.
                        return Observable.just(((ResponseBody) response.getData()).string());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String result) {
                        // An empty body is ignored and the listener is not called.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // An exception thrown while parsing, such as an item without
                                // news_item, is caught and printed and the listener is skipped. A
                                // body with no items still calls the listener, with a null list.
                                List<NewsBean> list = parseNewsList(result);
                                if (listener != null) {
                                    listener.onNews(true, list);
                                }
                                CSLOG.d("zjc", result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the access token, then on code 0 caches it and at once issues the pending news
     * request with the same type, offset and count.
     */
    private void fetchToken(final String type, final int offset, final int count) {

        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.http_url_api_news_access)
                        .setIsTimeout(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse serverResponse) {
                        if (serverResponse.getCode() == 0) {
                            // The data is cast straight to String, so the token endpoint's data
                            // has to be a plain string.
                            token = (String) serverResponse.getData();
                            requestNews(token, type, offset, count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * 解析资讯list
     */
    private List<NewsBean> parseNewsList(String result) {
        List<NewsBean> list;
        JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(result);
        JSONArray items = CSJSONParseUtil.getJSONArray(jsonObject, "item");
        // Returns null, not an empty list, when the "item" array is missing or empty; callers
        // receive that null through onNews.
        if (items != null && items.size() != 0) {
            list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each item takes content.create_time as the push time and only the first entry of
                // content.news_item for title, author, url and thumbnail; any further entries are
                // skipped.
                JSONObject content = CSJSONParseUtil.getJSONObject(item, "content");
                long pushTime = CSJSONParseUtil.getLong(content, "create_time");
                JSONArray newsItem = CSJSONParseUtil.getJSONArray(content, "news_item");
                JSONObject news = newsItem.getJSONObject(0);
                String title = CSJSONParseUtil.getString(news, "title");
                String author = CSJSONParseUtil.getString(news, "author");
                String sourceUrl = CSJSONParseUtil.getString(news, "url");
                String previewImgUrl = CSJSONParseUtil.getString(news, "thumb_url");
                NewsBean newsBean = new NewsBean(title, author, sourceUrl, previewImgUrl, pushTime);
                CSLOG.i("TExt", newsBean.toString());
                list.add(newsBean);
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Results go to whichever listener is set at the moment the response arrives, not at the
     * moment this is called.
     */
    public void loadNews(String type, int offset, int count) {
        // 没有token时先获取token
        if (TextUtils.isEmpty(token)) {
            fetchToken(type, offset, count);
        } else {
            requestNews(token, type, offset, count);
        }
    }

    public void setOnNewsListener(OnNewsListener listener) {
        this.listener = listener;
    }

    public interface OnNewsListener {
        /**
         * requestNews always passes true for update; newsBeanList may be null when the response
         * has no items.
         */
        void onNews(boolean update, List<NewsBean> newsBeanList);
    }
}
