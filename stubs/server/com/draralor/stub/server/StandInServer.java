// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// per-user state in memory and answers the /api/NAME/... endpoints named in res/values/strings_part*.xml.
package com.draralor.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * The stand-in server. Answers are worked out from what was sent before (accounts, codes, tokens,
 * profiles, devices, uploads); envelope {@code {"code":0,"msg":"...","data":...}}.
 */
public class StandInServer {

    // Error codes. 8/660/661/663 are the ones the app maps to its own messages.
    public static final int ERR_CODE = 8;             // wrong or stale SMS / e-mail code
    public static final int ERR_NO_ACCOUNT = 20;
    public static final int ERR_PASSWORD = 21;
    public static final int ERR_EXISTS = 22;
    public static final int ERR_PARAM = 30;
    public static final int ERR_HASH = 32;
    public static final int ERR_DEVICE_TAKEN = 34;
    public static final int ERR_NO_DEVICE = 35;
    public static final int ERR_NOT_FOUND = 36;
    public static final int ERR_FORBIDDEN = 403;
    public static final int ERR_TOKEN = 401;
    public static final int ERR_COMPUTE = 500;        // the calibration compute failed
    public static final int ERR_THIRD_TAKEN = 660;
    public static final int ERR_PHONE_INVALID = 663;
    public static final int FILE_EXISTS = 402;

    static final String DEFAULT_PASSWORD = "123456";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /** One account with its profile (CSUserInfo fields) and everything stored for it. */
    static final class Account {
        long aid;
        long pid;
        String password = DEFAULT_PASSWORD;
        boolean passwordSet;
        int logins;
        final JSONObject info = new JSONObject(true);
        final List<JSONObject> thirds = new ArrayList<>();
        final Map<Long, JSONObject> devices = new LinkedHashMap<>();
        final Map<String, JSONObject> healthFile = new HashMap<>();
        final Map<String, List<JSONObject>> uploads = new HashMap<>();
        byte[] avatar;
        String avatarName;

        String str(String k) {
            return info.getString(k);
        }
    }

    static final class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    static final class StoredFile {
        long id;
        long pid;
        String name;
        String hash;
        byte[] bytes;
        JSONObject meta;
    }

    static final class App {
        JSONObject info;
        byte[] apk;
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** The account last logged in on each device (the did header that login requests carry). */
    private final Map<String, Account> deviceLogins = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Long, StoredFile> files = new LinkedHashMap<>();
    private final List<App> apps = new ArrayList<>();
    private final ReportStore reports = new ReportStore();
    private final CalibrationStore calibrations = new CalibrationStore();
    private final PcoCalibrationStore pcoCalibrations = new PcoCalibrationStore();
    private final ServerComputeStore serverCompute = new ServerComputeStore();
    private final WifiDeviceStore wifiDevices = new WifiDeviceStore();
    private final FirmwareStore firmware = new FirmwareStore();
    private final WeatherStore weather = new WeatherStore();
    private long nextAid = 10001;
    private long nextPid = 50001;
    private long nextId = 1;

    public StandInServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** What a user uploaded or saved under a kind ("evaluation", "nibp", ...), oldest first; a copy. */
    public synchronized List<JSONObject> uploads(long pid, String kind) {
        Account a = findByPid(String.valueOf(pid));
        List<JSONObject> l = a == null ? null : a.uploads.get(kind);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** For tests: the bytes of the files a user uploaded through the file endpoints, oldest first. */
    public synchronized List<byte[]> files(long pid) {
        List<byte[]> out = new ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.pid == pid) {
                out.add(f.bytes);
            }
        }
        return out;
    }

    /** A user's profile as the server answers it. */
    public synchronized JSONObject profile(long pid) {
        Account a = findByPid(String.valueOf(pid));
        return a == null ? null : userJson(a);
    }

    /** For tests: a user's health-file section ("family", "general", "related", "assist") as stored, made empty if none; live. */
    public synchronized JSONObject healthFile(long pid, String section) {
        Account a = findByPid(String.valueOf(pid));
        return a.healthFile.computeIfAbsent(section, k -> {
            JSONObject o = new JSONObject(true);
            o.put("pid", a.pid);
            return o;
        });
    }

    /** The last code made for a phone or e-mail address (also printed to the output), or null. */
    public synchronized String lastCode(String target) {
        Code c = codes.get(target);
        return c == null ? null : c.value;
    }

    /** The devices bound to a user (Bluetooth and Wi-Fi), oldest first; a copy. */
    public synchronized List<JSONObject> devices(long pid) {
        Account a = findByPid(String.valueOf(pid));
        return a == null ? new ArrayList<>() : new ArrayList<>(a.devices.values());
    }

    /** For tests: makes a Wi-Fi wristband (data source 416) that a user can bind with this SN, IMEI and code. */
    public synchronized void addWifiDevice(String sn, String imei, String code, int battery) {
        wifiDevices.add(sn, imei, code, battery);
    }

    /**
     * For tests: offers firmware fnum for device number dnum, a zip of the given files (path in the zip -> bytes,
     * e.g. "soft/app.bin"). A broken package is served cut short, so it no longer matches the MD5 the check states.
     */
    public synchronized void addFirmware(String dnum, String fnum, Map<String, byte[]> files, boolean broken) {
        firmware.add(dnum, fnum, files, broken);
    }

    /** The binding of device key sn|: an empty object to fill when nobody has it, me's own, or null when another has it. */
    JSONObject boundDevice(String sn, Account me) {
        for (Account a : accounts.values()) {
            for (JSONObject d : a.devices.values()) {
                if ((sn + "|").equals(d.getString("key"))) {
                    return a == me ? d : null;
                }
            }
        }
        return new JSONObject(true);
    }

    /** For tests: the server refuses the next n PCO calibration uploads (its compute fails). */
    public void refusePcoUploads(int n) {
        synchronized (pcoCalibrations) {
            pcoCalibrations.refusals = n;
        }
    }

    /** For tests: the UTE SDK's weather table (forecasts per city id and day) that get_weather answers from. */
    public WeatherStore weather() {
        return weather;
    }

    /** Publishes a news article; the news endpoints list it, newest first. */
    public synchronized void publishNews(String title, String author, String url, String thumbUrl, long createTime) {
        reports.publishNews(title, author, url, thumbUrl, createTime);
    }

    /** For tests: an account registered with this phone and password, as the register job leaves it; its aid. */
    public synchronized long addAccount(String phone, String password) {
        Account a = newAccount();
        a.info.put("phone", phone);
        a.info.put("loginname", phone);
        a.password = password;
        a.passwordSet = true;
        return a.aid;
    }

    /** Publishes an app version; url_app_update answers with the newest one above the caller's version. */
    public synchronized void publishApp(String apkname, String lang, String device, String vername, int vercode,
                                        boolean force, String log, byte[] apk) {
        App a = new App();
        a.apk = apk;
        JSONObject o = new JSONObject(true);
        o.put("appname", apkname);
        o.put("apkname", apkname);
        o.put("lang", lang);
        o.put("device", device);
        o.put("apptype", 1);
        o.put("vername", vername);
        o.put("vercode", vercode);
        o.put("minapi", vercode);
        o.put("log", log);
        o.put("isforce", force ? 1 : 0);
        o.put("checksum", md5(apk));
        o.put("apkpath", "/api/upgrade_url/" + apkname + "/" + vername + "/" + apkname + "." + vercode + ".1");
        a.info = o;
        apps.add(a);
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        StubReply reply;
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                }
            }
            StubRequest req = StubRequest.parse(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getRawPath(),
                    headers, ex.getRequestBody());
            if (req == null) {
                reply = StubReply.error(404, "not found: " + ex.getRequestURI().getPath());
                reply.status = 404;
            } else {
                synchronized (this) {
                    reply = route(req);
                    if (req.header("did") != null && tokens.get(reply.headers.get("vtoken")) != null) {
                        deviceLogins.put(req.header("did"), tokens.get(reply.headers.get("vtoken")));
                    }
                }
            }
        } catch (RuntimeException e) {
            reply = StubReply.error(500, "server error: " + e);
            reply.status = 500;
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    StubReply route(StubRequest r) {
        switch (r.name) {
            // ---- codes
            case "link_get_sms_verify_code":
            case "link_get_reset_sms_verify_code":
            case "link_get_voice_sms_verify_code":
                return sendPhoneCode(r.arg(1));
            case "link_send_smscode":
            case "service_apisignsend":
            case "thirdLoginPhoneCode":
                return sendPhoneCode(r.field("phone"));
            case "URL_SEND_EMAIL_CODE":
                return sendEmailCode(r.arg(1));
            // ---- logins
            case "url_pressurewatch_login":
            case "url_login":
            case "url_account_phone_login":
            case "sdk_login":
                return passwordLogin(r.field("loginName") != null ? r.field("loginName") : r.field("loginname"),
                        r.field("password"), true);
            case "login":
                return codeOrPasswordLogin(r);
            case "url_v2_login_with_auth":
                return phoneAuthLogin(r);
            case "url_v2_login":
                return emailLogin(r);
            case "url_pressurewatch_login_three_party":
            case "thirdLogin":
                return thirdPartyLogin(r);
            case "thirdLoginAccountStatus":
                return thirdStatus(r);
            case "thirdLoginBind":
                return thirdLoginBind(r);
            case "loginAfterThirdBind": // its path holds "login": the app sends the device id, not the token
                if (deviceLogins.get(r.header("did")) != null) {
                    return bindThird(deviceLogins.get(r.header("did")), r);
                }
                break;
            case "cs_sdk_three_only_login":
                return sdkOnlyLogin(r);
            case "cs_sdk_three_register_and_login":
            case "cs_sdk_three_register_and_login_public_key":
                return sdkRegisterAndLogin(r);
            case "http_login_aid":
                return aidLogin(r);
            case "http_url_reset_pwd":
                return resetPassword(r);
            default:
                break;
        }
        // ---- public read-only endpoints
        if ("url_app_update".equals(r.name)) {
            return appUpdate(r);
        }
        if ("upgrade_url".equals(r.name) || "download_apk_url".equals(r.name)) {
            return apkDownload(r);
        }
        if ("download_photo".equals(r.name) || "avatar_url".equals(r.name) || "IMG_URL_USER_ICON".equals(r.name)) {
            return avatar(r);
        }
        StubReply fw = firmware.handle(r);
        if (fw != null) {
            return fw;
        }
        StubReply wx = weather.handle(r);
        if (wx != null) {
            return wx;
        }
        // ---- everything else needs a token
        String token = r.header("vtoken");
        if (token == null || token.isEmpty()) {
            return StubReply.error(ERR_TOKEN, "token missing, please log in");
        }
        Account me = tokens.get(token);
        if (me == null) {
            return StubReply.error(ERR_TOKEN, "token invalid or expired, please log in again");
        }
        switch (r.name) {
            case "http_url_edit_pwd":
                return editPassword(me, r);
            case "service_bindphone":
                return bindPhone(me, r);
            case "getThirdBindInfo":
                return StubReply.ok(thirdList(me));
            case "loginAfterThirdBind":
                return bindThird(me, r);
            case "get_qr_code":
                return qrCode(me, r);
            case "delete_account_url":
                return deleteAccount(me, token, r);
            case "url_user_operate_user":
            case "url_update_user_info":
            case "updata_userinfo":
            case "cs_sdk_updata_userinfo":
                return userInfo(me, r);
            case "url_user_update_avatar":
            case "updateAvatar":
            case "upload_photo":
                return uploadAvatar(me, r);
            case "http_device_bind_url":
                return bindDevice(me, r);
            case "http_url_free_device":
                return freeDevice(me, r);
            case "get_device_list":
                return StubReply.ok(new JSONArray(new ArrayList<Object>(me.devices.values())));
            default:
                break;
        }
        StubReply wifi = wifiDevices.handle(this, me, r);
        if (wifi != null) {
            return wifi;
        }
        StubReply catalog = ProfileCatalog.handle(this, me, r);
        if (catalog != null) {
            return catalog;
        }
        StubReply health = healthFile(me, r);
        if (health != null) {
            return health;
        }
        StubReply cal = calibrations.handle(me, r);
        if (cal != null) {
            return cal;
        }
        StubReply pco = pcoCalibrations.handle(me, r);
        if (pco != null) {
            return pco;
        }
        StubReply computed = serverCompute.handle(me, r);
        if (computed != null) {
            return computed;
        }
        StubReply activation = ActivationStore.handle(me, r);
        if (activation != null) {
            return activation;
        }
        StubReply productTime = ProductTimeStore.handle(me, r);
        if (productTime != null) {
            return productTime;
        }
        StubReply chart = ChartStore.handle(me, r);
        if (chart != null) {
            return chart;
        }
        StubReply rep = reports.handle(me, r);
        if (rep != null) {
            return rep;
        }
        StubReply up = UploadStore.handle(this, me, r);
        if (up != null) {
            return up;
        }
        StubReply reply = StubReply.error(404, "unknown endpoint " + r.name);
        reply.status = 404;
        return reply;
    }

    // ------------------------------------------------------------------ codes

    private StubReply sendPhoneCode(String phone) {
        if (!validPhone(phone)) {
            return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
        }
        return makeCode(phone.trim(), "SMS");
    }

    private StubReply sendEmailCode(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StubReply.error(ERR_PARAM, "invalid e-mail address");
        }
        return makeCode(email, "e-mail");
    }

    private StubReply makeCode(String target, String kind) {
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(target, new Code(value, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[stand-in server] " + kind + " code for " + target + ": " + value);
        System.out.flush();
        return StubReply.ok(null);
    }

    /** Checks a code and uses it up; false when wrong, unknown or expired. */
    boolean checkCode(String target, String value) {
        Code c = target == null ? null : codes.get(target);
        if (c == null || value == null || !c.value.equals(value.trim())) {
            return false;
        }
        codes.remove(target);
        return System.currentTimeMillis() <= c.expires;
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.trim().matches("\\+?[0-9]{5,20}|[0-9]{1,4}-[0-9]{4,15}"); // "area-number" abroad
    }

    // ------------------------------------------------------------------ accounts

    private Account newAccount() {
        Account a = new Account();
        a.aid = nextAid++;
        a.pid = nextPid++;
        a.info.put("aid", a.aid);
        a.info.put("pid", a.pid);
        a.info.put("uid", a.aid);
        // the real server answers empty names, never null (CSUserInfo.getLastName trims them)
        a.info.put("firstname", "");
        a.info.put("surname", "");
        a.info.put("sex", 0);
        a.info.put("height", 0);
        a.info.put("weight", 0f);
        a.info.put("birthdate", 0L);
        a.info.put("isHaveCalibrate", 0);
        a.info.put("updatets", System.currentTimeMillis());
        accounts.put(a.aid, a);
        return a;
    }

    Account findByLogin(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String n = name.trim();
        for (Account a : accounts.values()) {
            if (n.equals(a.str("phone")) || n.equalsIgnoreCase(String.valueOf(a.str("email")))
                    || n.equals(a.str("loginname")) || n.equals(a.str("thirdPartLoginname"))
                    || n.equals(String.valueOf(a.aid))) {
                return a;
            }
        }
        return null;
    }

    private Account findByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.str("phone"))) {
                return a;
            }
        }
        return null;
    }

    Account findByPid(String pid) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.pid).equals(pid) || String.valueOf(a.aid).equals(pid)) {
                return a;
            }
        }
        return null;
    }

    private Account findThird(String unionid, String logintype) {
        for (Account a : accounts.values()) {
            for (JSONObject t : a.thirds) {
                if (t.getString("unionid").equals(unionid) && t.getString("logintype").equals(logintype)) {
                    return a;
                }
            }
        }
        return null;
    }

    private String issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String t = sb.toString();
        tokens.put(t, a);
        return t;
    }

    /** The account's CSUserInfo with the login flags and a fresh token; the token also goes into the vtoken header. */
    private StubReply loggedIn(Account a, boolean created, boolean wrapped) {
        boolean first = created || a.logins == 0;
        a.logins++;
        String token = issueToken(a);
        JSONObject user = userJson(a);
        user.put("vtoken", token);
        user.put("isFirst", first ? 1 : 0);
        Object data = user;
        if (wrapped) {
            JSONObject o = new JSONObject(true);
            o.put("isFirst", first ? 1 : 0);
            o.put("isPwd", a.passwordSet ? 1 : 0);
            o.put("isPhone", a.str("phone") != null ? 1 : 0);
            o.put("entryAccount", user);
            data = o;
        }
        return StubReply.ok(data).header("vtoken", token);
    }

    JSONObject userJson(Account a) {
        JSONObject u = new JSONObject(true);
        u.putAll(a.info);
        u.put("isPwd", a.passwordSet ? 1 : 0);
        u.put("isPhone", a.str("phone") != null ? 1 : 0);
        Object birth = a.info.get("birthdate");
        long b = birth == null ? 0 : toLong(birth);
        if (b > 0) {
            long ms = b < 100000000000L ? b * 1000 : b;
            u.put("age", (int) ((System.currentTimeMillis() - ms) / (365.25 * 24 * 3600 * 1000)));
        }
        String full = (nz(a.str("surname")) + nz(a.str("firstname"))).trim();
        if (!full.isEmpty()) {
            u.put("fullName", full);
        }
        return u;
    }

    private StubReply passwordLogin(String name, String password, boolean wrapped) {
        if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
            return StubReply.error(ERR_PARAM, "account and password are required");
        }
        Account a = findByLogin(name);
        if (a == null) {
            return StubReply.error(ERR_NO_ACCOUNT, "account does not exist");
        }
        if (!a.password.equals(password)) {
            return StubReply.error(ERR_PASSWORD, "wrong password");
        }
        return loggedIn(a, false, wrapped);
    }

    private StubReply codeOrPasswordLogin(StubRequest r) {
        String name = r.field("loginName");
        if ("2".equals(r.field("loginType")) || r.field("code") != null) {
            if (!validPhone(name)) {
                return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
            }
            if (!checkCode(name, r.field("code"))) {
                return StubReply.error(ERR_CODE, "wrong or expired verification code");
            }
            Account a = findByPhone(name);
            boolean created = a == null;
            if (created) {
                a = newAccount();
                a.info.put("phone", name);
                a.info.put("loginname", name);
                a.info.put("countryCode", r.field("countryCode"));
            }
            return loggedIn(a, created, true);
        }
        return passwordLogin(name, r.field("password"), true);
    }

    private StubReply phoneAuthLogin(StubRequest r) {
        String phone = r.field("phone");
        if (!validPhone(phone)) {
            return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
        }
        if (!checkCode(phone, r.field("authcode"))) {
            return StubReply.error(ERR_CODE, "wrong or expired verification code");
        }
        Account a = findByPhone(phone);
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.info.put("phone", phone);
            a.info.put("loginname", phone);
        }
        return loggedIn(a, created, false);
    }

    private StubReply emailLogin(StubRequest r) {
        String email = r.field("loginname");
        if (email == null || email.trim().isEmpty()) {
            return StubReply.error(ERR_PARAM, "e-mail address is required");
        }
        email = email.trim();
        if (!checkCode(email, r.field("authCode"))) {
            return StubReply.error(ERR_CODE, "wrong or expired verification code");
        }
        Account a = findByLogin(email);
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.info.put("email", email);
            a.info.put("loginname", email);
        }
        return loggedIn(a, created, false);
    }

    private JSONObject thirdFrom(StubRequest r) {
        JSONObject t = new JSONObject(true);
        t.put("unionid", r.field("unionid"));
        t.put("logintype", r.field("logintype"));
        t.put("nickname", r.field("nickname"));
        t.put("headimgurl", r.field("headimgurl"));
        t.put("sex", r.field("sex"));
        t.put("city", r.field("city"));
        t.put("province", r.field("province"));
        t.put("country", r.field("country"));
        return t;
    }

    private StubReply thirdPartyLogin(StubRequest r) {
        String unionid = r.field("unionid");
        String type = r.field("logintype");
        if (unionid == null || unionid.isEmpty() || type == null) {
            return StubReply.error(ERR_PARAM, "unionid and logintype are required");
        }
        Account a = findThird(unionid, type);
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.thirds.add(thirdFrom(r));
            a.info.put("surname", r.field("nickname"));
            a.info.put("sex", toInt(r.field("sex")));
            a.info.put("imgurl", r.field("headimgurl"));
            a.info.put("thirdPartLoginname", unionid);
        }
        return loggedIn(a, created, true);
    }

    private StubReply thirdStatus(StubRequest r) {
        Account a = findThird(nz(r.field("unionid")), nz(r.field("logintype")));
        JSONObject o = new JSONObject(true);
        o.put("isBind", a != null ? 1 : 0);
        o.put("isPhone", a != null && a.str("phone") != null ? 1 : 0);
        return StubReply.ok(o);
    }

    private StubReply thirdLoginBind(StubRequest r) {
        String phone = r.field("phone");
        if (!validPhone(phone)) {
            return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
        }
        if (!checkCode(phone, r.field("phoneCode"))) {
            return StubReply.error(ERR_CODE, "wrong or expired verification code");
        }
        String unionid = r.field("unionid");
        String type = r.field("logintype");
        if (unionid == null || type == null) {
            return StubReply.error(ERR_PARAM, "unionid and logintype are required");
        }
        Account byPhone = findByPhone(phone);
        Account byThird = findThird(unionid, type);
        if (byThird != null && byPhone != null && byThird != byPhone) {
            return StubReply.error(ERR_THIRD_TAKEN, "this third-party account is bound to another account");
        }
        Account a = byPhone != null ? byPhone : byThird;
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.info.put("surname", r.field("nickname"));
            a.info.put("sex", toInt(r.field("sex")));
            a.info.put("imgurl", r.field("headimgurl"));
        }
        a.info.put("phone", phone);
        if (a.str("loginname") == null) {
            a.info.put("loginname", phone);
        }
        if (byThird == null) {
            a.thirds.add(thirdFrom(r));
        }
        return loggedIn(a, created, false);
    }

    private StubReply bindThird(Account me, StubRequest r) {
        String unionid = r.field("unionid");
        String type = r.field("logintype");
        if (unionid == null || type == null) {
            return StubReply.error(ERR_PARAM, "unionid and logintype are required");
        }
        Account owner = findThird(unionid, type);
        if (owner != null && owner != me) {
            return StubReply.error(ERR_THIRD_TAKEN, "this third-party account is bound to another account");
        }
        if (owner == null) {
            me.thirds.removeIf(t -> type.equals(t.getString("logintype")));
            me.thirds.add(thirdFrom(r));
        }
        return StubReply.ok(null);
    }

    private JSONArray thirdList(Account me) {
        JSONArray arr = new JSONArray();
        for (JSONObject t : me.thirds) {
            JSONObject o = new JSONObject(true);
            o.putAll(t);
            o.put("logintype", toInt(t.getString("logintype")));
            o.put("aid", me.aid);
            arr.add(o);
        }
        return arr;
    }

    private StubReply qrCode(Account me, StubRequest r) {
        String aid = r.arg(0);
        if (aid == null || !aid.equals(String.valueOf(me.aid))) {
            return StubReply.error(ERR_FORBIDDEN, "aid does not belong to this login");
        }
        JSONObject o = new JSONObject(true);
        o.put("url", url() + "/bind/wechat?aid=" + me.aid + "&sig=" + md5(("qr:" + me.aid + ":" + me.pid)
                .getBytes(StandardCharsets.UTF_8)).substring(0, 16));
        return StubReply.ok(o);
    }

    private StubReply sdkOnlyLogin(StubRequest r) {
        String name = r.field("thridloginname") != null ? r.field("thridloginname") : r.field("loginname");
        Account a = findByLogin(name);
        if (a == null) {
            return StubReply.error(ERR_NO_ACCOUNT, "account does not exist");
        }
        String pw = r.field("password");
        if (pw != null && !pw.isEmpty() && !a.password.equals(pw)) {
            return StubReply.error(ERR_PASSWORD, "wrong password");
        }
        return loggedIn(a, false, false);
    }

    private StubReply sdkRegisterAndLogin(StubRequest r) {
        String name = r.field("thridloginname") != null ? r.field("thridloginname") : r.field("loginname");
        if (name == null || name.trim().isEmpty()) {
            return StubReply.error(ERR_PARAM, "loginname is required");
        }
        Account a = findByLogin(name);
        String pw = r.field("password");
        if (a != null) {
            if (pw != null && !pw.isEmpty() && !a.password.equals(pw)) {
                return StubReply.error(ERR_PASSWORD, "wrong password");
            }
            return loggedIn(a, false, false);
        }
        a = newAccount();
        a.info.put("loginname", name.trim());
        a.info.put("thirdPartLoginname", name.trim());
        if (validPhone(name)) {
            a.info.put("phone", name.trim());
        }
        if (pw != null && !pw.isEmpty()) {
            a.password = pw;
            a.passwordSet = true;
        }
        applyProfile(a, r);
        return loggedIn(a, true, false);
    }

    private StubReply aidLogin(StubRequest r) {
        Account a = accounts.get(toLong(r.field("aid")));
        if (a == null) {
            return StubReply.error(ERR_NO_ACCOUNT, "account does not exist");
        }
        if (r.field("password") == null || !a.password.equals(r.field("password"))) {
            return StubReply.error(ERR_PASSWORD, "wrong password");
        }
        String token = issueToken(a);
        return StubReply.ok(null).header("vtoken", token);
    }

    private StubReply resetPassword(StubRequest r) {
        String phone = r.field("phone");
        String pw = r.field("password");
        if (!validPhone(phone)) {
            return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
        }
        if (pw == null || pw.isEmpty()) {
            return StubReply.error(ERR_PARAM, "password is required");
        }
        Account a = findByPhone(phone);
        if (a == null) {
            return StubReply.error(ERR_NO_ACCOUNT, "account does not exist");
        }
        if (!checkCode(phone, r.field("code"))) {
            return StubReply.error(ERR_CODE, "wrong or expired verification code");
        }
        a.password = pw;
        a.passwordSet = true;
        return StubReply.ok(null);
    }

    private StubReply editPassword(Account me, StubRequest r) {
        if (!String.valueOf(me.aid).equals(r.field("aid"))) {
            return StubReply.error(ERR_FORBIDDEN, "aid does not belong to this login");
        }
        String pw = r.field("password");
        if (pw == null || pw.isEmpty()) {
            return StubReply.error(ERR_PARAM, "password is required");
        }
        me.password = pw;
        me.passwordSet = true;
        return StubReply.ok(null);
    }

    private StubReply bindPhone(Account me, StubRequest r) {
        String phone = r.field("phone");
        if (!String.valueOf(me.aid).equals(r.field("aid"))) {
            return StubReply.error(ERR_FORBIDDEN, "aid does not belong to this login");
        }
        if (!validPhone(phone)) {
            return StubReply.error(ERR_PHONE_INVALID, "invalid phone number");
        }
        if (!checkCode(phone, r.field("code"))) {
            return StubReply.error(ERR_CODE, "wrong or expired verification code");
        }
        Account other = findByPhone(phone);
        int merge = 0;
        if (other != null && other != me) {
            // The phone's old account is merged into this one: its bindings and devices move over.
            merge = 1;
            me.thirds.addAll(other.thirds);
            me.devices.putAll(other.devices);
            accounts.remove(other.aid);
            tokens.values().removeIf(a -> a == other);
        }
        me.info.put("phone", phone);
        me.info.put("countryCode", r.field("countryCode"));
        if (me.str("loginname") == null) {
            me.info.put("loginname", phone);
        }
        JSONObject o = new JSONObject(true);
        o.put("isMerge", merge);
        return StubReply.ok(o);
    }

    private StubReply deleteAccount(Account me, String token, StubRequest r) {
        String pw = r.field("password");
        if (pw != null && !pw.isEmpty() && !me.password.equals(pw)) {
            return StubReply.error(ERR_PASSWORD, "wrong password");
        }
        accounts.remove(me.aid);
        tokens.values().removeIf(a -> a == me);
        return StubReply.ok(null);
    }

    // ------------------------------------------------------------------ profile

    private static final String[] PROFILE_STRINGS = {"firstname", "surname", "email", "contactinfo", "address", "location",
        "ssn", "bloodtype", "nativeplace", "nation", "job", "weakhand", "bust"};
    private static final String[] PROFILE_INTS = {"sex", "height", "drug", "isHeight", "age", "posture"};

    private void applyProfile(Account a, StubRequest r) {
        for (String k : PROFILE_STRINGS) {
            if (r.field(k) != null) {
                a.info.put(k, r.field(k));
            }
        }
        for (String k : PROFILE_INTS) {
            if (r.field(k) != null) {
                a.info.put(k, toInt(r.field(k)));
            }
        }
        if (r.field("weight") != null) {
            a.info.put("weight", (float) toDouble(r.field("weight")));
        }
        if (r.field("birthdate") != null) {
            a.info.put("birthdate", toLong(r.field("birthdate")));
        }
        a.info.put("updatets", System.currentTimeMillis());
    }

    private StubReply userInfo(Account me, StubRequest r) {
        String pid = r.arg(0) != null ? r.arg(0) : r.field("pid");
        if (pid != null && findByPid(pid) != me) {
            return StubReply.error(ERR_FORBIDDEN, "pid does not belong to this login");
        }
        if (!"GET".equals(r.method)) {
            if (r.form.isEmpty() && !(r.json instanceof JSONObject)) {
                return StubReply.error(ERR_PARAM, "no fields to update");
            }
            applyProfile(me, r);
        }
        return StubReply.ok(userJson(me));
    }

    private StubReply uploadAvatar(Account me, StubRequest r) {
        StubRequest.FilePart f = r.files.get("file");
        if (f == null && !r.files.isEmpty()) {
            f = r.files.values().iterator().next();
        }
        if (f == null || f.bytes.length == 0) {
            return StubReply.error(ERR_PARAM, "file is required");
        }
        me.avatar = f.bytes;
        me.avatarName = f.filename;
        String path = "/api/avatar_url/" + me.pid + "?v=" + md5(f.bytes).substring(0, 8);
        me.info.put("imgurl", path);
        JSONObject o = new JSONObject(true);
        o.put("imgurl", path);
        return StubReply.ok(o);
    }

    private StubReply avatar(StubRequest r) {
        Account a = findByPid(r.arg(0));
        if (a == null || a.avatar == null) {
            StubReply rep = StubReply.error(ERR_NOT_FOUND, "no avatar");
            rep.status = 404;
            return rep;
        }
        String n = a.avatarName == null ? "" : a.avatarName.toLowerCase();
        return StubReply.bytes(a.avatar, n.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    // ------------------------------------------------------------------ health file

    /** Health-file sections: reads and the writes that fill them. */
    private static final Map<String, String> HEALTH_READ = new HashMap<>();
    private static final Map<String, String> HEALTH_WRITE = new HashMap<>();

    static {
        HEALTH_READ.put("family_disease", "family");
        HEALTH_READ.put("fuzhu_check", "assist");
        HEALTH_READ.put("general_check", "general");
        HEALTH_READ.put("xiangguanjbs1", "related");
        HEALTH_WRITE.put("upload_fuzhu_check", "assist");
        HEALTH_WRITE.put("upload_fuzhu_check_put", "assist");
        HEALTH_WRITE.put("xiangguanjbs2", "related");
    }

    private StubReply healthFile(Account me, StubRequest r) {
        String section = HEALTH_READ.get(r.name);
        boolean write = !"GET".equals(r.method);
        if (section == null) {
            section = HEALTH_WRITE.get(r.name);
            write = true;
        }
        boolean list = "getOrModifyDiseaseHistoryList".equals(r.name) || "getOrModifyRelatedDiseaseHistoryList".equals(r.name);
        if (section == null && !list) {
            return null;
        }
        if (list) {
            String key = r.name;
            if (!"GET".equals(r.method)) {
                JSONArray arr = r.json instanceof JSONArray ? (JSONArray) r.json
                        : r.field("jsonStr") != null ? JSON.parseArray(r.field("jsonStr")) : null;
                if (arr == null) {
                    return StubReply.error(ERR_PARAM, "disease list is required");
                }
                JSONObject holder = new JSONObject();
                JSONArray stored = new JSONArray();
                for (Object o : arr) {
                    JSONObject d = (JSONObject) JSON.toJSON(o);
                    if (d.get("id") == null) {
                        d.put("id", nextId++);
                    }
                    d.put("pid", me.pid);
                    stored.add(d);
                }
                holder.put("list", stored);
                me.healthFile.put(key, holder);
                return StubReply.ok(stored);
            }
            JSONObject holder = me.healthFile.get(key);
            return StubReply.ok(holder == null ? new JSONArray() : holder.getJSONArray("list"));
        }
        JSONObject stored = me.healthFile.get(section);
        if (write) {
            if (stored == null) {
                stored = new JSONObject(true);
                stored.put("id", nextId++);
                stored.put("pid", me.pid);
                me.healthFile.put(section, stored);
            }
            if (r.json instanceof JSONObject) {
                stored.putAll((JSONObject) r.json);
            }
            stored.putAll(r.form);
            stored.put("pid", me.pid);
            return StubReply.ok(stored);
        }
        if (stored == null) {
            stored = new JSONObject(true);
            stored.put("pid", me.pid);
        }
        return StubReply.ok(stored);
    }

    // ------------------------------------------------------------------ devices

    private StubReply bindDevice(Account me, StubRequest r) {
        String sn = r.field("sn");
        String mac = r.field("btMac");
        if ((sn == null || sn.isEmpty()) && (mac == null || mac.isEmpty())) {
            return StubReply.error(ERR_PARAM, "sn or btMac is required");
        }
        if (r.field("pid") != null && findByPid(r.field("pid")) != me) {
            return StubReply.error(ERR_FORBIDDEN, "pid does not belong to this login");
        }
        String key = nz(sn) + "|" + nz(mac);
        for (Account a : accounts.values()) {
            for (JSONObject d : a.devices.values()) {
                if (key.equals(d.getString("key"))) {
                    if (a != me) {
                        return StubReply.error(ERR_DEVICE_TAKEN, "device is bound to another account");
                    }
                    return StubReply.ok(bindAnswer(d));
                }
            }
        }
        JSONObject d = new JSONObject(true);
        long did = nextId++;
        d.put("did", did);
        d.put("key", key);
        d.put("pid", me.pid);
        d.put("sn", sn);
        d.put("btName", r.field("btName"));
        d.put("btMac", mac);
        d.put("deviceId", mac);
        d.put("deviceName", r.field("btName"));
        d.put("data_source", toInt(r.field("data_source")));
        d.put("brandId", toInt(r.field("data_source")));
        d.put("bindState", 1);
        d.put("bindTime", System.currentTimeMillis());
        me.devices.put(did, d);
        return StubReply.ok(bindAnswer(d));
    }

    private static JSONObject bindAnswer(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("did", d.getLong("did"));
        o.put("brandId", d.getIntValue("brandId"));
        return o;
    }

    private StubReply freeDevice(Account me, StubRequest r) {
        long did = toLong(r.field("did"));
        if (me.devices.remove(did) == null) {
            return StubReply.error(ERR_NO_DEVICE, "device is not bound to this account");
        }
        return StubReply.ok(null);
    }

    // ------------------------------------------------------------------ app update

    private StubReply appUpdate(StubRequest r) {
        String apkname = r.arg(0);
        String lang = r.arg(1);
        int current = toInt(r.arg(2));
        String device = r.arg(3);
        App best = null;
        for (App a : apps) {
            JSONObject o = a.info;
            if (!o.getString("apkname").equals(apkname)) {
                continue;
            }
            if (!matches(o.getString("lang"), lang) || !matches(o.getString("device"), device)) {
                continue;
            }
            if (o.getIntValue("vercode") > current
                    && (best == null || o.getIntValue("vercode") > best.info.getIntValue("vercode"))) {
                best = a;
            }
        }
        return StubReply.ok(best == null ? null : best.info);
    }

    private static boolean matches(String want, String got) {
        return want == null || want.isEmpty() || "all".equalsIgnoreCase(want) || want.equalsIgnoreCase(got);
    }

    private StubReply apkDownload(StubRequest r) {
        for (App a : apps) {
            if (a.info.getString("apkname").equals(r.arg(0)) && a.info.getString("vername").equals(r.arg(1))) {
                return StubReply.bytes(a.apk, "application/vnd.android.package-archive");
            }
        }
        StubReply rep = StubReply.error(ERR_NOT_FOUND, "no such apk");
        rep.status = 404;
        return rep;
    }

    // ------------------------------------------------------------------ files (used by UploadStore)

    StoredFile findFileByHash(long pid, String hash) {
        for (StoredFile f : files.values()) {
            if (f.pid == pid && hash != null && hash.equalsIgnoreCase(f.hash)) {
                return f;
            }
        }
        return null;
    }

    StoredFile storeFile(long pid, String name, byte[] bytes, JSONObject meta) {
        StoredFile f = new StoredFile();
        f.id = nextId++;
        f.pid = pid;
        f.name = name;
        f.bytes = bytes;
        f.hash = md5(bytes);
        f.meta = meta;
        files.put(f.id, f);
        return f;
    }

    StoredFile file(long id) {
        return files.get(id);
    }

    long nextId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ helpers

    static String md5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(data == null ? new byte[0] : data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static int toInt(Object s) {
        return (int) toDouble(s);
    }

    static long toLong(Object s) {
        if (s instanceof Number) {
            return ((Number) s).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return (long) toDouble(s);
        }
    }

    static double toDouble(Object s) {
        if (s instanceof Number) {
            return ((Number) s).doubleValue();
        }
        try {
            return s == null ? 0 : Double.parseDouble(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Starts the server on the port given (default 0 = a free port) and prints its URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer s = new StandInServer(port);
        s.start();
        System.out.println(s.url());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
