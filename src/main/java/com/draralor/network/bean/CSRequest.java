/*
 * Holds every setting of one network request: host slot, URL id and URL arguments, method, form
 * parameters, headers, JSON body, files to upload, response format, several flags and the callback
 * that receives the result. It is normally made through the nested RequestBuilder, whose setters
 * each return the builder so calls chain until build(), which copies every builder field into a
 * new instance through the builder constructor. A long all-arguments constructor also exists, but
 * it has no trust-all-certificates argument, so that flag stays false there unless
 * setNeedTrustAllCert is called. Maps, arrays and the callback are stored by reference, so later
 * changes made by the caller show through.
 */
package com.draralor.network.bean;

import com.draralor.network.callback.UploadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 网络请求参数封装类
 */
public class CSRequest {

    /**
     * host ID 0
     */
    public static final int REQ_HOST = 0;
    /**
     * host ID 1
     */
    public static final int REQ_HOST1 = 1;
    /**
     * host ID 2
     */
    public static final int REQ_HOST2 = 2;
    /**
     * host ID 3
     */
    public static final int REQ_HOST3 = 3;

    /**
     * Host ID 4, the highest host slot defined here; the host slots 0 to 4 overlap numerically
     * with the REQ_ method codes and RES_TYPE_ codes, so the fields that hold them must not be
     * mixed up.
     */
    public static final int REQ_HOST4 = 4;
    /**
     * 请求方式 get
     */
    public static final int REQ_GET = 1;
    /**
     * 请求方式 post
     */
    public static final int REQ_POST = 2;
    /**
     * 请求方式 put
     */
    public static final int REQ_PUT = 3;
    /**
     * 请求方式 delete
     */
    public static final int REQ_DELETE = 4;


    /**
     * 返回数据格式 文件类
     */
    public static final int RES_TYPE_BINARY = 1;
    /**
     * 返回数据格式 文本类型
     */
    public static final int RES_TYPE_TEXT = 2;
    /**
     * 返回数据格式 JSON对象
     */
    public static final int RES_TYPE_JSON_OBJECT = 3;
    /**
     * 返回数据格式 返回tree map类型，需要自己解析
     */
    public static final int RES_TYPE_TREE_MAP = 4;

    /**
     * Both constructors assign these two flags, so the values here only matter until a constructor
     * body runs; the builder carries the same defaults (false and true).
     */
    private boolean isHandleHead = false;
    private boolean isParseResult = true;

    /**
     * 请求hostID
     */
    private int reqHost;
    /**
     * 请求hostID URL地址
     */
    private int urlId;
    /**
     * 带参数的URL参数
     */
    private Object[] urlParams;
    /**
     * 请求功能ID
     */
    private int connectionId;
    /**
     * 请求参数
     */
    private Map<String, String> param;
    /**
     * 需要上传的文件列表
     */
    private Map<String, List<String>> uploadFiles;
    /**
     * 请求需要添加的请求头
     */
    private Map<String, String> headers;
    /**
     * HTTP请求方式
     * {@link #REQ_GET} get方式
     * {@link #REQ_POST} post方式
     */
    private int requestType;
    /**
     * 是否一个类型的返回数据只需执行一次，如果已经执行过，但还没返回数据，把之前的请求干掉。
     */
    private boolean isRemoveBefore;
    /**
     * 是否同一连接返回同一数据
     */
    private boolean isCache;
    /**
     * Only stored and reported through isGZIP(); nothing in this class compresses or decompresses
     * data.
     */
    private boolean isGZIP;
    /**
     * 返回数据格式
     * {@link #RES_TYPE_BINARY}
     * {@link #RES_TYPE_TEXT}
     * {@link #RES_TYPE_TREE_MAP}
     */
    private int responseType;
    /**
     * 收到返回数据处理类
     */
    private UploadCallback mHttpResponseListener;

    // 超时设置
    private boolean isTimeout;

    // 是否需要信任所有证书
    private boolean isNeedTrustAllCert;

    /**
     * Raw JSON text kept separately from the param map; this class lets both be set at once and
     * does not choose between them.
     */
    private String json;

    /**
     * Takes every field except isNeedTrustAllCert. The argument order differs from the field
     * order: gzip comes after isTimeout, and isParseResult is last, so positional calls must be
     * checked carefully.
     */
    public CSRequest(int reqHost, int urlId, Object[] urlParams, int connectionId, Map<String, String> param,
                     Map<String, List<String>> uploadFiles, Map<String, String> headers, int requestType,
                     boolean isRemoveBefore, boolean isCache, int responseType,
                     UploadCallback mHttpResponseListener, boolean isHandleHead, boolean isTimeout, boolean gzip, String json,
                     boolean isParseResult) {
        this.reqHost = reqHost;
        this.urlId = urlId;
        this.urlParams = urlParams;
        this.connectionId = connectionId;
        this.param = param;
        this.uploadFiles = uploadFiles;
        this.headers = headers;
        this.requestType = requestType;
        this.isRemoveBefore = isRemoveBefore;
        this.isCache = isCache;
        this.responseType = responseType;
        this.mHttpResponseListener = mHttpResponseListener;
        this.isHandleHead = isHandleHead;
        this.isTimeout = isTimeout;
        this.isGZIP = gzip;
        this.json = json;
        this.isParseResult = isParseResult;
    }

    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Returns the caller's map itself, or null when no headers were set.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public UploadCallback getHttpResponseListener() {
        return mHttpResponseListener;
    }

    public String getJson() {
        return json;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public int getReqHost() {
        return reqHost;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getResponseType() {
        return responseType;
    }

    public Map<String, List<String>> getUploadFiles() {
        return uploadFiles;
    }

    public int getUrlId() {
        return urlId;
    }

    /**
     * Null when the builder's setUrlParams was never called; an empty array when it was called
     * with no arguments.
     */
    public Object[] getUrlParams() {
        return urlParams;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isGZIP() {
        return isGZIP;
    }

    public boolean isHandleHead() {
        return isHandleHead;
    }

    public boolean isNeedTrustAllCert() {
        return isNeedTrustAllCert;
    }

    public boolean isParseResult() {
        return isParseResult;
    }

    /**
     * Reads isRemoveBefore; the builder sets it through setIsRemoveBefore, while here the matching
     * setter is setRemove.
     */
    public boolean isRemove() {
        return isRemoveBefore;
    }

    public boolean isTimeout() {
        return isTimeout;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    public void setGZIP(boolean GZIP) {
        isGZIP = GZIP;
    }

    public void setHandleHead(boolean handleHead) {
        isHandleHead = handleHead;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Sets the same listener that getHttpResponseListener returns, even though the names differ.
     */
    public void setHttpDataHandler(UploadCallback mHttpResponseListener) {
        this.mHttpResponseListener = mHttpResponseListener;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setNeedTrustAllCert(boolean needTrustAllCert) {
        isNeedTrustAllCert = needTrustAllCert;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public void setParseResult(boolean parseResult) {
        isParseResult = parseResult;
    }

    public void setRemove(boolean remove) {
        isRemoveBefore = remove;
    }

    public void setReqHost(int reqHost) {
        this.reqHost = reqHost;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    /**
     * Only a flag; no timeout length is stored in this class.
     */
    public void setTimeout(boolean timeout) {
        isTimeout = timeout;
    }

    public void setUploadFiles(Map<String, List<String>> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setUrlId(int urlId) {
        this.urlId = urlId;
    }

    public void setUrlParams(Object[] urlParams) {
        this.urlParams = urlParams;
    }

    /**
     * The URL arguments go through Arrays.toString so their elements print, while the maps and the
     * listener use their own toString; the header and param maps are printed in full.
     */
    @Override
    public String toString() {
        return "CSRequest{" +
                "reqHost=" + reqHost +
                ", urlId=" + urlId +
                ", urlParams=" + Arrays.toString(urlParams) +
                ", connectionId=" + connectionId +
                ", param=" + param +
                ", uploadFiles=" + uploadFiles +
                ", headers=" + headers +
                ", requestType=" + requestType +
                ", isRemoveBefore=" + isRemoveBefore +
                ", isCache=" + isCache +
                ", responseType=" + responseType +
                ", mHttpResponseListener=" + mHttpResponseListener +
                ", isHandleHead=" + isHandleHead +
                ", isTimeout=" + isTimeout +
                ", isGZIP=" + isGZIP +
                ", isNeedTrustAllCert=" + isNeedTrustAllCert +
                ", json='" + json + '\'' +
                ", isParseResult=" + isParseResult +
                '}';
    }

    /**
     * Defaults: reqHost is REQ_HOST (0) and isParseResult is true. Every other field starts at 0,
     * false or null, so requestType and responseType match none of the REQ_ or RES_TYPE_ constants
     * unless they are set.
     */
    public static class RequestBuilder {
        /**
         * 请求hostID
         */
        private int reqHost = REQ_HOST;
        /**
         * 请求hostID URL地址
         */
        private int urlId;
        /**
         * 带参数的URL参数
         */
        private Object[] urlParams;
        /**
         * 请求功能ID
         */
        private int connectionId;
        /**
         * 请求参数
         */
        private Map<String, String> param;
        /**
         * 需要上传的文件列表
         */
        private Map<String, List<String>> uploadFiles;
        /**
         * 请求需要添加的请求头
         */
        private Map<String, String> headers;
        /**
         * HTTP请求方式
         * {@link #REQ_GET} get方式
         * {@link #REQ_POST} post方式
         */
        private int requestType;
        /**
         * 是否一个类型的返回数据只需执行一次，如果已经执行过，但还没返回数据，把之前的请求干掉。
         */
        private boolean isRemoveBefore;
        /**
         * 是否同一连接返回同一数据
         */
        private boolean isCache;
        /**
         * Copied unchanged into the built request; the builder applies no compression itself.
         */
        private boolean isGZIP;
        /**
         * 返回数据格式
         * {@link #RES_TYPE_TEXT}
         * {@link #RES_TYPE_TREE_MAP}
         */
        private int responseType;
        /**
         * 收到返回数据处理类
         */
        private UploadCallback mHttpResponseListener;
        /**
         * 请求是否带头
         * 返回头
         */
        private boolean isHandleHead = false;
        //超时设置
        private boolean isTimeout;
        //是否信任所有证书
        private boolean isNeedTrustAllCert;

        /**
         * Passed through as is; build() does not check it against param or uploadFiles.
         */
        private String json;
        /**
         * Public, unlike the other builder fields, so it can be set directly as well as through
         * setIsParseResult.
         */
        public boolean isParseResult = true;


        /**
         * Can be called more than once; each request gets the builder's current values, and
         * requests built from one builder share the same map and array objects.
         */
        public CSRequest build() {
            return new CSRequest(this);


        }

        public RequestBuilder setConnectionId(int connectionId) {
            this.connectionId = connectionId;
            return this;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder setHttpResponseListener(UploadCallback mHttpResponseListener) {
            this.mHttpResponseListener = mHttpResponseListener;
            return this;
        }

        public RequestBuilder setIsCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }
        public RequestBuilder setIsGZIP(boolean isGZIP) {
            this.isGZIP = isGZIP;
            return this;
        }

        public RequestBuilder setIsHandleHead(boolean isHandleHead) {
            this.isHandleHead = isHandleHead;
            return this;
        }
        /**
         * Only the builder path can set this flag at build time, because the long constructor has
         * no argument for it.
         */
        public RequestBuilder setIsNeedTrustAllCert(boolean isNeedTrustAllCert) {
            this.isNeedTrustAllCert = isNeedTrustAllCert;
            return this;
        }
        public RequestBuilder setIsParseResult(boolean isParseResult) {
            this.isParseResult = isParseResult;
            return this;
        }

        public RequestBuilder setIsRemoveBefore(boolean isRemoveBefore) {
            this.isRemoveBefore = isRemoveBefore;
            return this;
        }

        public RequestBuilder setIsTimeout(boolean isTimeout) {
            this.isTimeout = isTimeout;
            return this;
        }

        public RequestBuilder setJson(String json) {
            this.json = json;
            return this;
        }

        public RequestBuilder setParam(Map<String, String> param) {
            this.param = param;
            return this;
        }

        public RequestBuilder setReqHost(int reqHost) {
            this.reqHost = reqHost;
            return this;
        }

        public RequestBuilder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public RequestBuilder setResponseType(int responseType) {
            this.responseType = responseType;
            return this;
        }

        public RequestBuilder setUploadFiles(Map<String, List<String>> uploadFiles) {
            this.uploadFiles = uploadFiles;
            return this;
        }

        public RequestBuilder setUrlId(int urlId) {
            this.urlId = urlId;
            return this;
        }

        /**
         * Varargs: setUrlParams("a", 5) stores {"a", 5}, a call with no arguments stores an empty
         * array, and passing one Object[] stores that array itself.
         */
        public RequestBuilder setUrlParams(Object... urlParams) {
            this.urlParams = urlParams;
            return this;
        }
    }

    /**
     * Copies all eighteen builder fields, including isNeedTrustAllCert, which the long constructor
     * cannot set.
     */
    public CSRequest(RequestBuilder requestBuilder) {
        this.reqHost = requestBuilder.reqHost;
        this.urlId = requestBuilder.urlId;
        this.urlParams = requestBuilder.urlParams;
        this.connectionId = requestBuilder.connectionId;
        this.param = requestBuilder.param;
        this.uploadFiles = requestBuilder.uploadFiles;
        this.headers = requestBuilder.headers;
        this.requestType = requestBuilder.requestType;
        this.isRemoveBefore = requestBuilder.isRemoveBefore;
        this.isCache = requestBuilder.isCache;
        this.isGZIP = requestBuilder.isGZIP;
        this.responseType = requestBuilder.responseType;
        this.mHttpResponseListener = requestBuilder.mHttpResponseListener;
        this.isHandleHead = requestBuilder.isHandleHead;
        this.isTimeout = requestBuilder.isTimeout;
        this.isNeedTrustAllCert = requestBuilder.isNeedTrustAllCert;
        this.json = requestBuilder.json;
        this.isParseResult = requestBuilder.isParseResult;
    }
}
