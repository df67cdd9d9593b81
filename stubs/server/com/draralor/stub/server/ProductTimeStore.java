// Stand-in for the app's backend: the production date the factory has set for a device model (get_product_test_time,
// api_get_product_time), which the X3 line test and the line-test set-up take as the production time of the devices tested.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Production times per data source, as the factory sets them: data source -> {product time, when set}. */
public final class ProductTimeStore {

    private static final Map<Integer, long[]> TIMES = Collections.synchronizedMap(new HashMap<Integer, long[]>());

    private ProductTimeStore() {
    }

    /** For tests: the factory sets the production time (ms) of a model. */
    public static void set(int dataSource, long productTime) {
        TIMES.put(dataSource, new long[]{productTime, System.currentTimeMillis()});
    }

    static StubReply handle(StandInServer.Account me, StubRequest r) {
        if (!"get_product_test_time".equals(r.name) && !"api_get_product_time".equals(r.name)) {
            return null;
        }
        int dataSource;
        try {
            dataSource = Integer.parseInt(r.field("data_source"));
        } catch (NumberFormatException e) {
            return StubReply.error(StandInServer.ERR_PARAM, "data_source missing");
        }
        long[] t = TIMES.get(dataSource);
        if (t == null) {
            return StubReply.error(StandInServer.ERR_NOT_FOUND, "no production time set for " + dataSource);
        }
        JSONObject o = new JSONObject();
        o.put("productTime", t[0]);
        o.put("createTime", t[1]);
        o.put("dataSource", dataSource);
        return StubReply.ok(o);
    }
}
