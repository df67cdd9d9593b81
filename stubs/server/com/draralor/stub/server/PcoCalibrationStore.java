// Stand-in for the app's backend: the PCO calibration endpoints the UTE watch's measurement uses
// (upload the watch's calibration reading, compute its coefficients, read them back before a measurement).
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes PCO coefficients from the uploaded reading and the reference values (the corrections to add:
 * reference - reading, systolic and diastolic) and keeps the last per user, data source and device serial. Reading back
 * gives {@code state 0} with {@code pco}, {@code id} and {@code ts}, or {@code state 1} when none
 * was uploaded (the app then measures without coefficients).
 */
final class PcoCalibrationStore {

    private final Map<String, JSONObject> pcos = new HashMap<>();
    private long nextId = 1;
    /** For tests: how many of the next uploads the server refuses (its compute fails). */
    int refusals;

    synchronized StubReply handle(StandInServer.Account me, StubRequest r) {
        switch (r.name) {
            case "cs_sdk_get_pco_calibrate_info": {
                if (me == null) {
                    return StubReply.error(StandInServer.ERR_TOKEN, "not signed in");
                }
                // url parameters: pid, data_source, appkey, sn
                JSONObject kept = pcos.get(me.pid + "/" + r.arg(1) + "/" + r.arg(3));
                if (kept == null) {
                    JSONObject none = new JSONObject();
                    none.put("state", 1);
                    return StubReply.ok(none);
                }
                return StubReply.ok(kept);
            }
            case "cs_sdk_upload_pco_calibrate_info": {
                if (me == null) {
                    return StubReply.error(StandInServer.ERR_TOKEN, "not signed in");
                }
                String pco = r.field("pco");
                if (pco == null || pco.isEmpty() || "null".equals(pco)) {
                    return StubReply.error(StandInServer.ERR_PARAM, "pco missing");
                }
                if (refusals > 0) {
                    refusals--;
                    return StubReply.error(StandInServer.ERR_COMPUTE, "标定计算失败");
                }
                // the reading: the record's systolic and diastolic (its first two 16-bit values, hex, as the watch
                // records them); the coefficients: what a later reading needs added to meet the reference values
                String co;
                try {
                    co = String.format("%04X%04X", (Integer.parseInt(r.field("sys").trim()) - Integer.parseInt(pco.substring(0, 4), 16)) & 0xFFFF,
                            (Integer.parseInt(r.field("dia").trim()) - Integer.parseInt(pco.substring(4, 8), 16)) & 0xFFFF);
                } catch (RuntimeException e) {
                    return StubReply.error(StandInServer.ERR_PARAM, "reading or reference values unreadable");
                }
                JSONObject kept = new JSONObject(true);
                kept.put("id", nextId++);
                kept.put("state", 0);
                kept.put("pco", co);
                kept.put("ts", System.currentTimeMillis());
                kept.put("sys", r.field("sys"));
                kept.put("dia", r.field("dia"));
                pcos.put(me.pid + "/" + r.field("data_source") + "/" + r.field("sn"), kept);
                return StubReply.ok(kept);
            }
            default:
                return null;
        }
    }
}
