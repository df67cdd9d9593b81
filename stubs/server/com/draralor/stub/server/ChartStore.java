// Stand-in for the app's backend: the chart endpoints of the native BP report (blood pressure and heart-rate
// statistics per hour/day/month, SpO2 counts), answered from what the user uploaded.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** get_nirs_chart_url (nibp / hr statistics of one period), get_integrated_results_spo2 and http_url_cuff_data (the BP list, paged). */
final class ChartStore {

    private ChartStore() {
    }

    static StubReply handle(StandInServer.Account me, StubRequest r) {
        if (!"get_nirs_chart_url".equals(r.name) && !"get_integrated_results_spo2".equals(r.name) && !"http_url_cuff_data".equals(r.name)) {
            return null;
        }
        String pid = r.arg(0);
        if (pid == null || !(pid.equals(String.valueOf(me.pid)) || pid.equals(String.valueOf(me.aid)))) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        if ("http_url_cuff_data".equals(r.name)) {
            return page(me, (int) StandInServer.toLong(r.arg(1)), (int) StandInServer.toLong(r.arg(2)), r.arg(3));
        }
        if ("get_integrated_results_spo2".equals(r.name)) {
            return spo2(me, StandInServer.toLong(r.arg(2)), StandInServer.toLong(r.arg(3)));
        }
        return chart(me, r.arg(1), StandInServer.toLong(r.arg(2)), r.arg(3));
    }

    /** Time of a record in ms (seconds are widened). */
    private static long ms(JSONObject o) {
        for (String k : new String[]{"sts", "ets", "mTime", "ts"}) {
            long v = StandInServer.toLong(o.get(k));
            if (v > 0) {
                return v < 100000000000L ? v * 1000 : v;
            }
        }
        return 0;
    }

    /** The start of the period (day, week, month or year) that ends at dateTo. */
    private static long periodStart(String dateType, long dateTo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (dateType) {
            case "week":
                c.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case "month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case "year":
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return c.getTimeInMillis();
    }

    /** Per hour (day), per day (week, month) or per month (year): max/min values and the normal/abnormal counts. */
    private static StubReply chart(StandInServer.Account me, String dateType, long dateTo, String kind) {
        String pattern = "day".equals(dateType) ? "yyyyMMddHH" : "year".equals(dateType) ? "yyyyMM" : "yyyyMMdd";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        long from = periodStart(dateType, dateTo);
        Map<String, List<JSONObject>> buckets = new LinkedHashMap<>();
        List<JSONObject> records = new ArrayList<>(me.uploads.getOrDefault("hr".equals(kind) ? "hr" : "nibp", new ArrayList<>()));
        records.sort((a, b) -> Long.compare(ms(a), ms(b)));
        for (JSONObject o : records) {
            long t = ms(o);
            if (t >= from && t <= dateTo) {
                buckets.computeIfAbsent(f.format(new Date(t)), k -> new ArrayList<>()).add(o);
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> b : buckets.entrySet()) {
            JSONObject s = new JSONObject(true);
            s.put("period", b.getKey());
            int all = 0, normal = 0;
            int maxsys = 0, minsys = Integer.MAX_VALUE, maxdia = 0, mindia = Integer.MAX_VALUE, maxhr = 0, minhr = Integer.MAX_VALUE;
            for (JSONObject o : b.getValue()) {
                int sys = o.getIntValue("sys"), dia = o.getIntValue("dia"), hr = o.getIntValue("hr");
                all++;
                if ("hr".equals(kind)) {
                    maxhr = Math.max(maxhr, hr);
                    minhr = Math.min(minhr, hr);
                    normal += hr >= 60 && hr <= 100 ? 1 : 0;
                } else {
                    maxsys = Math.max(maxsys, sys);
                    minsys = Math.min(minsys, sys);
                    maxdia = Math.max(maxdia, dia);
                    mindia = Math.min(mindia, dia);
                    normal += sys < 140 && dia < 90 ? 1 : 0;
                }
            }
            if ("hr".equals(kind)) {
                s.put("maxhr", maxhr);
                s.put("minhr", minhr);
            } else {
                s.put("maxsys", maxsys);
                s.put("minsys", minsys);
                s.put("maxdia", maxdia);
                s.put("mindia", mindia);
            }
            s.put("all", all);
            s.put("normal", normal);
            s.put("abnormal", all - normal);
            out.add(s);
        }
        return StubReply.ok(out);
    }

    /** /{pid}/{offset}/{size}/{kind}: the user's records of that kind, newest first, size of them from offset. */
    private static StubReply page(StandInServer.Account me, int offset, int size, String kind) {
        List<JSONObject> records = new ArrayList<>(me.uploads.getOrDefault(kind, new ArrayList<>()));
        records.sort((a, b) -> Long.compare(ms(b), ms(a)));
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < records.size() && out.size() < size; i++) {
            JSONObject o = new JSONObject(true);
            o.putAll(records.get(i));
            o.put("sts", ms(records.get(i)));
            o.put("time", ms(records.get(i)));
            o.put("mid", records.get(i).get("id"));
            out.add(o);
        }
        return StubReply.ok(out);
    }

    /** SpO2 measurements from..to: how many, how many at 95 % or more, how many below. */
    private static StubReply spo2(StandInServer.Account me, long from, long to) {
        int all = 0, normal = 0;
        for (JSONObject o : me.uploads.getOrDefault("spo2", new ArrayList<>())) {
            long t = ms(o);
            if (t >= from && t <= to) {
                all++;
                normal += o.getIntValue("spo2") >= 95 ? 1 : 0;
            }
        }
        JSONObject s = new JSONObject(true);
        s.put("all", all);
        s.put("normal", normal);
        s.put("abnormal", all - normal);
        return StubReply.ok(s);
    }
}
