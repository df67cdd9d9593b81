// Stand-in for the app's backend: the server-algorithm blood-pressure endpoints (cs_sdk_measure_calibrate_url,
// cs_sdk_measure_nibp_url) that take the band's raw optical wave (0xAD bytes, 256 samples a second) and compute from it.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per user, data source and device: a calibration maps the wave's beat floor and beat peak (medians over the beats)
 * onto the reference diastolic and systolic the user entered, {@code pressure = a * sample + b}; a measurement applies
 * that map to the new wave's floor and peak, and takes the heart rate from the mean distance between beat peaks.
 * A measurement without a calibration, or a wave without two beats, is refused.
 */
final class ServerComputeStore {

    static final int RATE = 256;                 // samples a second
    static final int ERR_NOT_CALIBRATED = 1009;  // the app offers to calibrate again on this code

    private final Map<String, double[]> maps = new HashMap<>();

    synchronized StubReply handle(StandInServer.Account me, StubRequest r) {
        boolean calibrate = "cs_sdk_measure_calibrate_url".equals(r.name);
        if (!calibrate && !"cs_sdk_measure_nibp_url".equals(r.name)) {
            return null;
        }
        if (me == null) {
            return StubReply.error(StandInServer.ERR_TOKEN, "not signed in");
        }
        double[] beats = beats(samples(r.field("waves")));
        if (beats == null) {
            return StubReply.error(StandInServer.ERR_PARAM, "the wave carries no pulse");
        }
        String key = me.pid + "/" + r.field("data_source") + "/" + r.field("sn");
        if (calibrate) {
            int sys = parse(r.field("sys")), dia = parse(r.field("dia"));
            if (sys <= dia || dia <= 0) {
                return StubReply.error(StandInServer.ERR_PARAM, "reference values out of range");
            }
            double a = (sys - dia) / (beats[1] - beats[0]);
            maps.put(key, new double[]{a, dia - a * beats[0]});
            return StubReply.ok("标定成功");
        }
        double[] map = maps.get(key);
        if (map == null) {
            return StubReply.error(ERR_NOT_CALIBRATED, "请先标定");
        }
        JSONObject result = new JSONObject(true);
        result.put("sys", Math.round(map[0] * beats[1] + map[1]));
        result.put("dia", Math.round(map[0] * beats[0] + map[1]));
        result.put("hr", Math.round(60.0 * RATE / beats[2]));
        result.put("sts", parseLong(r.field("sts")));
        return StubReply.ok(result);
    }

    /** The wave as the app sends it: a JSON text of the bytes (base64 string or number list), read unsigned. */
    static int[] samples(String waves) {
        if (waves == null || waves.isEmpty()) {
            return new int[0];
        }
        Object parsed = JSON.parse(waves);
        byte[] bytes;
        if (parsed instanceof String) {
            bytes = Base64.getDecoder().decode((String) parsed);
        } else if (parsed instanceof JSONArray) {
            JSONArray list = (JSONArray) parsed;
            bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) list.getIntValue(i);
            }
        } else {
            return new int[0];
        }
        int[] s = new int[bytes.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = bytes[i] & 0xFF;
        }
        return s;
    }

    /**
     * {median beat floor, median beat peak, mean samples between peaks}: a beat is the stretch between two upward
     * crossings of the wave's midline; null when there are fewer than two whole beats.
     */
    static double[] beats(int[] s) {
        if (s.length < RATE) {
            return null;
        }
        int lo = 255, hi = 0;
        for (int v : s) {
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        if (hi - lo < 4) {
            return null;
        }
        double mid = (lo + hi) / 2.0;
        List<Integer> ups = new ArrayList<>();
        for (int i = 1; i < s.length; i++) {
            if (s[i - 1] < mid && s[i] >= mid) {
                ups.add(i);
            }
        }
        if (ups.size() < 3) {
            return null;
        }
        List<Double> floors = new ArrayList<>(), peaks = new ArrayList<>(), peakAt = new ArrayList<>();
        for (int k = 0; k + 1 < ups.size(); k++) {
            int min = 255, max = 0, at = ups.get(k);
            for (int i = ups.get(k); i < ups.get(k + 1); i++) {
                min = Math.min(min, s[i]);
                if (s[i] > max) {
                    max = s[i];
                    at = i;
                }
            }
            floors.add((double) min);
            peaks.add((double) max);
            peakAt.add((double) at);
        }
        double interval = (peakAt.get(peakAt.size() - 1) - peakAt.get(0)) / (peakAt.size() - 1);
        return new double[]{median(floors), median(peaks), interval};
    }

    private static double median(List<Double> v) {
        List<Double> sorted = new ArrayList<>(v);
        sorted.sort(null);
        return sorted.get(sorted.size() / 2);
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
