// Stand-in for the app's backend: the cardiovascular report and news read endpoints of the
// stand-in server, answered from the drink/cardiovascular reports a user uploaded and the news
// articles published to the server.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Cardiovascular report list/detail and the news (WeChat material list) endpoints. */
final class ReportStore {

    /** Published news articles, newest last. */
    private final List<JSONObject> news = new ArrayList<>();
    /** Access tokens handed out by http_url_api_news_access. */
    private final List<String> newsTokens = new ArrayList<>();

    void publishNews(String title, String author, String url, String thumbUrl, long createTime) {
        JSONObject n = new JSONObject(true);
        n.put("title", title);
        n.put("author", author);
        n.put("url", url);
        n.put("thumb_url", thumbUrl);
        n.put("create_time", createTime);
        news.add(n);
    }

    StubReply handle(StandInServer.Account me, StubRequest r) {
        switch (r.name) {
            case "get_cardiovascular_report_list_uri":
                return reportList(me, r.arg(0), (int) StandInServer.toLong(r.arg(1)),
                        (int) StandInServer.toLong(r.arg(2)), r.arg(3));
            case "get_cardiovascular_report_uri":
                return report(me, r.arg(0), StandInServer.toLong(r.arg(1)));
            case "http_url_api_news_access": {
                String t = UUID.randomUUID().toString().replace("-", "");
                newsTokens.add(t);
                return StubReply.ok(t);
            }
            case "http_url_api_news":
                return newsList(r);
            default:
                return null;
        }
    }

    private static boolean own(StandInServer.Account me, String pid) {
        return pid != null && (pid.equals(String.valueOf(me.pid)) || pid.equals(String.valueOf(me.aid)));
    }

    private static List<JSONObject> reports(StandInServer.Account me) {
        List<JSONObject> all = new ArrayList<>();
        for (String kind : new String[]{"drink", "cardiovascular"}) {
            List<JSONObject> l = me.uploads.get(kind);
            if (l != null) {
                all.addAll(l);
            }
        }
        return all;
    }

    /** One page of the user's reports of one ctype, newest first. */
    private static StubReply reportList(StandInServer.Account me, String pid, int count, int offset, String ctype) {
        if (!own(me, pid)) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        List<JSONObject> match = new ArrayList<>();
        for (JSONObject o : reports(me)) {
            if (ctype == null || ctype.equals(String.valueOf(o.get("ctype")))) {
                match.add(o);
            }
        }
        match.sort((a, b) -> Long.compare(StandInServer.toLong(b.get("sts")), StandInServer.toLong(a.get("sts"))));
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < match.size() && page.size() < count; i++) {
            JSONObject o = new JSONObject(true);
            o.putAll(match.get(i));
            o.putIfAbsent("mid", o.get("id"));
            page.add(o);
        }
        return StubReply.ok(page);
    }

    private static StubReply report(StandInServer.Account me, String pid, long mid) {
        if (!own(me, pid)) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        for (JSONObject o : reports(me)) {
            long m = o.get("mid") != null ? StandInServer.toLong(o.get("mid")) : StandInServer.toLong(o.get("id"));
            if (m == mid) {
                JSONObject out = new JSONObject(true);
                out.putAll(o);
                out.put("mid", m);
                return StubReply.ok(out);
            }
        }
        return StubReply.error(StandInServer.ERR_NOT_FOUND, "no report with mid " + mid);
    }

    /** The raw material list (no envelope): {"total_count", "item_count", "item":[{"content":{...}}]}, newest first. */
    private StubReply newsList(StubRequest r) {
        if (!newsTokens.contains(r.arg(0))) {
            return StubReply.bytes("{\"errcode\":40001,\"errmsg\":\"invalid access_token\"}".getBytes(
                    java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
        JSONObject q = r.json instanceof JSONObject ? (JSONObject) r.json : new JSONObject();
        int offset = q.getIntValue("offset");
        int count = q.containsKey("count") ? q.getIntValue("count") : 20;
        JSONArray items = new JSONArray();
        for (int i = news.size() - 1 - Math.max(offset, 0); i >= 0 && items.size() < count; i--) {
            JSONObject n = news.get(i);
            JSONObject article = new JSONObject(true);
            article.put("title", n.get("title"));
            article.put("author", n.get("author"));
            article.put("url", n.get("url"));
            article.put("thumb_url", n.get("thumb_url"));
            JSONArray newsItem = new JSONArray();
            newsItem.add(article);
            JSONObject content = new JSONObject(true);
            content.put("news_item", newsItem);
            content.put("create_time", n.get("create_time"));
            JSONObject item = new JSONObject(true);
            item.put("media_id", "m" + i);
            item.put("content", content);
            items.add(item);
        }
        JSONObject out = new JSONObject(true);
        out.put("total_count", news.size());
        out.put("item_count", items.size());
        out.put("item", items);
        return StubReply.bytes(out.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }
}
