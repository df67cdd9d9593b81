// Stand-in for jsbridge's com.github.lzyzsd.jsbridge.BridgeWebView (lzyzsd/JsBridge 1.0.4, not
// served by Maven Central): an android.webkit.WebView that carries JsBridge's protocol. The page
// side (window.WebViewJavascriptBridge) is injected when a page finishes loading; the page queues
// messages and signals "yy://__QUEUE_MESSAGE__/", native fetches the queue ("yy://return/_fetchQueue/")
// and answers through WebViewJavascriptBridge._handleMessageFromNative.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String SCHEME = "yy://";
    static final String RETURN_DATA = SCHEME + "return/";
    static final String FETCH_QUEUE = "_fetchQueue";

    /** The page side of the bridge, as JsBridge's WebViewJavascriptBridge.js provides it. */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var iframe=document.createElement('iframe');iframe.style.display='none';"
            + "document.documentElement.appendChild(iframe);"
            + "var sendQueue=[],receiveQueue=[],handlers={},callbacks={},uid=1,defaultHandler;"
            + "function send(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "sendQueue.push(m);iframe.src='yy://__QUEUE_MESSAGE__/';}"
            + "function dispatch(json){setTimeout(function(){var m=JSON.parse(json),cb;"
            + "if(m.responseId){cb=callbacks[m.responseId];if(cb){cb(m.responseData);delete callbacks[m.responseId];}return;}"
            + "if(m.callbackId){var rid=m.callbackId;cb=function(d){send({responseId:rid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,cb);}});}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){if(defaultHandler){throw new Error('called init twice');}defaultHandler=h;"
            + "var q=receiveQueue;receiveQueue=null;for(var i=0;i<q.length;i++){dispatch(q[i]);}},"
            + "send:function(d,cb){send({data:d},cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(sendQueue);sendQueue=[];"
            + "iframe.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(j){if(receiveQueue){receiveQueue.push(j);}else{dispatch(j);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Native handler that the page reaches with WebViewJavascriptBridge.callHandler(name, ...). */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler registered with WebViewJavascriptBridge.registerHandler(name, ...). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject m = new JSONObject();
        try {
            if (data != null) m.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.currentThreadTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                m.put("callbackId", callbackId);
            }
            if (handlerName != null) m.put("handlerName", handlerName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        queueMessage(m);
    }

    private void queueMessage(JSONObject m) {
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(JSONObject m) {
        String json = m.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "');";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }

    /** Page finished: the bridge script is in place, so messages queued before it are sent. */
    void onBridgeLoaded() {
        loadUrl("javascript:" + BRIDGE_JS);
        List<JSONObject> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (JSONObject m : pending) {
                dispatchMessage(m);
            }
        }
    }

    /** The page signalled queued messages: fetch them. */
    void flushMessageQueue() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        responseCallbacks.put(FETCH_QUEUE, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                handleQueue(data);
            }
        });
        loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
    }

    /** The page returned data to "yy://return/<function>/<data>" (the client has decoded the URL). */
    void handlerReturnData(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(data);
        }
    }

    private void handleQueue(String data) {
        JSONArray list;
        try {
            list = new JSONArray(data == null || data.isEmpty() ? "[]" : data);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            if (m == null) continue;
            String responseId = m.optString("responseId", null);
            if (responseId != null && !responseId.isEmpty()) {
                CallBackFunction f = responseCallbacks.remove(responseId);
                if (f != null) {
                    f.onCallBack(m.optString("responseData", null));
                }
                continue;
            }
            CallBackFunction responseFunction;
            final String callbackId = m.optString("callbackId", null);
            if (callbackId != null && !callbackId.isEmpty()) {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String responseData) {
                        JSONObject r = new JSONObject();
                        try {
                            r.put("responseId", callbackId);
                            r.put("responseData", responseData);
                        } catch (JSONException e) {
                            return;
                        }
                        queueMessage(r);
                    }
                };
            } else {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String responseData) {
                    }
                };
            }
            // A message without a handler name looks up the empty name here, so it reaches no
            // handler unless one is registered under "", unlike JsBridge, which passes such
            // messages from the page's send() to its default handler.
            BridgeHandler handler = messageHandlers.get(m.optString("handlerName", ""));
            if (handler != null) {
                handler.handler(m.optString("data", null), responseFunction);
            }
        }
    }
}
