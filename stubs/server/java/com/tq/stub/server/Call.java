// Stand-in for the app's backend (test code, not shipped): one parsed request to an /api/2 path.
// Parameters come from the query string and from a form-urlencoded or multipart/form-data body, merged
// (server.md 1.3/1.4): UTF-8, the last value wins for a repeated key, "x[]" is the key "x", and a missing,
// empty or "null" value is absent. File parts are kept in order, repeated names included.
package com.tq.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class Call {

    /** One file part of a multipart body. */
    public static final class Upload {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The app path, without the "/api/2" prefix, e.g. "/login". */
    public final String path;
    /** The HTTP method (the server does not depend on it). */
    public final String method;

    private final Store store;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();

    Call(Store store, String path, String method, String query, String contentType, byte[] body) {
        this.store = store;
        this.path = path;
        this.method = method;
        if (query != null) {
            parseUrlEncoded(query);
        }
        if (body != null && body.length > 0 && contentType != null) {
            String ct = contentType.toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/form-data")) {
                String boundary = headerAttribute(contentType, "boundary");
                if (boundary != null) {
                    parseMultipart(body, boundary);
                }
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    public Store store() {
        return store;
    }

    // ---- parameters ------------------------------------------------------------------------------------------

    /** The last value sent for the key (or "key[]"), or null when it is absent, empty or "null". */
    public String param(String name) {
        List<String> values = params.get(name);
        if (values == null || values.isEmpty()) {
            return null;
        }
        return present(values.get(values.size() - 1));
    }

    /** As {@link #param}, but an absent value is code 1. */
    public String require(String name) throws ApiError {
        String v = param(name);
        if (v == null) {
            throw ApiError.badParam();
        }
        return v;
    }

    /** The integer value, def when absent; text that is no integer is code 1. */
    public int intParam(String name, int def) throws ApiError {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badParam();
        }
    }

    /** An integer that must be present (code 1 otherwise). */
    public int requireInt(String name) throws ApiError {
        require(name);
        return intParam(name, 0);
    }

    /** The long value, def when absent; bad text is code 1. */
    public long longParam(String name, long def) throws ApiError {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badParam();
        }
    }

    /** The decimal value, or null when absent ("null" included); bad text is code 1. */
    public Double doubleParam(String name) throws ApiError {
        String v = param(name);
        if (v == null) {
            return null;
        }
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badParam();
        }
    }

    /** Every present value of a repeated key ("x=a&x=b" or "x[]=a&x[]=b"), in order. */
    public List<String> list(String name) {
        List<String> out = new ArrayList<>();
        List<String> values = params.get(name);
        if (values != null) {
            for (String v : values) {
                if (present(v) != null) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    /** An id array: as {@link #list}, and each value may also be a comma-joined list. */
    public List<String> ids(String name) {
        List<String> out = new ArrayList<>();
        for (String v : list(name)) {
            for (String part : v.split(",")) {
                String p = present(part.trim());
                if (p != null) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** The pageSize parameter: default 20, at most 100, at least 1. */
    public int pageSize() throws ApiError {
        int n = intParam("pageSize", 20);
        if (n < 1) {
            n = 20;
        }
        return Math.min(n, 100);
    }

    /** All parameter names and raw values, in the order received (for inspection). */
    public Map<String, List<String>> params() {
        return Collections.unmodifiableMap(params);
    }

    // ---- files -----------------------------------------------------------------------------------------------

    /** The file parts with that name, in the order sent. */
    public List<Upload> files(String name) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.name.equals(name)) {
                out.add(u);
            }
        }
        return out;
    }

    /** The last file part with that name, or null. */
    public Upload file(String name) {
        List<Upload> l = files(name);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Stores each non-empty file part with that name as an upload; returns their paths in order. */
    public List<String> saveImages(String name) {
        List<String> paths = new ArrayList<>();
        for (Upload u : files(name)) {
            if (u.bytes.length > 0) {
                paths.add(store.saveUpload(u.bytes, u.fileName));
            }
        }
        return paths;
    }

    // ---- session ---------------------------------------------------------------------------------------------

    /** The request's Cookie header, if any. */
    String cookie;

    /** The sid parameter, else the session cookie that /login and /signup set (absent → null). */
    public String sid() {
        String sid = param("sid");
        if (sid == null && cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("sid=")) {
                    sid = part.trim().substring(4);
                }
            }
        }
        return sid;
    }

    /** The logged-in user's record; a missing or unknown sid is code 17. */
    public JSONObject user() throws ApiError {
        JSONObject u = optUser();
        if (u == null) {
            throw ApiError.needLogin();
        }
        return u;
    }

    /** The logged-in user's record, or null for an anonymous caller (an unknown sid counts as none). */
    public JSONObject optUser() {
        String sid = sid();
        return sid == null ? null : store.userForSid(sid);
    }

    // ---- parsing ---------------------------------------------------------------------------------------------

    static String present(String v) {
        if (v == null || v.isEmpty() || v.equals("null")) {
            return null;
        }
        return v;
    }

    private void add(String key, String value) {
        if (key.endsWith("[]")) {
            key = key.substring(0, key.length() - 2);
        }
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty()) {
                add(key, value);
            }
        }
    }

    /** The value of attribute attr in a header such as `multipart/form-data; boundary="xyz"`, or null. */
    static String headerAttribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // The CRLF before the next delimiter belongs to the delimiter.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            if (end > start) {
                parsePart(body, start, end);
            }
            pos = next;
        }
    }

    private void parsePart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd < end) {
            dataStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd >= end) {
                return;
            }
            dataStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String contentType = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String h = line.substring(0, colon).trim();
            String v = line.substring(colon + 1).trim();
            if (h.equalsIgnoreCase("Content-Disposition")) {
                name = headerAttribute(v, "name");
                fileName = headerAttribute(v, "filename");
            } else if (h.equalsIgnoreCase("Content-Type")) {
                contentType = v;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            uploads.add(new Upload(name, fileName, contentType, data));
        } else {
            add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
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
}
