// Stand-in for the app's backend: one answer of the stand-in server (envelope or raw bytes, extra headers).
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer: HTTP status, body bytes, content type and headers (e.g. vtoken). */
public final class StubReply {
    public int status = 200;
    public byte[] body;
    public String contentType = "application/json; charset=utf-8";
    public final Map<String, String> headers = new LinkedHashMap<>();

    /** Envelope {code,msg,data}; code 0 = success. */
    public static StubReply envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        StubReply r = new StubReply();
        r.body = o.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static StubReply ok(Object data) {
        return envelope(0, "success", data);
    }

    public static StubReply error(int code, String msg) {
        return envelope(code, msg, null);
    }

    public static StubReply bytes(byte[] data, String type) {
        StubReply r = new StubReply();
        r.body = data;
        r.contentType = type;
        return r;
    }

    public StubReply header(String k, String v) {
        headers.put(k, v);
        return this;
    }
}
