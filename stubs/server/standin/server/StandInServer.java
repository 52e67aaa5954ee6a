// Stand-in for the app's backend server and its OSS object storage: in memory, on 127.0.0.1, for tests and the start.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    public static final File HOME = new File(System.getProperty("user.dir"), "stubs/server");
    public static final int PAGE_SIZE = 10;

    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a route: answered as {"status":false,"errormsg":message}. */
    public static final class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** A route's answer sent as it is, without the envelope. */
    public static final class Raw {
        final byte[] body;
        final String type;

        public Raw(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }

        public static Raw json(Object o) {
            return new Raw(JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }
    }

    public static final class Req {
        public final String method;
        final JSONObject params = new JSONObject(true);
        final Map<String, String> pathVars = new LinkedHashMap<>();
        Object json;

        Req(String method) {
            this.method = method;
        }

        public String param(String name) {
            Object v = params.get(name);
            return v == null ? null : String.valueOf(v);
        }

        public JSONObject params() {
            return params;
        }

        public JSONObject json() {
            return json instanceof JSONObject ? (JSONObject) json : null;
        }

        public JSONArray jsonArray() {
            return json instanceof JSONArray ? (JSONArray) json : null;
        }

        public String path(String name) {
            return pathVars.get(name);
        }
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.route = route;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(normalize(path));
            StringBuffer re = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(re, "([^/]+)");
            }
            m.appendTail(re);
            pattern = Pattern.compile(re.toString());
        }
    }

    private final HttpServer http;
    private final List<Entry> routes = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Security tokens of the temporary OSS credentials that api/v1/oss/sts handed out; each PUT must carry one. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        loadData();
        CoreApi.register(this);
        UserApi.register(this);
        TabsApi.register(this);
        DetailsApi.register(this);
        AppointApi.register(this);
        SpecialtyApi.register(this);
        RegisterApi.register(this);
        http.start();
    }

    /** Starts a server on a free port. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void get(String path, Route route) {
        routes.add(new Entry("GET", path, route));
    }

    public void post(String path, Route route) {
        routes.add(new Entry("POST", path, route));
    }

    /** Puts a route ahead of the others, e.g. one that throws, to answer a path with a plain-text 500. */
    public void override(String method, String path, Route route) {
        routes.add(0, new Entry(method, path, route));
    }

    // ---- the store ----

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized int nextId(String name) {
        int max = 0;
        for (JSONObject row : table(name)) {
            Integer id = row.getInteger("id");
            if (id != null && id > max) max = id;
        }
        return max + 1;
    }

    public synchronized JSONObject insert(String name, JSONObject row) {
        if (row.get("id") == null) row.put("id", nextId(name));
        table(name).add(row);
        return row;
    }

    public synchronized JSONObject find(String name, String key, Object value) {
        for (JSONObject row : table(name)) {
            if (row.get(key) != null && String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> where(String name, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(name)) {
            if (row.get(key) != null && String.valueOf(row.get(key)).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** Page `page` (1-based, PAGE_SIZE a page) of the list; a page past the end is empty. */
    public List<JSONObject> page(List<JSONObject> list, Req req) {
        String p = req.param("page");
        int page = p == null || p.isEmpty() ? 1 : Integer.parseInt(p);
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** The rows whose named fields contain the request's `keyword`; all rows when it has none. */
    public List<JSONObject> keyword(List<JSONObject> list, Req req, String... fields) {
        String k = req.param("keyword");
        if (k == null || k.isEmpty()) return new ArrayList<>(list);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : list) {
            for (String f : fields) {
                if (row.getString(f) != null && row.getString(f).contains(k)) {
                    out.add(row);
                    break;
                }
            }
        }
        return out;
    }

    public static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** The non-blank items of a comma list (none for null). */
    public static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String p : list.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    /** The ids of the comma list that name a stored label. */
    public List<String> labels(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : split(ids)) if (find("label", "id", id) != null) out.add(id);
        return out;
    }

    /** The rows, newest (last stored) first. */
    public static List<JSONObject> latest(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** A new security token for temporary OSS credentials. */
    String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** Bytes of an object the OSS SDK stored under this key, or null. */
    public byte[] object(String key) {
        key = normalize(key);
        if (objects.containsKey(key)) return objects.get(key);
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
            if (e.getKey().endsWith("/" + key) || key.endsWith("/" + e.getKey())) return e.getValue();
        }
        return null;
    }

    private void loadData() throws IOException {
        File[] files = new File(HOME, "data").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        for (File f : files) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String name : data.keySet()) {
                for (Object row : data.getJSONArray(name)) table(name).add((JSONObject) row);
            }
        }
    }

    // ---- HTTP ----

    static String normalize(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/", "");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = normalize(ex.getRequestURI().getRawPath());
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("PUT")) {
                // Only the x-oss-security-token header is checked here and the request's
                // Authorization signature is ignored, unlike OSS, which refuses a PUT whose
                // signature was not made with the AccessKeySecret of the temporary credentials
                // that token belongs to.
                if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")))) {
                    send(ex, 403, "no valid security token".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                objects.put(path, body);
                send(ex, 200, new byte[0], "text/plain");
                return;
            }
            if (method.equals("GET") && path.startsWith("oss/")) {
                byte[] o = object(URLDecoder.decode(path.substring(4), "UTF-8"));
                send(ex, o == null ? 404 : 200, o == null ? new byte[0] : o, "application/octet-stream");
                return;
            }
            if (method.equals("GET") && path.startsWith("files/")) {
                File f = new File(HOME, URLDecoder.decode(path, "UTF-8"));
                boolean ok = f.isFile() && !path.contains("..");
                send(ex, ok ? 200 : 404, ok ? Files.readAllBytes(f.toPath()) : new byte[0],
                        f.getName().endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream");
                return;
            }
            Req req = new Req(method);
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
                if (!text.isEmpty()) req.json = JSON.parse(text);
                if (req.json() != null) req.params.putAll(req.json());
            } else {
                parseForm(text, req.params);
            }
            for (Entry e : routes) { // a fixed path wins over a pattern
                Matcher m = e.pattern.matcher(path);
                if (e.method.equals(method) && m.matches() && (e.names.isEmpty() || !fixedMatch(method, path))) {
                    for (int i = 0; i < e.names.size(); i++) req.pathVars.put(e.names.get(i), m.group(i + 1));
                    answer(ex, e.route, req);
                    return;
                }
            }
            JSONObject miss = new JSONObject(true);
            miss.put("status", false);
            miss.put("errormsg", "no such path: " + method + " " + path);
            send(ex, 404, miss.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private boolean fixedMatch(String method, String path) {
        for (Entry e : routes) {
            if (e.names.isEmpty() && e.method.equals(method) && e.pattern.matcher(path).matches()) return true;
        }
        return false;
    }

    private void answer(HttpExchange ex, Route route, Req req) throws IOException {
        JSONObject env = new JSONObject(true);
        Object result;
        try {
            synchronized (this) {
                result = route.handle(req);
            }
        } catch (Fail f) {
            env.put("status", false);
            env.put("errormsg", f.getMessage());
            send(ex, 200, env.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (result instanceof Raw) {
            send(ex, 200, ((Raw) result).body, ((Raw) result).type);
            return;
        }
        env.put("status", true);
        env.put("result", result);
        send(ex, 200, JSON.toJSONString(env).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    private static void parseForm(String text, JSONObject into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
