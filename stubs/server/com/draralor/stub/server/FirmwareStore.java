// Stand-in for the app's backend: the device firmware the server offers (cs_sdk_check_new_hardware*, cs_sdk_download_file).
package com.draralor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Firmware packages by device number (dnum). A package is a zip of folders (soft/, softSpart/, cypress/) made from the
 * files given to {@link StandInServer#addFirmware}; the check answers the newest package whose version is above the
 * fnum sent (code 0), 104 when the device number has packages but none newer, and 103 when it has none at all. The
 * download serves the zip; the stated filehash is its MD5, unless the package was published broken (then the bytes
 * served are cut short and no longer match).
 */
final class FirmwareStore {

    static final int ERR_NO_FIRMWARE = 103;
    static final int ERR_LATEST = 104;

    static final class Firmware {
        final String dnum;
        final String fnum;
        final byte[] zip;
        final boolean broken;

        Firmware(String dnum, String fnum, byte[] zip, boolean broken) {
            this.dnum = dnum;
            this.fnum = fnum;
            this.zip = zip;
            this.broken = broken;
        }

        String filename() {
            return "fw_" + dnum + "_" + fnum + ".zip";
        }
    }

    private final Map<String, Firmware> newest = new HashMap<>();

    void add(String dnum, String fnum, Map<String, byte[]> files, boolean broken) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Firmware old = newest.get(dnum);
        if (old == null || compare(fnum, old.fnum) >= 0) {
            newest.put(dnum, new Firmware(dnum, fnum, out.toByteArray(), broken));
        }
    }

    /** Compares dotted versions number by number; a part that is not a number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    StubReply handle(StubRequest r) {
        switch (r.name) {
            case "cs_sdk_check_new_hardware":
                return check(r.field("dnum"), r.field("fnum"));
            case "cs_sdk_check_new_hardware_not_down":
                return check(r.arg(0), r.arg(2));
            case "cs_sdk_download_file": {
                Firmware f = newest.get(r.arg(0));
                if (f == null || !f.fnum.equals(r.arg(2)) || !f.filename().equals(r.arg(4))) {
                    StubReply reply = StubReply.error(ERR_NO_FIRMWARE, "no such firmware file");
                    reply.status = 404;
                    return reply;
                }
                byte[] body = f.broken ? java.util.Arrays.copyOf(f.zip, f.zip.length / 2) : f.zip;
                return StubReply.bytes(body, "application/zip");
            }
            default:
                return null;
        }
    }

    private StubReply check(String dnum, String fnum) {
        Firmware f = dnum == null ? null : newest.get(dnum);
        if (f == null) {
            return StubReply.error(ERR_NO_FIRMWARE, "没有该设备的固件");
        }
        if (compare(f.fnum, fnum) <= 0) {
            return StubReply.error(ERR_LATEST, "已经是最新版本");
        }
        JSONObject o = new JSONObject(true);
        o.put("fileType", 2);
        o.put("dnum", Integer.parseInt(f.dnum));
        o.put("hnum", "0.0.0.0");
        o.put("fnum", f.fnum);
        o.put("filehash", StandInServer.md5(f.zip));
        o.put("filename", f.filename());
        o.put("divisor", "1");
        o.put("updatets", System.currentTimeMillis());
        o.put("ispart", 1);
        return StubReply.ok(o);
    }
}
