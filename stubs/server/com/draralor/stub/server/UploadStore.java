// Stand-in for the app's backend: the upload endpoints of the stand-in server and the read-backs that return what was uploaded.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stores uploads per user under a kind (nibp, hr, spo2, ...) and answers the last-data / day-data reads from them. */
final class UploadStore {

    /** Upload endpoint -> kind its records are read back as. */
    private static final Map<String, String> KINDS = new HashMap<>();
    /** Endpoints that take a file part. */
    private static final String[] FILE_UPLOADS = {"server_url_file_upload", "server_file_upload", "upload_measure_file",
        "url_upload_file", "url_product_log_upload", "cs_sdk_upload_log_file_url", "upload_pco_calibrate_file", "upload_crash"};

    static {
        KINDS.put("upload_nibp_result", "nibp");
        KINDS.put("cs_sdk_upload_nibp_list", "nibp");
        KINDS.put("cs_sdk_upload_pco_measure_info", "nibp");
        KINDS.put("server_url_pco_xp_measure_list_upload", "nibp");
        KINDS.put("server_url_hr_spo2_upload", "hr");
        KINDS.put("upload_dynamic_hr_list", "hr");
        KINDS.put("server_url_drink_report_upload", "drink");
        KINDS.put("server_url_battery_step_upload", "steps");
        KINDS.put("upload_step_battery", "steps");
        KINDS.put("server_url_bodytemp_upload", "bodytemp");
        KINDS.put("upload_body_temp", "bodytemp");
        KINDS.put("upload_body_temp_list", "bodytemp");
        KINDS.put("server_new_sleep_upload", "sleep");
        KINDS.put("upload_sleep_data", "sleep");
        KINDS.put("server_url_spo_report_upload", "sport");
        KINDS.put("upload_sport_main_data", "sport");
        KINDS.put("server_url_spo_dettail_upload", "sport_detail");
        KINDS.put("upload_sport_detail_data", "sport_detail");
        KINDS.put("upload_cardiovascular_result", "cardiovascular");
        KINDS.put("url_step_target_save", "step_target");
        KINDS.put("upload_step_target", "step_target");
        KINDS.put("upload_product_test_record", "product_test");
        KINDS.put("url_product_record_upload", "product_test");
        KINDS.put("api_production_upload_new", "product_test");
        KINDS.put("test_upload_url", "product_test");
        KINDS.put("https_upload_ring_test_result", "product_test");
        KINDS.put("upload_evaluation_report_url", "evaluation_report");
        KINDS.put("upload_framingham_report_url", "evaluation_report");
        KINDS.put("upload_medicine", "medicine");
    }

    private UploadStore() {
    }

    static StubReply handle(StandInServer s, StandInServer.Account me, StubRequest r) {
        for (String f : FILE_UPLOADS) {
            if (f.equals(r.name)) {
                return fileUpload(s, me, r);
            }
        }
        if ("server_url_drink_result_upload".equals(r.name)) {
            return drinkResult(me, r);
        }
        if ("get_last_data".equals(r.name)) {
            return lastData(me, r.arg(0), r.arg(1));
        }
        if ("get_last_data_sleep".equals(r.name)) {
            return lastData(me, r.arg(0), "sleep");
        }
        if ("get_last_data_sport".equals(r.name)) {
            return lastData(me, r.arg(0), "sport");
        }
        if ("url_get_nibp_day_data".equals(r.name)) {
            return nibpDay(me, r.arg(0), r.arg(1));
        }
        if ("get_step_target".equals(r.name)) {
            List<JSONObject> l = me.uploads.get("step_target");
            return StubReply.ok(l == null || l.isEmpty() ? null : l.get(l.size() - 1));
        }
        if ("api_medicine".equals(r.name)) {
            List<JSONObject> l = me.uploads.get("medicine");
            return StubReply.ok(l == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(l)));
        }
        String kind = KINDS.get(r.name);
        if (kind == null) {
            return null;
        }
        List<JSONObject> records = records(r);
        if (records.isEmpty()) {
            return StubReply.error(StandInServer.ERR_PARAM, "nothing to upload");
        }
        List<JSONObject> list = me.uploads.computeIfAbsent(kind, k -> new ArrayList<>());
        long lastId = 0;
        for (JSONObject rec : records) {
            lastId = s.nextId();
            rec.put("id", lastId);
            rec.put("pid", me.pid);
            rec.put("uploadTime", System.currentTimeMillis());
            if ("hr".equals(kind) && rec.get("spo2") != null && rec.get("hr") == null) {
                me.uploads.computeIfAbsent("spo2", k -> new ArrayList<>()).add(rec);
                continue;
            }
            list.add(rec);
            if ("hr".equals(kind) && rec.get("spo2") != null) {
                me.uploads.computeIfAbsent("spo2", k -> new ArrayList<>()).add(rec);
            }
            if ("nibp".equals(kind) && rec.get("hr") != null) {
                me.uploads.computeIfAbsent("hr", k -> new ArrayList<>()).add(rec);
            }
        }
        if ("drink".equals(kind)) {
            JSONObject o = new JSONObject(true);
            o.put("mid", lastId);
            records.get(records.size() - 1).put("mid", lastId);
            return StubReply.ok(o);
        }
        if ("sport".equals(kind)) {
            return StubReply.ok(lastId);
        }
        return StubReply.ok(null);
    }

    /** The records of a request: a JSON array/object body, a jsonStr form field holding an array, or the form itself. */
    private static List<JSONObject> records(StubRequest r) {
        List<JSONObject> out = new ArrayList<>();
        Object body = r.json;
        if (body == null && r.form.get("jsonStr") != null) {
            body = JSON.parse(r.form.get("jsonStr"));
        }
        if (body instanceof JSONArray) {
            for (Object o : (JSONArray) body) {
                if (o instanceof JSONObject) {
                    out.add((JSONObject) o);
                }
            }
        } else if (body instanceof JSONObject) {
            out.add((JSONObject) body);
        } else if (!r.form.isEmpty()) {
            JSONObject o = new JSONObject(true);
            o.putAll(r.form);
            out.add(o);
        }
        for (JSONObject o : out) {
            for (int i = 0; i < r.args.size(); i++) {
                o.putIfAbsent("urlArg" + i, r.args.get(i));
            }
        }
        return out;
    }

    private static StubReply fileUpload(StandInServer s, StandInServer.Account me, StubRequest r) {
        StubRequest.FilePart f = r.files.get("file");
        if (f == null && !r.files.isEmpty()) {
            f = r.files.values().iterator().next();
        }
        if (f == null) {
            return StubReply.error(StandInServer.ERR_PARAM, "file is required");
        }
        String hash = r.field("filehash");
        String actual = StandInServer.md5(f.bytes);
        if (hash != null && !hash.isEmpty() && !hash.equalsIgnoreCase(actual)) {
            return StubReply.error(StandInServer.ERR_HASH, "filehash does not match the file");
        }
        StandInServer.StoredFile old = s.findFileByHash(me.pid, actual);
        if (old != null) {
            return StubReply.envelope(StandInServer.FILE_EXISTS, "file already uploaded", old.id);
        }
        JSONObject meta = new JSONObject(true);
        meta.putAll(r.form);
        String name = r.field("filename") != null ? r.field("filename") : f.filename;
        StandInServer.StoredFile stored = s.storeFile(me.pid, name, f.bytes, meta);
        return StubReply.ok(stored.id);
    }

    private static StubReply drinkResult(StandInServer.Account me, StubRequest r) {
        long mid = StandInServer.toLong(r.arg(1));
        List<JSONObject> l = me.uploads.get("drink");
        if (l != null) {
            for (JSONObject o : l) {
                if (o.getLongValue("mid") == mid) {
                    o.putAll(r.form);
                    return StubReply.ok(null);
                }
            }
        }
        return StubReply.error(StandInServer.ERR_NOT_FOUND, "no drink report with mid " + mid);
    }

    private static long ms(JSONObject o) {
        for (String k : new String[]{"ets", "sts", "mTime", "ts", "sleepDate", "uploadTime"}) {
            long v = StandInServer.toLong(o.get(k));
            if (v > 0) {
                return v < 100000000000L ? v * 1000 : v;
            }
        }
        return 0;
    }

    private static StubReply lastData(StandInServer.Account me, String pid, String kind) {
        if (pid != null && !pid.equals(String.valueOf(me.pid)) && !pid.equals(String.valueOf(me.aid))) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        String k = "hrv_num".equals(kind) ? "hr" : kind;
        List<JSONObject> l = me.uploads.get(k);
        if (l == null || l.isEmpty()) {
            return StubReply.ok(null);
        }
        JSONObject best = null;
        for (JSONObject o : l) {
            if (best == null || ms(o) >= ms(best)) {
                best = o;
            }
        }
        JSONObject out = new JSONObject(true);
        out.putAll(best);
        out.put("mtime", ms(best));
        out.put("category", kind);
        return StubReply.ok(out);
    }

    private static StubReply nibpDay(StandInServer.Account me, String pid, String day) {
        if (pid != null && !pid.equals(String.valueOf(me.pid)) && !pid.equals(String.valueOf(me.aid))) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        JSONArray arr = new JSONArray();
        List<JSONObject> l = me.uploads.get("nibp");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        if (l != null) {
            for (JSONObject o : l) {
                long t = ms(o);
                if (t > 0 && f.format(new Date(t)).equals(day)) {
                    JSONObject b = new JSONObject(true);
                    b.put("data_source", o.get("data_source"));
                    b.put("sys", o.get("sys"));
                    b.put("dia", o.get("dia"));
                    b.put("sts", o.get("sts"));
                    b.put("ets", o.get("ets"));
                    arr.add(b);
                }
            }
        }
        return StubReply.ok(arr);
    }
}
