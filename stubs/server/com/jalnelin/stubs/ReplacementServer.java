package com.jalnelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's backend, which is not to be had: a plain HTTP server on loopback
 * (port: -Dstub.port, default 8765, the port of the configUrl string resource) serving from the
 * data files in stubs/data. It records every request it receives.
 */
public class ReplacementServer {

    /** One route: answers a request, or returns null for 404. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.form = parseForm(body);
        }

        /** A query or form field. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (form.isEmpty() ? "" : " " + form);
        }
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final int port;
    public final String base;
    public final File dataDir;
    public final JSONObject app;
    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    public ReplacementServer(int port) throws Exception {
        this.dataDir = new File(System.getProperty("stubs.dir", "stubs"), "data");
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        this.base = "http://127.0.0.1:" + this.port;
        this.app = data("app.json");
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        new AppRoutes(this);
        new LiveRoutes(this);
        new AccountRoutes(this);
        new VastRoutes(this);
        new PlaylistRoutes(this);
        new CatalogRoutes(this);
    }

    public static int defaultPort() {
        return Integer.getInteger("stub.port", 8765);
    }

    private static ReplacementServer shared;

    /** For tests: the one server of this test JVM, on the configUrl port, its record cleared. */
    public static synchronized ReplacementServer shared() throws Exception {
        if (shared == null) {
            try {
                shared = new ReplacementServer(defaultPort()).start();
            } catch (java.net.BindException busy) {
                throw new IllegalStateException("port " + defaultPort() + " (the configUrl resource's) is busy: free it for the replacement server", busy);
            }
        }
        shared.received.clear();
        return shared;
    }

    /** Reads a data file of stubs/data, with {base} replaced by this server's address. */
    public JSONObject data(String name) throws Exception {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{base}", base));
    }

    /** Routes a path (exact, or a prefix when it ends with '/'). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public ReplacementServer start() {
        server.start();
        log("listening on " + base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received whose path starts with the prefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(pathPrefix)) list.add(r);
            }
        }
        return list;
    }

    static void log(String msg) {
        System.out.println("[server] " + msg);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseForm(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
            received.add(request);
            log(request.toString());
            Route route = routes.get(request.path);
            if (route == null) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && request.path.startsWith(e.getKey())) route = e.getValue();
                }
            }
            reply = route == null ? null : route.handle(request);
            if (reply == null) reply = Reply.text(404, "text/plain", "not found");
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty() || text.trim().startsWith("{") || text.trim().startsWith("<")) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
