// Stand-in for the app's backend: the blood-pressure calibration endpoints (compute, read back, clear), worked out
// from the calibration samples (pm1..pm5) and the reference values the app sends.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Computes a calibration per user and data source: from each sample (one pulse beat, hex bytes or a float list) its
 * height (max - min) and floor (min), averaged over the five; the coefficients are
 * {@code k = (sys - dia) / height} (pulse pressure per unit of beat height) and {@code m = dia / floor}, sent back
 * as {@code co = "k,m,height,floor"}. A later measurement of a beat gives {@code dia = m * floor}, {@code sys = dia + k * height}.
 */
final class CalibrationStore {

    private final Map<String, JSONObject> calibrations = new HashMap<>();
    private long nextId = 1;

    private static String key(StandInServer.Account me, String dataSource) {
        return me.pid + "/" + dataSource;
    }

    synchronized StubReply handle(StandInServer.Account me, StubRequest r) {
        switch (r.name) {
            case "cs_sdk_compute_multi_calibrate":
                return me == null ? StubReply.error(StandInServer.ERR_TOKEN, "not signed in") : compute(me, r);
            case "cs_sdk_get_multi_calibrate_pm": {
                if (me == null) {
                    return StubReply.error(StandInServer.ERR_TOKEN, "not signed in");
                }
                JSONObject c = calibrations.get(key(me, r.arg(2)));
                if (c == null) {
                    JSONObject none = new JSONObject();
                    none.put("state", 1);
                    return StubReply.ok(none);
                }
                return StubReply.ok(c);
            }
            case "cs_sdk_clear_server_calibrate":
                if (me == null) {
                    return StubReply.error(StandInServer.ERR_TOKEN, "not signed in");
                }
                calibrations.keySet().removeIf(k -> k.startsWith(me.pid + "/"));
                return StubReply.ok(null);
            default:
                return null;
        }
    }

    private StubReply compute(StandInServer.Account me, StubRequest r) {
        int sys = parse(r.field("sys"));
        int dia = parse(r.field("dia"));
        if (sys <= dia || dia <= 0) {
            return StubReply.error(StandInServer.ERR_PARAM, "reference values out of range");
        }
        double height = 0, floor = 0;
        for (int i = 1; i <= 5; i++) {
            double[] beat = sample(r.field("pm" + i));
            if (beat.length == 0) {
                return StubReply.error(StandInServer.ERR_PARAM, "pm" + i + " missing");
            }
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (double v : beat) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            height += (max - min) / 5;
            floor += min / 5;
        }
        if (height <= 0 || floor <= 0) {
            return StubReply.error(StandInServer.ERR_PARAM, "samples carry no pulse");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", nextId++);
        c.put("state", 0);
        c.put("co", String.format(Locale.ROOT, "%.4f,%.4f,%.2f,%.2f", (sys - dia) / height, dia / floor, height, floor));
        c.put("sys", sys);
        c.put("dia", dia);
        c.put("bptag", r.field("bptag"));
        c.put("sts", parseLong(r.field("sts")));
        c.put("ets", parseLong(r.field("ets")));
        c.put("pm_size", parse(r.field("pm_size")));
        c.put("data_source", parse(r.field("data_source")));
        calibrations.put(key(me, r.field("data_source")), c);
        return StubReply.ok(c);
    }

    /** A sample as the app sends it: hex bytes (unsigned) or a comma-separated float list. */
    static double[] sample(String pm) {
        if (pm == null || pm.trim().isEmpty()) {
            return new double[0];
        }
        String s = pm.trim();
        if (s.contains(",") || s.contains(".")) {
            String[] parts = s.split(",");
            double[] v = new double[parts.length];
            for (int i = 0; i < parts.length; i++) {
                v[i] = Double.parseDouble(parts[i].trim());
            }
            return v;
        }
        double[] v = new double[s.length() / 2];
        for (int i = 0; i < v.length; i++) {
            v[i] = Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return v;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
