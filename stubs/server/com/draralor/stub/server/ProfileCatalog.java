// Stand-in for the app's backend: the region, disease and medicine catalogues, and the cardiovascular evaluation endpoints.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the province and city queries, the disease and family-history catalogues and the medicine table
 * from small lists it holds, and keeps each user's uploaded evaluations. The evaluation defaults
 * (url_patient_least_info) are put together from what the user saved in the profile and the health file.
 */
final class ProfileCatalog {

    /** Province id -> name, and its cities. */
    private static final Map<Integer, String> PROVINCES = new LinkedHashMap<>();
    private static final Map<Integer, String[]> CITIES = new LinkedHashMap<>();
    /** code, illness: the user's own disease catalogue and the family-history catalogue. */
    private static final String[][] DISEASES = {{"GXY", "高血压"}, {"TNB", "糖尿病"}, {"GXB", "冠心病"}, {"NCZ", "脑卒中"}};
    private static final String[][] FAMILY = {{"GXY", "高血压"}, {"TNB", "糖尿病"}, {"GZXZ", "高脂血症"}, {"SZB", "肾脏病"}};
    /** The shared medicine table (name, initials); users add to it. */
    private static final List<JSONObject> MEDICINES = new ArrayList<>();

    static {
        PROVINCES.put(11, "北京市");
        PROVINCES.put(31, "上海市");
        PROVINCES.put(33, "浙江省");
        PROVINCES.put(44, "广东省");
        CITIES.put(11, new String[]{"北京市"});
        CITIES.put(31, new String[]{"上海市"});
        CITIES.put(33, new String[]{"杭州市", "宁波市", "温州市"});
        CITIES.put(44, new String[]{"广州市", "深圳市", "珠海市"});
        medicine("硝苯地平", "XBDP");
        medicine("氨氯地平", "ALDP");
        medicine("卡托普利", "KTPL");
        medicine("缬沙坦", "XST");
    }

    private static void medicine(String name, String hword) {
        JSONObject m = new JSONObject(true);
        m.put("name", name);
        m.put("hword", hword);
        MEDICINES.add(m);
    }

    private ProfileCatalog() {
    }

    static StubReply handle(StandInServer s, StandInServer.Account me, StubRequest r) {
        switch (r.name) {
            case "region_easy_get":
            case "get_province":
                return provinces(r.field("query"));
            case "url_city":
            case "get_city":
                return cities(r.field("stateid"), r.field("query"));
            case "network_get_disease_list":
                return catalogue(DISEASES);
            case "network_get_family_history_list":
                return catalogue(FAMILY);
            case "api_medicine":
                return "GET".equals(r.method) ? StubReply.ok(medicines()) : addMedicine(r);
            case "url_patient_least_info":
                return evaluationDefaults(me);
            case "url_upload_evaluation":
                return uploadEvaluation(s, me, r);
            default:
                return null;
        }
    }

    private static StubReply provinces(String query) {
        JSONArray out = new JSONArray();
        String q = query == null ? "" : query.trim();
        for (Map.Entry<Integer, String> e : PROVINCES.entrySet()) {
            if (q.isEmpty() || e.getValue().contains(q)) {
                JSONObject p = new JSONObject(true);
                p.put("id", e.getKey());
                p.put("name", e.getValue());
                out.add(p);
            }
        }
        return StubReply.ok(out);
    }

    private static StubReply cities(String stateId, String provinceName) {
        Integer id = null;
        if (stateId != null && !stateId.isEmpty()) {
            id = StandInServer.toInt(stateId);
        }
        if ((id == null || !CITIES.containsKey(id)) && provinceName != null) {
            for (Map.Entry<Integer, String> e : PROVINCES.entrySet()) {
                if (e.getValue().equals(provinceName.trim())) {
                    id = e.getKey();
                }
            }
        }
        String[] names = id == null ? null : CITIES.get(id);
        if (names == null) {
            return StubReply.error(StandInServer.ERR_NOT_FOUND, "unknown province");
        }
        JSONArray out = new JSONArray();
        for (String n : names) {
            JSONObject c = new JSONObject(true);
            c.put("name", n);
            out.add(c);
        }
        return StubReply.ok(out);
    }

    private static StubReply catalogue(String[][] rows) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length; i++) {
            JSONObject d = new JSONObject(true);
            d.put("id", i + 1);
            d.put("code", rows[i][0]);
            d.put("illness", rows[i][1]);
            d.put("cnid", i + 1);
            out.add(d);
        }
        return StubReply.ok(out);
    }

    private static JSONArray medicines() {
        return new JSONArray(new ArrayList<Object>(MEDICINES));
    }

    private static StubReply addMedicine(StubRequest r) {
        String name = r.field("name");
        if (name == null || name.trim().isEmpty()) {
            return StubReply.error(StandInServer.ERR_PARAM, "name is required");
        }
        for (JSONObject m : MEDICINES) {
            if (m.getString("name").equals(name.trim())) {
                return StubReply.ok(medicines());
            }
        }
        medicine(name.trim(), StandInServer.nz(r.field("hword")));
        return StubReply.ok(medicines());
    }

    /** What the evaluation form starts from: sex, birth, height, weight of the profile, smoking of the
     *  related-disease file, total cholesterol of the assist check and the last uploaded systolic pressure. */
    private static StubReply evaluationDefaults(StandInServer.Account me) {
        JSONObject o = new JSONObject(true);
        o.put("pid", me.pid);
        o.put("sex", me.info.get("sex"));
        o.put("birthdate", me.info.get("birthdate"));
        o.put("height", me.info.get("height"));
        o.put("weight", me.info.get("weight"));
        JSONObject related = me.healthFile.get("related");
        if (related != null && related.get("smoke") != null) {
            o.put("smoke", related.get("smoke"));
        }
        JSONObject assist = me.healthFile.get("assist");
        if (assist != null && assist.get("zdgc") != null) {
            o.put("zdgc", assist.getString("zdgc"));
            o.put("zdgcu", assist.get("zdgcu"));
        }
        List<JSONObject> nibp = me.uploads.get("nibp");
        if (nibp != null && !nibp.isEmpty()) {
            o.put("sys", nibp.get(nibp.size() - 1).get("sys"));
        }
        return StubReply.ok(o);
    }

    private static StubReply uploadEvaluation(StandInServer s, StandInServer.Account me, StubRequest r) {
        if (r.arg(0) != null && !String.valueOf(me.pid).equals(r.arg(0))) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        String report = r.field("evaluation_report");
        String type = r.field("type");
        if (report == null || type == null) {
            return StubReply.error(StandInServer.ERR_PARAM, "evaluation_report and type are required");
        }
        JSONObject e = new JSONObject(true);
        e.putAll(r.form);
        e.put("id", s.nextId());
        e.put("pid", me.pid);
        e.put("uploadTime", System.currentTimeMillis());
        me.uploads.computeIfAbsent("evaluation", k -> new ArrayList<>()).add(e);
        return StubReply.ok(e);
    }
}
