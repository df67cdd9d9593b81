/*
 * Shows a JavaScript-bridged web page inside a LoadSir service that switches between a loading
 * animation, a retry page and the page itself. initView configures the WebView, maps load progress
 * to those states and registers the "vitaJsBridgeToNative" handler, which turns event-type-2
 * messages from the page into a detail activity. lazyLoad, also reached from the retry page
 * through onPageRetry, checks connectivity and calls refreshWebView. refreshWebView loads only
 * when the target URL changed or an update event set needReload. A click view opens
 * WeiXinQrcodeActivity.
 */
package com.draralor.activity.report.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.BaseWebActivity;
import com.draralor.activity.common.WebActivity;
import com.draralor.activity.user.third.WeiXinQrcodeActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.base.loading.LoadingAnimationCallback;
import com.draralor.bean.h5.BaseH5Json;
import com.draralor.bean.h5.H5JsonGoReportDetail;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSJSONParseUtil;
import com.bravitec.frame.ui.widget.callback.EmptyPage;
import com.bravitec.frame.ui.widget.callback.RetryPage;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.draralor.R;

import app.util.NetworkUtils;

public class MainReportFragment extends LoadingFragment {

    private static final String TAG = MainReportFragment.class.getSimpleName();
    /**
     * Injected by MainReportFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.webView)
    BridgeWebView webView;

    /**
     * Target page for refreshWebView, compared against the WebView's current URL to decide whether
     * to load.
     */
    private String url;

    /**
     * Fetched once from the application singleton in init.
     */
    CSUserInfo userInfo;
    private LoadService loadService;

    /**
     * Set by onEvent and cleared when refreshWebView loads. It forces a load that the
     * newTime-prefix check would otherwise skip.
     */
    private boolean needReload;

    private WebSettings webSettings;

    @Override
    protected int provideContentViewId() {
        return R.layout.main_report_fragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        LoadSir loadSir = new LoadSir.Builder()
                .addCallback(new LoadingAnimationCallback())
                .addCallback(new EmptyPage())
                .addCallback(new RetryPage())
                .build();

        // Registering wraps the WebView so LoadSir can overlay its callback pages. A reload from
        // those pages routes through onPageRetry back to lazyLoad.
        loadService = loadSir.register(webView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View view) {
                onPageRetry(view);
            }
        });

        if(Build.VERSION.SDK_INT >= 11) {

            webView.setLayerType(1, null);
        }

        // JavaScript and DOM storage are enabled for the bridged page. LOAD_NO_CACHE makes every
        // load go to the network instead of the cache.
        webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            // Turns automatic image loading back on if it was switched off during the load; it is
            // also set to true before any load.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 keeps the loading animation over the page; only full
                // progress swaps in the page itself.
                if (newProgress < 100) {
                    loadService.showCallback(LoadingAnimationCallback.class);
                } else {
                    loadService.showSuccess();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.registerHandler("vitaJsBridgeToNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw payload is echoed back as the reply before parsing, so the page gets its
                // callback even when the message is not acted on.
                function.onCallBack(data);

                if (!TextUtils.isEmpty(data)) {
                    try {
                        BaseH5Json vitaJson = CSJSONParseUtil.fromJson(data, BaseH5Json.class);
                        if (vitaJson != null) {
                            // Only event type 2 is handled: its data field is turned back into a
                            // string and parsed again as a detail request. Any other type, a null
                            // parse result or an exception opens nothing.
                            switch (vitaJson.getEventType()) {
                                case 2: {
                                    H5JsonGoReportDetail goReportDetail = CSJSONParseUtil.fromJson(vitaJson.getData().toString(), H5JsonGoReportDetail.class);
                                    openReportDetail(goReportDetail);
                                }
                                break;
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * Picks a title and URL from the report type and starts a web activity with them as the "url"
     * and "title" extras. Type 0 opens the blood pressure month list in WebActivity. Types 1, 2, 3
     * and 8 open BaseWebActivity on the list page with dataType HR, SN, BO or P. Any other type
     * keeps the generic detail title and an empty URL.
     */
    private void openReportDetail(H5JsonGoReportDetail goReportDetail) {
        String baseUrl = CSVitaHttpHelper.getHost();
        String title = getString(R.string.public_detail);
        String url = "";
        Intent intent = new Intent(getActivity(), BaseWebActivity.class);
        switch (goReportDetail.getReportType()) {
            case 0:
                title = getString(R.string.nibp);
                url = baseUrl + "/vita_app/#/bloodPressureMonthList?pid=" + goReportDetail.getPid() + "&sts=" + goReportDetail.getStartTime() + "&ets=" + goReportDetail.getEndTime() + VitaPhoneApplication.getInstance().getLanguageParam();
                intent = new Intent(getActivity(), WebActivity.class);
                break;
            case 1:
                title = getString(R.string.hr);
                // Unlike the other branches, this URL gets no language parameter appended.
                url = baseUrl + "/madara_page/#/pages/list?dataType=HR&pid=" + goReportDetail.getPid() + "&ets=" + goReportDetail.getEndTime();
                break;
            case 2:
                title = getString(R.string.public_pace);
                // The extra dataType2=hour parameter is added only when getType equals a fixed
                // string, ignoring case.
                url = baseUrl + "/madara_page/#/pages/list?dataType=SN&" + (goReportDetail.getType().equalsIgnoreCase("\u65e5") ? "dataType2=hour&" : "") + "pid=" + goReportDetail.getPid() + "&ets=" + goReportDetail.getEndTime() + VitaPhoneApplication.getInstance().getLanguageParam();
                break;
            case 3:
                title = getString(R.string.spo2);
                url = baseUrl + "/madara_page/#/pages/list?dataType=BO&pid=" + goReportDetail.getPid() + "&ets=" + goReportDetail.getEndTime() + VitaPhoneApplication.getInstance().getLanguageParam();
                break;
            case 8:
                title = getString(R.string.stress);
                url = baseUrl + "/madara_page/#/pages/list?dataType=P&pid=" + goReportDetail.getPid() + "&ets=" + goReportDetail.getEndTime() + "&toggleNum=" + goReportDetail.getToggleNum() + VitaPhoneApplication.getInstance().getLanguageParam();

                break;
        }

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected void lazyLoad() {

        if(webView != null){
            webView.getSettings().setJavaScriptEnabled(true);
        }
        super.lazyLoad();
        if (NetworkUtils.isNetworkConnected()) {
            refreshWebView();
        } else {
            loadService.showCallback(RetryPage.class);
        }

    }

    private void refreshWebView() {
        // A load happens when the WebView has no URL yet, or when url is set and differs from it
        // ignoring case. If both URLs contain "newTime" and everything before it matches, only
        // that parameter differs, and the load is skipped unless needReload is set.
        if (TextUtils.isEmpty(webView.getUrl())
                || !TextUtils.isEmpty(url) && !webView.getUrl().equalsIgnoreCase(url)) {
            if (!TextUtils.isEmpty(webView.getUrl()) && !TextUtils.isEmpty(url)
                    && url.contains("newTime") && webView.getUrl().contains("newTime")) {
                if (url.substring(0, url.indexOf("newTime")).equalsIgnoreCase(webView.getUrl().substring(0, webView.getUrl().indexOf("newTime")))
                        && !needReload) {

                    return;
                }
            }
            // The flag is cleared first, so one update event forces one refresh. The page is then
            // loaded, told by script to reload itself, and reloaded again by the WebView.
            needReload = false;
            webView.loadUrl(url);
            webView.loadUrl("javascript:window.location.reload(true)");
            webView.reload();
        }
    }

    @Override
    protected void onPageRetry(View v) {
        super.onPageRetry(v);
        lazyLoad();
    }

    /**
     * Only marks the page as stale; the actual reload waits for the next lazyLoad.
     */
    @Override
    public void onEvent(String event) {
        super.onEvent(event);
        if ("EVENT_UPDATE_REPORT_FRAGMENT".equalsIgnoreCase(event)) {
            needReload = true;
        }
    }

    /**
     * Wired by the view binding to this single view, whose clicks open WeiXinQrcodeActivity.
     */
    @OnClick(R.id.main_haier_health_fragment_view)
    void doClick(View view) {
        if (view.getId() == R.id.main_haier_health_fragment_view) {
            startActivity(new Intent(getActivity(), WeiXinQrcodeActivity.class));
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
