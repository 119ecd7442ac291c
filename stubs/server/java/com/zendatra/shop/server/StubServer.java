/*
 * Stand-in for the shop backend, which can't be had here. A small working server: it routes on the
 * query keys c (any case) and a, reads its parameters from the query string, a form body and a
 * multipart body, keeps its state in memory (seeded from stubs/server/seed.json) and answers JSON
 * with an integer "error", an "errorname" and the keys the app reads, computed from that state.
 * SMS codes are printed instead of sent. Run alone: see README.md; tests start it in-process.
 */
package com.zendatra.shop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class StubServer {
    /** The port of R.string.server_url. */
    public static final int PORT = 18090;

    interface Action {
        JSONObject run(Map<String, String> p) throws JSONException;
    }

    private static StubServer sRunning;

    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    /** Phones whose code was checked for a registration. */
    final java.util.Set<String> validPhones = new java.util.HashSet<>();
    private final Random random = new Random();
    /** Uploaded files by name, from multipart bodies. */
    final Map<String, byte[]> files = new HashMap<>();
    JSONObject data;
    /** While set, every request fails with HTTP 503 and no body, as when the backend is down. */
    public volatile boolean down;
    private HttpServer http;

    public StubServer() {
        reset();
        UserActions.register(this);
        ShopActions.register(this);
        OrderActions.register(this);
        GoodsActions.register(this);
        ShopTabActions.register(this);
        SettingsActions.register(this);
        MeActions.register(this);
        WxActions.register(this);
        CustomActions.register(this);
    }

    /** Starts the shared server on PORT once per JVM; later calls only return it. */
    public static synchronized StubServer startOnce() throws IOException {
        if (sRunning == null) {
            sRunning = new StubServer();
            sRunning.start(PORT);
        }
        return sRunning;
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Back to the seeded state. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                    StandardCharsets.UTF_8));
            OrderActions.dateSeeds(table("Order"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/server/seed.json: " + e, e);
        }
        phoneCodes.clear();
        validPhones.clear();
        files.clear();
        down = false;
    }

    /** The last SMS code made for a phone, as the SMS gateway would have sent it. */
    public synchronized String codeFor(String phone) {
        return phoneCodes.get(phone);
    }

    void on(String c, String a, Action action) {
        actions.put(c.toLowerCase() + "/" + a, action);
    }

    // ----- transport -------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            // the backend routes on c and a; WeChat's stand-in (WxActions) on its paths
            String path = exchange.getRequestURI().getPath();
            Action action = actions.get(path.length() > 1 ? path.substring(1)
                    : String.valueOf(p.get("c")).toLowerCase() + "/" + p.get("a"));
            synchronized (this) {
                answer = action == null ? fail(404, "没有这个接口") : action.run(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new JSONObject();
            try {
                answer.put("error", 500).put("errorname", "服务器错误：" + e);
            } catch (JSONException ignored) {
            }
        }
        // an answer holding "html" is a page (for a WebView), sent as it is
        String html = answer.optString("html", null);
        byte[] out = (html != null ? html : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; file parts are kept in files under a fresh name, listed in p["Files"]. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        StringBuilder names = new StringBuilder();
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = headerValue(headers, "name");
            if (headerValue(headers, "filename") != null) {
                String stored = "upload" + (files.size() + 1) + ".jpg";
                files.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
                names.append(names.length() == 0 ? "" : ",").append(stored);
            } else if (name != null) {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        p.put("Files", names.toString());
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    // ----- answers and state -----------------------------------------------------------------

    static JSONObject ok(String errorname) throws JSONException {
        return new JSONObject().put("error", 0).put("errorname", errorname);
    }

    static JSONObject fail(int error, String errorname) {
        try {
            return new JSONObject().put("error", error).put("errorname", errorname);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONArray table(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /** The row of a table whose key equals value, or null. */
    public JSONObject find(String table, String key, Object value) {
        try {
            JSONArray rows = table(table);
            for (int i = 0; i < rows.length(); i++) {
                if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) {
                    return rows.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new row for a table: a copy of its defaults in the seed ("Defaults"), with the next id. */
    JSONObject insert(String table, String idKey) throws JSONException {
        JSONObject row = new JSONObject(data.getJSONObject("Defaults").getJSONObject(table).toString());
        int id = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            id = Math.max(id, rows.getJSONObject(i).getInt(idKey));
        }
        row.put(idKey, id + 1);
        rows.put(row);
        return row;
    }

    /** A row with every key of its table's defaults (if it has any), so that no key the app reads is missing. */
    JSONObject full(String table, JSONObject row) throws JSONException {
        JSONObject defaults = data.getJSONObject("Defaults").optJSONObject(table);
        JSONObject out = new JSONObject(defaults == null ? "{}" : defaults.toString());
        for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, row.get(key));
        }
        return out;
    }

    /** Copies the named parameters into the row, typed like the table's defaults. */
    void update(String table, JSONObject row, Map<String, String> p, String... keys) throws JSONException {
        JSONObject defaults = data.getJSONObject("Defaults").getJSONObject(table);
        for (String key : keys) {
            String value = p.get(key);
            if (value == null) {
                continue;
            }
            Object type = defaults.opt(key);
            if (type instanceof Integer) {
                row.put(key, Integer.parseInt(value));
            } else if (type instanceof Double) {
                row.put(key, Double.parseDouble(value));
            } else {
                row.put(key, value);
            }
        }
    }

    /** The rows of a table, each with its defaults, whose key equals value (all rows when key is null). */
    public JSONArray list(String table, String key, Object value) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (key == null || String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) {
                out.put(full(table, rows.getJSONObject(i)));
            }
        }
        return out;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /**
     * Files each uploaded file under its FilePath and answers their paths, comma-separated, or null
     * when no file came.
     */
    String store(Map<String, String> p) {
        if (p.get("Files") == null || p.get("Files").isEmpty()) {
            return null;
        }
        StringBuilder paths = new StringBuilder();
        for (String name : p.get("Files").split(",")) {
            String path = p.get("FilePath") + "/" + name;
            files.put(path, files.remove(name));
            paths.append(paths.length() == 0 ? "" : ",").append(path);
        }
        return paths.toString();
    }

    /** A new SMS code for a phone, printed as the gateway would send it. */
    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    boolean checkCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(phoneCodes.get(phone));
    }
}
