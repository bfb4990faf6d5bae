/*
 * Stand-in for the lender's backend that ApiType talks to (no registry serves it): an HTTP server on
 * loopback, state in memory, seeded from the data files beside it. Each area of the app registers its
 * endpoints in the constructor; every answer is computed from the request and the state.
 */
package lenderserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LenderServer {

    /** An endpoint: computes the reply (a Map, usually from Reply) for one call. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    private static LenderServer instance;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** accessToken -> the user id bound to it ("" while none is). */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Files the server holds besides its seed pages (uploads), by path. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer http;
    public final String base;
    public final Accounts accounts;
    public final Areas areas;
    public final Demands demands;
    public final ChatGroups chatGroups;
    public final Catalog catalog;
    public final Collections collections;
    public final Web web;

    private LenderServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        on("/api/common/accessToken", call -> Reply.ok(call.token));
        // the areas of the app add their endpoints here
        accounts = new Accounts(this);
        areas = new Areas(this);
        demands = new Demands(this);
        chatGroups = new ChatGroups(this);
        catalog = new Catalog(this);
        collections = new Collections(this);
        web = new Web(this);
    }

    /** Starts the server once, on the address of the system property lender.server. */
    public static synchronized LenderServer ensureStarted() {
        if (instance == null) {
            URI uri = URI.create(System.getProperty("lender.server", "http://127.0.0.1:18080"));
            try {
                instance = new LenderServer(uri.getPort());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server can't start on " + uri, e);
            }
        }
        return instance;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Binds a token to a user (LOGIN) or unbinds it (LOGOUT, userId null). */
    public void bind(String token, String userId) {
        if (token != null) {
            tokens.put(token, userId == null ? "" : userId);
        }
    }

    /** Stores a file that the server then serves under its path (uploads). */
    public void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** A seed file beside this class (data/NAME), parsed as JSON. */
    public static Object seed(String name) {
        byte[] data = resource("data/" + name);
        if (data == null) {
            throw new IllegalStateException("no seed " + name);
        }
        return JSON.parse(new String(data, StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) {
        try (InputStream in = LenderServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                serveFile(ex, path);
                return;
            }
            Call call = Call.parse(this, ex);
            Object reply;
            if (call.token == null || !tokens.containsKey(call.token)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, "");
                Map<String, Object> renew = new LinkedHashMap<>();
                renew.put("code", 9999);
                renew.put("message", "token renewed");
                renew.put("token", token);
                reply = renew;
            } else {
                reply = endpoint.handle(call);
            }
            String body = JSON.toJSONString(reply);
            System.out.println("[lender] " + path + " " + call.params + " -> " + abbreviate(body));
            send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null) {
            data = resource("www" + path);
        }
        if (data == null && !path.contains(".")) {
            data = resource("www" + path + ".html");
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".gif") ? "image/gif" : path.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "text/html;charset=UTF-8";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its params (query, form or multipart fields), uploaded files and caller. */
    public static final class Call {
        public final LenderServer server;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final String token;

        private Call(LenderServer server, String path, String token) {
            this.server = server;
            this.path = path;
            this.token = token;
        }

        static Call parse(LenderServer server, HttpExchange ex) throws IOException {
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""), params, files);
            } else {
                form(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            Call call = new Call(server, ex.getRequestURI().getPath(), blank(params.get("accessToken")));
            call.params.putAll(params);
            call.files.putAll(files);
            return call;
        }

        private static void form(String s, Map<String, String> params) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                String name = attribute(headers, "name");
                if (name == null) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(headers, "filename") != null) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = headers.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int start = i + key.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        /** A param, or null when it is missing, "" or "null". */
        public String get(String key) {
            return blank(params.get(key));
        }

        public int getInt(String key, int def) {
            String v = get(key);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user bound to this call's token (LOGIN binds it), or null. */
        public String tokenUser() {
            return blank(server.tokens.get(token));
        }

        private static String blank(String v) {
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }
    }
}
