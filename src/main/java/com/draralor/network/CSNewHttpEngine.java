/*
 * Turns each CSRequest into an OkHttp call and reports the outcome through the request's
 * UploadCallback. sendRequest checks connectivity, builds the URL, headers and body from the
 * request, picks the HTTP method and one of three clients, and enqueues the call. OkHttp's
 * callbacks then map transport failures and status codes to numeric error codes. A 200 reply
 * stores any new vtoken through TokenStore and goes to convertData, which hands the listener the
 * raw body, the text, or a parsed CSBaseNetResponse. Errors are posted to a Handler, while
 * convertData calls the listener directly on OkHttp's callback thread, and the stored token is
 * shared state that responses write and later header builds read.
 */
package com.draralor.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.callback.UploadCallback;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.network.utils.CSVitaNetworkUtils;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 使用OKHttp的网络层
 *
 */
public final class CSNewHttpEngine {

    private static final String TAG = CSNewHttpEngine.class.getSimpleName();

    /**
     * These header names are used in both directions: vtoken is read from 200 responses and sent
     * on later requests that are not login or registration, and appkey carries the app's multi key
     * when one is set.
     */
    public final static String APPKEY_REQ_HEADER = "appkey";
    public final static String TOKEN_REQ_HEADER = "vtoken";

    public final static int REQ_TYPE_SINGLE = 1;//串行
    public final static int REQ_TYPE_CONCURRENT = 2;//并行

    public static int DEFAULT_RESPONSE_TYPE = CSRequest.RES_TYPE_JSON_OBJECT;

    private static long connectTimeout = 20 * 1000;

    private static long readTimeout = 20 * 1000;
    private static int requestType = REQ_TYPE_SINGLE;//默认串行

    private Context context;
    private Resources mResources;
    private OkHttpClient mHttpClient;

    /**
     * The context must be non-null because its Resources are taken once here for URL lookup; the
     * injected client serves every request that asks for neither GZIP nor trust-all.
     */
    public CSNewHttpEngine(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.mHttpClient = httpClient;
        this.mResources = context.getResources();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the engine, so
     * that thread must have a Looper, and posted error callbacks run on it.
     */
    private Handler handler = new Handler();

    /**
     * 请求出错时，发送到handler里面回调
     *
     * @param code    错误码
     * @param request CSRequest
     * @param err     CSOkHttpError
     */
    private void backRequestError(final int code, final CSRequest request, final CSOkHttpError err) {
        // post always defers to a later message, even on the Handler's own thread, so sendRequest
        // returns before a 1002 or 1008 reaches the listener; a null listener drops the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UploadCallback callback = request.getHttpResponseListener();
                if (callback != null) {
                    callback.onUploadResult(code, err, request.getUrlId(), request.getConnectionId());
                }
            }
        });
    }

    /**
     * Only a non-empty vtoken header replaces the stored token; a reply without it keeps the
     * previous one.
     */
    private static void refreshTokenWithResponse(Response response) {
        //刷新token
        String newToken = response.header(TOKEN_REQ_HEADER);
        if (!TextUtils.isEmpty(newToken)) {
            TokenStore.saveToken(newToken);
        }
    }

    /**
     * A non-empty JSON string wins and params and files are then ignored; otherwise a multipart
     * form is built. Example: params {a=1, b=null} with no files give a one-part form holding a,
     * while {b=null} alone gives null, which GET ignores, DELETE sends as a bodyless DELETE, and
     * POST or PUT reject in Request.Builder, ending as error 1008.
     */
    private RequestBody generateBody(String url, CSRequest request) {
        RequestBody reqBody;
        if (!TextUtils.isEmpty(request.getJson())) {
            CSLOG.i(TAG, url + "   params  json--- " + request.getJson());
            reqBody = RequestBody.create(JSON_TYPE, request.getJson());
            return reqBody;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        boolean bodyIsNull = true;
        Map<String, String> params = request.getParam();
        if (params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Set<String> keys = params.keySet();
            String key;
            String value;
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                key = it.next();
                value = params.get(key);
                sb.append("(" + key + ":" + value + ")");

                //过滤掉值为null的属性
                if (value != null) {
                    builder.addFormDataPart(key, value);
                    bodyIsNull = false;
                }
            }
        }
        // Each key may map to several paths, and every path becomes its own octet-stream part
        // under that key, named by the file's name. A null list for a key throws here and becomes
        // 1008; file existence is not checked, as OkHttp reads the file only when writing the
        // body.
        Map<String, List<String>> filesMap = request.getUploadFiles();
        if (filesMap != null && !filesMap.isEmpty()) {
            CSLOG.i(TAG, "post send uploadFiles:" + filesMap);

            Set<String> keys = filesMap.keySet();
            for (String key : keys) {
                List<String> valueList = filesMap.get(key);
                for (String value : valueList) {
                    File f = new File(value);
                    builder.addFormDataPart(key, f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
                    bodyIsNull = false;
                }
            }
        }
        // Null rather than an empty form tells sendRequest that no body exists, which the DELETE
        // branch relies on.
        RequestBody b = null;
        if (!bodyIsNull)
            b = builder.build();
        return b;
    }

    /**
     * Any URL containing login or regist anywhere, query included, gets the device id as did
     * instead of the token; other URLs get vtoken only when one is stored. Request headers are
     * appended last with add, so a name already present, such as vtoken, is sent twice rather than
     * replaced, and null values are skipped.
     */
    private Headers generateHeaders(CSRequest request, String url) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("connection", "keep-alive");

        if (url.contains("login") || url.contains("regist")) {
            builder.add("did", CSDeviceUtils.getDeviceId(context));
        } else {
            //token 只对除注册登录之后的接口加
            if (!TextUtils.isEmpty(TokenStore.getToken()))
                builder.add(TOKEN_REQ_HEADER, TokenStore.getToken());
        }

        if (!TextUtils.isEmpty(DraraLorBase.getInstance().getAppMultiKey()))
            builder.add(APPKEY_REQ_HEADER, DraraLorBase.getInstance().getAppMultiKey());
        Map<String, String> headers = request.getHeaders();
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (value != null)
                    builder.add(key, value);
            }
        }
        return builder.build();
    }

    /**
     * The template is looked up by URL id and filled with URL params, then the host is attached,
     * and encoding runs last over host and path together. convertData calls this again for
     * logging, so any change here repeats there.
     */
    private String generateUrl(CSRequest request) {
        String url = CSVitaHttpHelper.getUrlStrByResId(mResources, request.getUrlId(), request.getUrlParams());

        url = CSVitaHttpHelper.appendHost(url, request.getReqHost());
        url = CSVitaHttpHelper.urlEncode(url);

        return url;
    }

    public static final MediaType JSON_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * 处理返回数据
     */
    protected void convertData(Response response, CSRequest request) {
        try {
            UploadCallback callback = request.getHttpResponseListener();
            // Unparsed mode hands over the ResponseBody itself, unread and unclosed, with code 0;
            // the listener then owns reading and closing it, and nothing is logged.
            if (!request.isParseResult()) {
                if (callback != null)
                    callback.onUploadResult(0, new CSBaseNetResponse(0, "", response.body()), request.getUrlId(), request
                            .getConnectionId());
                return;
            }

            // string() consumes the body, which OkHttp allows only once, so everything below works
            // from strResponse.
            String strResponse = response.body().string();
            if (request.getParam() != null) {
                CSLOG.d(TAG, "url=" + generateUrl(request) + "  request_params "
                        + request.getParam().toString() + "   response body=" + strResponse);
            } else {
                CSLOG.d(TAG, "url=" + generateUrl(request) + "   response body=" + strResponse);
            }
            // Text responses skip JSON parsing and are reported with code 0 whatever they contain.
            if (request.getResponseType() == CSRequest.RES_TYPE_TEXT) {
                if (callback != null)
                    callback.onUploadResult(0, new CSBaseNetResponse(
                                    0, "", strResponse),
                            request.getUrlId(), request.getConnectionId());
                return;
            }
            // For JSON the listener's error code is the code field parsed from the body, so a 200
            // reply can still report a non-zero code; if fromJson throws or returns null, getCode
            // fails and the catch takes over.
            CSBaseNetResponse baseResponse = CSJSONParseUtil.fromJson(strResponse, CSBaseNetResponse.class);
            if (callback != null)
                callback.onUploadResult(baseResponse.getCode(), baseResponse, request.getUrlId(), request.getConnectionId());
        } catch (Exception e) {
            // Any exception in this method, including one thrown by the listener itself, is
            // reported as 1008 through the Handler, so a listener that throws after a success call
            // also receives this error.
            backRequestError(1008, request, new CSOkHttpError(1008, CSOkHttpError.getStringResIdByErrorType(context, 1008), null));
        }
    }

    /**
     * A new client with 10-second timeouts, a GzipRequestInterceptor and connection retry is built
     * on every call, so it shares no pool or dispatcher with mHttpClient and release() does not
     * reach it.
     */
    public OkHttpClient provideGzipClient() {
        OkHttpClient client;
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).addInterceptor(new GzipRequestInterceptor()).retryOnConnectionFailure(true).build();
        return client;
    }

    /**
     * Same 10-second timeouts and retry as the GZIP client but with no interceptor; it is also
     * rebuilt per call and lies outside release().
     */
    public OkHttpClient provideTrustAllCertClient() {
        OkHttpClient client;
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
        return client;
    }

    /**
     * shutdown lets calls already running or queued on mHttpClient finish but refuses new work, so
     * later requests on the default client cannot run; evictAll closes idle pooled connections.
     */
    public void release() {
        if (mHttpClient != null) {
            mHttpClient.dispatcher().executorService().shutdown();   //清除请求队列
            mHttpClient.connectionPool().evictAll();                 //清除连接池
        }
    }

    public void sendRequest(final CSRequest request) {
        CSVitaNetworkUtils.NetworkType networkType = CSVitaNetworkUtils.getNetworkType();
        // With no network no call is built, and the listener gets 1002 on the Handler's thread
        // after this method has returned.
        if (CSVitaNetworkUtils.NetworkType.NETWORK_NO == networkType) {
            backRequestError(1002, request, new CSOkHttpError(1002, CSOkHttpError.getStringResIdByErrorType(context, 1002), null));
            return;
        }

        // Built before the try, so an exception from the URL helpers reaches the caller instead of
        // becoming 1008; url is also captured by the callbacks for logging.
        final String url = generateUrl(request);
        try {
            Headers headers = generateHeaders(request, url);
            // The body is built for every method, so a GET still walks its params and files even
            // though the GET request leaves the body out.
            RequestBody body = generateBody(url, request);

            Request httpRequest = null;

            int reqType = request.getRequestType();

            // Every method uses FORCE_NETWORK, so no response cache answers any of these calls.
            switch (reqType) {
                case CSRequest.REQ_GET:
                    httpRequest = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).headers(headers).build();
                    break;
                case CSRequest.REQ_POST:
                    httpRequest = new Request.Builder().url(url).headers(headers).cacheControl(CacheControl.FORCE_NETWORK).post(body).build();
                    break;
                case CSRequest.REQ_PUT:
                    httpRequest = new Request.Builder().url(url).headers(headers).cacheControl(CacheControl.FORCE_NETWORK).put(body).build();
                    break;
                case CSRequest.REQ_DELETE:
                    // DELETE carries a body only when generateBody produced one.
                    if (body != null)
                        httpRequest = new Request.Builder().url(url).headers(headers).cacheControl(CacheControl.FORCE_NETWORK).delete(body).build();
                    else
                        httpRequest = new Request.Builder().url(url).headers(headers).cacheControl(CacheControl.FORCE_NETWORK).delete().build();
                    break;
            }

            // Client choice goes by priority: GZIP first, then trust-all, then the injected
            // client, so a request flagged for both gets the GZIP client.
            if (request.isGZIP()) {
                provideGzipClient().newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Transport failures map to 1001 for ConnectException, 1009 for
                        // SocketTimeoutException and 1007 for any other IOException; the three
                        // callback pairs repeat this mapping and the status mapping below, so they
                        // must be changed together.
                        int value = 1007;
                        CSOkHttpError error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                        if (e instanceof ConnectException) {
                            value = 1001;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else if (e instanceof SocketTimeoutException) {
                            value = 1009;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else {
                            backRequestError(value, request, error);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only exactly 200 counts as success: a 201 or 204, for example, falls to
                        // default and reports 1005. Non-200 codes are logged first.
                        final int httpResCode = response.code();
                        if (200 != httpResCode) {
                            try {
                                CSLOG.d(TAG, url + "   httpCode=" + httpResCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        switch (httpResCode) {
                            case 200:
                                // The token is refreshed before the body is handed on, so the
                                // listener runs after saveToken has been called.
                                CSNewHttpEngine.refreshTokenWithResponse(response);
                                convertData(response, request);
                                break;
                            case 404:
                                // 1003 for 404, 1004 for 500 and 1005 for any other non-200 status
                                // each carry the unread response body inside the error object.
                                int value = 1003;
                                CSOkHttpError httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);

                                break;
                            case 500:
                                value = 1004;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                            default:
                                value = 1005;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                        }
                    }
                });
            } else if (request.isNeedTrustAllCert()) {
                // Same handling as the GZIP branch, on a freshly built client.
                provideTrustAllCertClient().newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        int value = 1007;
                        CSOkHttpError error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                        if (e instanceof ConnectException) {
                            value = 1001;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else if (e instanceof SocketTimeoutException) {
                            value = 1009;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else {
                            backRequestError(value, request, error);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final int httpResCode = response.code();
                        if (200 != httpResCode) {
                            try {
                                CSLOG.d(TAG, url + "   httpCode=" + httpResCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        switch (httpResCode) {
                            case 200:
                                CSNewHttpEngine.refreshTokenWithResponse(response);
                                convertData(response, request);
                                break;
                            case 404:
                                int value = 1003;
                                CSOkHttpError httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);

                                break;
                            case 500:
                                value = 1004;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                            default:
                                value = 1005;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                        }
                    }
                });
            } else {
                // The injected client; unlike the other two branches, its onFailure also logs the
                // exception message.
                mHttpClient.newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        CSLOG.d(TAG, "onFailure=" + e.getMessage());
                        int value = 1007;
                        CSOkHttpError error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                        if (e instanceof ConnectException) {
                            value = 1001;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else if (e instanceof SocketTimeoutException) {
                            value = 1009;
                            error = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), null);
                            backRequestError(value, request, error);
                        } else {
                            backRequestError(value, request, error);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final int httpResCode = response.code();
                        if (200 != httpResCode) {
                            try {
                                CSLOG.d(TAG, url + "   httpCode=" + httpResCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        switch (httpResCode) {
                            case 200:
                                CSNewHttpEngine.refreshTokenWithResponse(response);
                                convertData(response, request);
                                break;
                            case 404:
                                int value = 1003;
                                CSOkHttpError httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);

                                break;
                            case 500:
                                value = 1004;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                            default:
                                value = 1005;
                                httpError = new CSOkHttpError(value, CSOkHttpError.getStringResIdByErrorType(context, value), response.body());
                                backRequestError(value, request, httpError);
                                break;
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Failures while building headers, body or Request, such as a null POST body, become
            // 1008; failures after enqueue arrive through onFailure instead.
            e.printStackTrace();

            CSLOG.d(TAG, url + "  NET_DATA_GENERATE_ERROR=" + e.getMessage());
            backRequestError(1008, request, new CSOkHttpError(1008, CSOkHttpError.getStringResIdByErrorType(context, 1008), null));
            return;
        }
    }

    public static int getRequestType() {
        return requestType;
    }

    /**
     * Static, so the value is shared by every engine instance in the process.
     */
    public static void setRequestType(int requestType) {
        CSNewHttpEngine.requestType = requestType;
    }


}
