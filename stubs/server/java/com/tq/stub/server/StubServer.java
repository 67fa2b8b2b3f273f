// Stand-in for the app's backend (test code, not shipped): the server the app talks to, on the JDK's
// com.sun.net.httpserver.HttpServer, bound to a free loopback port. It serves the app's own paths only
// (server.md): "/api/2/<path>" routes registered by one class per area, GET /upload/* (uploaded bytes) and
// GET /static/* (small PNGs drawn on the fly). Every /api/2 reply is HTTP 200 application/json;charset=UTF-8
// with "code" and "msg". Tests and the app's start run it in the same JVM and reach its data through store().
package com.tq.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

    /** Prefix of every app path. */
    public static final String API_PREFIX = "/api/2";

    /** A handler of one app path. It returns the reply's own keys; "code" 0 and "msg" "ok" are added when absent. */
    @FunctionalInterface
    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    private volatile Store store;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    /** A server holding the default seed (not started). */
    public StubServer() {
        this(Store.fromDefaultSeed());
    }

    /** A server over the given store (not started). */
    public StubServer(Store store) {
        this.store = store;
        // One line per area; each area class registers its own paths.
        AppPaths.register(this);
        AccountPaths.register(this);
        MessagePaths.register(this);
        ShopPaths.register(this);
        ServicePaths.register(this);
        RepairPaths.register(this);
        SuggestionPaths.register(this);
        ForumPaths.register(this);
        CarpoolPaths.register(this);
    }

    /** Creates a server with the default seed and starts it. */
    public static StubServer startNew() throws IOException {
        return new StubServer().start();
    }

    /** Registers an app path, e.g. route("/login", ...), served at /api/2/login. */
    public void route(String path, Route handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** The registered app paths. */
    public Set<String> paths() {
        return Collections.unmodifiableSet(routes.keySet());
    }

    /** The server's data. */
    public Store store() {
        return store;
    }

    /** Puts the seed's data back (a fresh store from the default seed), e.g. before each test. */
    public void reset() {
        store = Store.fromDefaultSeed();
    }

    /** Starts on 127.0.0.1 at a free port. */
    public synchronized StubServer start() throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    /** Stops the server (at once) and its threads. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            pool = null;
        }
    }

    /** The port, or -1 when not started. */
    public synchronized int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the app's server-domain setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The app paths called so far, in order (e.g. "/login"), for tests to observe what the app sent. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void clearCalls() {
        synchronized (calls) {
            calls.clear();
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Store store = this.store;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API_PREFIX + "/")) {
                serveApi(ex, store, path.substring(API_PREFIX.length()));
            } else if (path.startsWith("/upload/") || path.startsWith("/static/")) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.imageBytes(path);
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, imageType(bytes), bytes);
                }
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, Store store, String path) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            System.out.println("[stub-server] no such path: " + API_PREFIX + path);
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (calls) {
            calls.add(path);
        }
        byte[] body = Call.readAll(ex.getRequestBody());
        JSONObject reply;
        synchronized (store) {
            Call call = new Call(store, path, ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            call.cookie = ex.getRequestHeaders().getFirst("Cookie");
            try {
                String appKey = Store.text(store.config(), "appKey");
                if (!appKey.equals(call.param("appKey"))) {
                    throw new ApiError(1, "无效的appKey");
                }
                reply = route.handle(call);
                if (reply == null) {
                    reply = new JSONObject();
                }
                if (!reply.has("code")) {
                    reply.put("code", 0);
                }
                if (!reply.has("msg")) {
                    reply.put("msg", "ok");
                }
            } catch (ApiError e) {
                reply = new JSONObject().put("code", e.code).put("msg", e.getMessage());
            }
        }
        if (reply.has("sid")) { // a new session (login, signup) is also handed over as a cookie
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + reply.getString("sid") + "; Path=/");
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
