// Stand-in for the app's backend: one parsed request to the stand-in server (path, headers, form parts, JSON body).
package com.draralor.stub.server;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request as the handlers see it: endpoint name, URL arguments, form fields, files and JSON body. */
public final class StubRequest {

    /** One uploaded file part. */
    public static final class FilePart {
        public final String field;
        public final String filename;
        public final byte[] bytes;

        FilePart(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String name;
    public final List<String> args;
    public final Map<String, String> headers;
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, FilePart> files = new LinkedHashMap<>();
    /** Parsed JSON body (JSONObject or JSONArray), null for other bodies. */
    public Object json;
    public byte[] body = new byte[0];

    StubRequest(String method, String name, List<String> args, Map<String, String> headers) {
        this.method = method;
        this.name = name;
        this.args = Collections.unmodifiableList(args);
        this.headers = headers;
    }

    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    /** A form field, or the same key of a JSON object body. */
    public String field(String key) {
        String v = form.get(key);
        if (v == null && json instanceof com.alibaba.fastjson.JSONObject) {
            Object o = ((com.alibaba.fastjson.JSONObject) json).get(key);
            v = o == null ? null : String.valueOf(o);
        }
        return v;
    }

    public String header(String key) {
        return headers.get(key.toLowerCase());
    }

    /** Splits /api/NAME/a/b into NAME and [a, b]; returns null for paths outside /api/. */
    static StubRequest parse(String method, String rawPath, Map<String, String> headers, InputStream in) throws IOException {
        if (rawPath == null || !rawPath.startsWith("/api/")) {
            return null;
        }
        String[] segs = rawPath.substring(5).split("/", -1);
        List<String> args = new ArrayList<>();
        for (int i = 1; i < segs.length; i++) {
            args.add(decode(segs[i]));
        }
        StubRequest r = new StubRequest(method, decode(segs[0]), args, headers);
        r.body = readAll(in);
        String type = headers.get("content-type");
        if (type == null || r.body.length == 0) {
            return r;
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            String boundary = param(type, "boundary");
            if (boundary != null) {
                r.parseMultipart(boundary);
            }
        } else if (lower.contains("json")) {
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                r.json = JSON.parse(text);
            }
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(decodeForm(pair.substring(0, eq)), decodeForm(pair.substring(eq + 1)));
                }
            }
        }
        return r;
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(start, end);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        int dataStart;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                return;
            }
            dataStart = headEnd + 2;
        } else {
            dataStart = headEnd + 4;
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        for (String line : head.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line.substring(line.indexOf(':') + 1);
            }
        }
        if (disposition == null) {
            return;
        }
        String fieldName = param(disposition, "name");
        String filename = param(disposition, "filename");
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fieldName == null) {
            return;
        }
        if (filename != null) {
            files.put(fieldName, new FilePart(fieldName, filename, data));
        } else {
            form.put(fieldName, new String(data, StandardCharsets.UTF_8));
        }
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    /** Reads key=value or key="value" out of a header value. */
    static String param(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
