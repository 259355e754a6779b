/*
 * Stand-in for the app's server (the duty-management back end that the app reaches under
 * Apis.server()). A small HTTP server on 127.0.0.1 that answers the paths the screens call,
 * keeps what is posted to it in memory and answers later queries from that. Its users come from
 * the data file stubs/server-data/users.json. Each part of the app adds its paths in a *Routes
 * class of this package, registered in the constructor.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one request with a body (JSON text, as the app reads it, or an HTML page); null for none. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    /** A request's path, its query and form or multipart fields, and its uploaded files. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        /** The user whose login session the request's cookie names, or null. */
        public JSONObject user;
        /** Set by a route to open a login session for this user (a session cookie on the reply). */
        public JSONObject signIn;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final String RUNNING_KEY = "stub.server.running";
    private static StubServer running;

    private final AutoCloseable closer = new AutoCloseable() {
        @Override
        public void close() {
            server.stop(0);
        }
    };

    private final HttpServer server;
    /** The server's own web pages (stubs/server-data/www), served as they are. */
    private final File pages;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    /** The users of the data file, as JSON objects keyed by policeid. */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();

    public StubServer(int port, File dataDir) throws Exception {
        pages = new File(dataDir, "www");
        JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "users.json").toPath()),
                StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getInt("policeid"), user);
        }
        LoginRoutes.register(this);
        SignRoutes.register(this);
        ReportRoutes.register(this);
        TaskRoutes.register(this);
        ContactRoutes.register(this);
        ProfileRoutes.register(this, dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * Starts the server once for this JVM, on the port of the app's server setting. Robolectric may
     * load this class again in another sandbox; the server that such a copy started is stopped
     * first, through the closer kept in the system properties, so the port is free.
     */
    public static synchronized StubServer start(String serverUrl, File dataDir) throws Exception {
        Object current = System.getProperties().get(RUNNING_KEY);
        if (running == null || current != running.closer) {
            if (current != null) {
                ((AutoCloseable) current).close();
            }
            running = new StubServer(java.net.URI.create(serverUrl).getPort(), dataDir);
            System.getProperties().put(RUNNING_KEY, running.closer);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            System.getProperties().remove(RUNNING_KEY);
            running.server.stop(0);
            running = null;
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Keeps an uploaded file and gives the server path it is served back under. */
    public String saveUpload(Upload upload) {
        String path = "/upload/" + System.nanoTime() + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, upload.data);
        return path;
    }

    public JSONObject userByLoginname(String loginname) {
        for (JSONObject user : users.values()) {
            if (user.optString("loginname").equals(loginname)) {
                return user;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] uploaded = uploads.get(path);
            if (uploaded != null) {
                reply(exchange, 200, "application/octet-stream", uploaded);
                return;
            }
            File page = new File(pages, path);
            if (path.endsWith(".html") && page.isFile() && page.getCanonicalPath().startsWith(pages.getCanonicalPath())) {
                reply(exchange, 200, "text/html;charset=utf-8", Files.readAllBytes(page.toPath()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange.getRequestMethod(), path);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                request.user = sessions.get(cookie.replaceAll(".*\\bSESSION=(\\w+).*", "$1"));
            }
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            String answer;
            synchronized (this) {
                answer = route.handle(request);
            }
            if (answer == null) {
                reply(exchange, 404, "text/plain", ("nothing at " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (request.signIn != null) {
                String session = java.util.UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, request.signIn);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
            }
            reply(exchange, 200, answer.startsWith("<") ? "text/html;charset=utf-8" : "application/json;charset=utf-8",
                    answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    /** Splits a multipart/form-data body into its fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Map<String, String> disposition = new HashMap<String, String>();
            for (String item : headers.split(";|\r\n")) {
                int eq = item.indexOf('=');
                if (eq > 0) {
                    disposition.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            String name = disposition.get("name");
            if (name != null && disposition.containsKey("filename")) {
                request.files.put(name, new Upload(disposition.get("filename"), content));
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
