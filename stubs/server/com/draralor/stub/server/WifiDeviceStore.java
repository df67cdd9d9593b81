// Stand-in for the app's backend: the Wi-Fi/4G wristbands (data source 416) the server knows by SN, IMEI and pairing code.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cs_sdk_*_r1w_device endpoints. A device exists once made ({@link StandInServer#addWifiDevice}); a user binds it
 * with its SN, IMEI and pairing code, the binding is kept in the account's device list (like Bluetooth binds), and
 * battery/online status are answered from what the device last reported.
 */
final class WifiDeviceStore {

    static final int ERR_PAIR_CODE = 37;

    static final class WifiDevice {
        final String sn;
        final String imei;
        final String code;
        int battery;
        /** When the device last reported itself; a find request makes it report. */
        long lastSeen;
        /** Whether it answers a find request (the device is on and has network). */
        boolean reachable = true;

        WifiDevice(String sn, String imei, String code, int battery) {
            this.sn = sn;
            this.imei = imei;
            this.code = code;
            this.battery = battery;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    private final Map<String, WifiDevice> devices = new LinkedHashMap<>();
    private long nextDid = 900001;

    WifiDevice add(String sn, String imei, String code, int battery) {
        WifiDevice d = new WifiDevice(sn, imei, code, battery);
        devices.put(sn, d);
        return d;
    }

    WifiDevice get(String sn) {
        return devices.get(sn);
    }

    /** Answers the Wi-Fi device endpoints, null for any other. */
    StubReply handle(StandInServer server, StandInServer.Account me, StubRequest r) {
        switch (r.name) {
            case "cs_sdk_check_r1w_device_info_valid": {
                // /appkey/imei/sn: each flag is 1 when a made device has that value
                WifiDevice d = devices.get(r.arg(2));
                JSONObject o = new JSONObject(true);
                o.put("sn", d == null ? 0 : 1);
                o.put("imei", d != null && d.imei.equals(r.arg(1)) ? 1 : 0);
                return StubReply.ok(o);
            }
            case "cs_sdk_bind_r1w_device":
                return bind(server, me, r);
            case "cs_sdk_free_r1w_device": {
                long did = StandInServer.toLong(r.field("did"));
                JSONObject bound = me.devices.get(did);
                if (bound == null || bound.getIntValue("data_source") != 416) {
                    return StubReply.error(StandInServer.ERR_NO_DEVICE, "device is not bound to this account");
                }
                me.devices.remove(did);
                return StubReply.ok(null);
            }
            case "cs_sdk_get_r1w_device_battery": {
                // /pid/did
                JSONObject bound = me.devices.get(StandInServer.toLong(r.arg(1)));
                if (bound == null || !String.valueOf(me.pid).equals(r.arg(0))) {
                    return StubReply.error(StandInServer.ERR_NO_DEVICE, "device is not bound to this account");
                }
                JSONObject o = new JSONObject(true);
                o.put("battery", devices.get(bound.getString("sn")).battery);
                return StubReply.ok(o);
            }
            case "cs_sdk_found_r1w_device": {
                WifiDevice d = devices.get(r.field("sn"));
                if (d == null || !d.imei.equals(r.field("imei"))) {
                    return StubReply.error(StandInServer.ERR_NOT_FOUND, "no such device");
                }
                if (d.reachable) {
                    d.lastSeen = System.currentTimeMillis();
                }
                return StubReply.ok(null);
            }
            case "cs_sdk_get_r1w_online_status_last": {
                // /sn/imei: online while it reported within the last five minutes
                WifiDevice d = devices.get(r.arg(0));
                if (d == null || !d.imei.equals(r.arg(1))) {
                    return StubReply.error(StandInServer.ERR_NOT_FOUND, "no such device");
                }
                JSONObject o = new JSONObject(true);
                o.put("online", System.currentTimeMillis() - d.lastSeen < 5 * 60 * 1000L ? 1 : 0);
                o.put("time", d.lastSeen);
                return StubReply.ok(o);
            }
            default:
                return null;
        }
    }

    private StubReply bind(StandInServer server, StandInServer.Account me, StubRequest r) {
        String sn = r.field("sn");
        WifiDevice d = sn == null ? null : devices.get(sn);
        if (d == null || !d.imei.equals(r.field("imei"))) {
            return StubReply.error(StandInServer.ERR_NOT_FOUND, "no such device");
        }
        if (!d.code.equals(r.field("code"))) {
            return StubReply.error(ERR_PAIR_CODE, "pairing code is wrong");
        }
        if (r.field("pid") != null && !String.valueOf(me.pid).equals(r.field("pid"))) {
            return StubReply.error(StandInServer.ERR_FORBIDDEN, "pid does not belong to this login");
        }
        JSONObject bound = server.boundDevice(sn, me);
        if (bound == null) {
            return StubReply.error(StandInServer.ERR_DEVICE_TAKEN, "device is bound to another account");
        }
        if (bound.isEmpty()) {
            long did = nextDid++;
            bound.put("did", did);
            bound.put("key", sn + "|");
            bound.put("pid", me.pid);
            bound.put("sn", sn);
            bound.put("imei", d.imei);
            bound.put("deviceName", "R1W " + sn);
            bound.put("data_source", 416);
            bound.put("brandId", 416);
            bound.put("bindState", 1);
            bound.put("bindTime", System.currentTimeMillis());
            me.devices.put(did, bound);
        }
        JSONObject o = new JSONObject(true);
        o.put("did", bound.getLongValue("did"));
        o.put("deviceName", bound.getString("deviceName"));
        o.put("battery", d.battery);
        return StubReply.ok(o);
    }
}
