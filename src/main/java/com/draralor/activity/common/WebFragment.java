/*
 * Hosts a BridgeWebView in a loading fragment, sets it up for JavaScript pages, and passes strings
 * between native code and the page through jsbridge handlers. A caller sets the address with
 * updateUrl. Then lazyLoad checks the network and calls loadUrl. The chrome client's progress
 * switches between the loading and content states. Each finished page is appended to
 * mUrlHistoryList, and onBackPressedDeal pops that list in step with webView.goBack. Page URLs
 * also decide the title and calendar visibility shown by the host WebActivity. Every message the
 * page sends is forwarded to the listener set with setmCallBackFunction.
 */
package com.draralor.activity.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.LoadingFragment;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.util.NetworkUtils;

import java.util.ArrayList;

public class WebFragment extends LoadingFragment
{
    private static final String TAG = WebFragment.class.getSimpleName();

    /**
     * Target address set by updateUrl. loadUrl loads it and onBackPressedDeal calls startsWith on
     * it, so updateUrl must run before either of them.
     */
    private String url;
    /**
     * URL of the last finished page, also reset by updateUrl. loadUrl compares it with the
     * WebView's URL to decide whether a load is needed.
     */
    private String currentUrl;

    private WebSettings webSettings;

    /**
     * Finished URLs with consecutive duplicates dropped. A size above one means there is an
     * earlier page to go back to.
     */
    ArrayList<String> mUrlHistoryList = new ArrayList<>();

    /**
     * Optional listener that receives each raw string the page sends to "vitaJsBridgeToNative".
     * While it is null, messages are only echoed back to the page.
     */
    CallBackFunction mCallBackFunction;

    CSUserInfo userInfo;

    @BindView(R.id.web_comment)
    BridgeWebView webView;

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_web_common_2;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
    }

    @Override
    protected boolean useLoadSir() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            // 禁止硬件加速
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // File and content access stay allowed, but scripts in file URLs cannot read other files
        // or content from other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, an HTTPS page never loads HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Pages and resources are always fetched from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setSaveEnabled(false);

        // 接收H5发给原生的数据
        webView.registerHandler("vitaJsBridgeToNative", new BridgeHandler() {
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data); //返回处理
                if (mCallBackFunction != null) {
                    mCallBackFunction.onCallBack(data);
                }
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps loadUrl's comparison in line with the page actually shown, including pages
                // reached by links inside the WebView.
                currentUrl = url;
                if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                CSLOG.d(TAG, "onPageFinished url=" + url);
                // Appends only when the URL differs, ignoring case, from the last entry. For
                // example, [A] stays [A] when A finishes again, and becomes [A, B] when B
                // finishes.
                if (mUrlHistoryList.size() > 0) {
                    if (!mUrlHistoryList.get(mUrlHistoryList.size() - 1).equalsIgnoreCase(url)) {
                        mUrlHistoryList.add(url);
                    }
                } else {
                    mUrlHistoryList.add(url);
                }


                // The named blood pressure pages hide the calendar and use the document title. Any
                // other URL containing "bloodPressure" gets the fixed string title. The specific
                // names are checked first because each of them also contains "bloodPressure".
                if (url.contains("bloodPressureMonthList") || url.contains("bloodPressureDayDetail")
                        || url.contains("bloodPressureDayList") || url.contains("bloodPressureReportHisotryList")
                        || url.contains("bloodPressureReportApply") || url.contains("bloodPressureReport")) {
                    // The cast throws if the host is not a WebActivity or the fragment is
                    // detached. The exception is caught so the page load still completes.
                    try {
                        ((WebActivity) getActivity()).updateCalendarVisible(false);
                        ((WebActivity) getActivity()).setTitle(webView.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("bloodPressure")) {
                    try {
                        ((WebActivity) getActivity()).setTitle(getString(R.string.web_header_title_2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * 页面开始时
             * @param webView
             * @param s
             * @param bitmap
             */
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if(getActivity()!=null && getActivity() instanceof WebActivity){
                    if(s.contains("madara")){
                        ((WebActivity) getActivity()).updateCalendarVisible(false);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // These defaults appear in the dialog when no SslError is supplied.
                int code = -1;
                String msg = "";

                if (error != null) {
                    code = error.getPrimaryError();
                    if (error.getCertificate() != null) {
                        msg = error.getCertificate().toString();
                    }

                }
                // The load depends on the user's choice: the right button calls proceed and the
                // left button calls cancel.
                AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr(getString(R.string.common_continue_str)).setTitle(getString(R.string.common_prompt_str))
                        .setContent("SSL证书存在问题。是否继续加载页面[" + code + "]" + msg + "?").setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.proceed();
                            }
                        }).setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.cancel();
                            }
                        }));
                alertDialog.show();
                AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CSLOG.d(TAG, "shouldOverrideUrlLoading url=" + url);

                // Payment app schemes, and any URL containing "alipay", go to the system as
                // ACTION_VIEW. Returning true keeps the WebView from loading them, even when no
                // app handles the intent and the exception is swallowed.
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.contains("alipay")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Other URLs go to BridgeWebViewClient, which handles the bridge's own message
                    // URLs.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 shows the loading state, and exactly 100 shows the
                // content.
                if (newProgress < 100) {
                    showPageLoading();
                } else {
                    showPageContent();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // When offline the error state is shown; onPageRetry calls this again.
        if (NetworkUtils.isNetworkConnected()) {
            loadUrl();
        } else {
            showPageError();
        }
    }

    public void loadUrl() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // Loads only when the WebView has no URL yet, or when it shows something other than
        // currentUrl. For example, after updateUrl(B) while A is showing, getUrl() is A and
        // currentUrl is B, so B is loaded. The two calls that follow load the page again, through
        // script and through the WebView.
        if (TextUtils.isEmpty(webView.getUrl()) || (!TextUtils.isEmpty(currentUrl) && !webView.getUrl().equalsIgnoreCase(currentUrl))) {
            webView.loadUrl(url);
            webView.loadUrl("javascript:window.location.reload(true)");
            webView.reload();
        }

    }


    /**
     * 向H5发送JSON数据
     *
     * @param content
     */
    public void sendH5Json(String content) {

        // Sends content to the page's "vitaJsBridgeFromNative" handler. The page's reply is
        // ignored.
        webView.callHandler("vitaJsBridgeFromNative", content, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * Object exposed to page scripts. Calling dealH5Content shows the received content as a
     * message.
     */
    public class JsBridge {
        @android.webkit.JavascriptInterface
        public void dealH5Content(String content) {
            showMsg("收到H5发送" + content);
        }
    }

    @android.webkit.JavascriptInterface
    public void natvieAddJavascriptInterface() {
        webView.addJavascriptInterface(new JsBridge(), "vitaJsBridgeToNative");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    protected void onPageRetry(View view) {
        super.onPageRetry(view);
        // A retry repeats the network check and the load.
        lazyLoad();
    }

    /**
     * Setting both fields makes loadUrl see a mismatch whenever the WebView currently shows a
     * different URL.
     */
    public void updateUrl(String url) {
        this.url = url;
        this.currentUrl = url;
    }

    public void setmCallBackFunction(CallBackFunction mCallBackFunction) {
        this.mCallBackFunction = mCallBackFunction;
    }

    /**
     * A URL with the checked prefix always finishes the activity. Otherwise, when history holds
     * more than one entry, the last entry is dropped and the WebView goes back: [A, B] becomes
     * [A]. Failing both, the activity finishes only if isFinish is true. The return value is
     * always true, so the caller treats back as handled.
     */
    public boolean onBackPressedDeal(boolean isFinish) {
        if (url.startsWith("https://partner.example")) {
            getActivity().finish();
        } else if (mUrlHistoryList.size() > 1) {
            mUrlHistoryList.remove(mUrlHistoryList.size() - 1);
            webView.goBack();
        } else if (isFinish) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
