// Stand-in for the wallpaper app's backend: answers every Api path of the app from the data files
// in stubs/server/data (catalog.json, wallpapers.tsv, news.tsv, files/), with real category and
// keyword filtering, paging, and sign-in/log-off bookkeeping. Answers are HttpData JSON whose data
// is Base64 of UTF-8 JSON; the request's basicData (same encoding) must sign its logicData (MD5).
// Run it alone: see stubs/server/README.md.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Serves the wallpaper app's API over HTTP on the loopback address from data loaded once at
 * construction. Each request goes to handle, which serves raw files under files/ directly. For
 * other paths, handle merges the form parameters, checks the optional basicData signature, parses
 * logicData and passes both to answer, which dispatches on the path. The catalog, wallpaper and
 * news data are only read after loading, while users, nextUserId and deviceReports change per
 * request. Those mutable fields use concurrent types because the cached thread pool can run
 * several exchanges at once.
 */
public final class WallpaperBackend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The type code each wallpaper kind carries in its items. */
    private static final Map<String, Integer> KIND_TYPE = Map.of("static", 0, "hd", 1, "dynamic", 2, "note", 3, "theme", 4);

    private final HttpServer server;
    private final Path files;
    private final JsonObject catalog;
    /**
     * Each row is one TSV line split into columns; see wallpaperItems for the column order.
     */
    private final List<String[]> wallpapers;
    private final List<String[]> news;
    /** openId -> {userId, token}; a log-off removes the entry. */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /**
     * User ids start at 10001 and grow by one per openId that has no entry; a repeated login keeps
     * the id it has.
     */
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    /** The basicData of each device report received. */
    public final List<JsonObject> deviceReports = new CopyOnWriteArrayList<>();

    /**
     * All data files are read before the socket is bound, so a missing or malformed file fails
     * construction and no server is started.
     */
    private WallpaperBackend(int port, Path data) throws IOException {
        files = data.resolve("files");
        catalog = JsonParser.parseString(Files.readString(data.resolve("catalog.json"))).getAsJsonObject();
        wallpapers = readTsv(data.resolve("wallpapers.tsv"));
        news = readTsv(data.resolve("news.tsv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallpaper-backend");
            // Daemon worker threads do not by themselves keep the JVM running.
            t.setDaemon(true);
            return t;
        }));
        // A single context on the root sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0: a free one) with the data directory (stubs/server/data). */
    public static WallpaperBackend start(int port, Path data) throws IOException {
        return new WallpaperBackend(port, data);
    }

    public static void main(String[] args) throws IOException {
        // Defaults are port 8080 and a data directory relative to the working directory.
        WallpaperBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("wallpaper backend at " + backend.getUrl());
    }

    /** The address to give the app, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        // Reads the bound port back, so a server started on port 0 reports the port actually
        // chosen.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of zero closes at once without waiting for exchanges in progress.
        server.stop(0);
    }

    private static List<String[]> readTsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                // The limit of -1 keeps trailing empty columns, so "a\tb\t" gives three fields
                // rather than two and column indexes stay valid.
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Drops the leading slash, e.g. "/app/config" becomes "app/config", matching the case
            // labels in answer.
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            // File URLs are built from the Host header, so items point back at whatever host and
            // port the client used to reach this server.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            // Body parameters are added after query parameters, so on a duplicate key the body
            // value wins.
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String logicData = params.getOrDefault("logicData", "");
            JsonObject basic = params.containsKey("basicData") ? decode(params.get("basicData")).getAsJsonObject() : null;
            // When basicData is given, its sign must equal the lowercase hex MD5 of the raw
            // logicData text; a basicData without sign throws and ends as a 400 below.
            if (basic != null && !md5(logicData).equals(basic.get("sign").getAsString())) {
                send(ex, 400, "text/plain", "basicData does not sign logicData".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // An empty logicData becomes an empty object, so every lookup falls back to its
            // default.
            JsonObject logic = logicData.isEmpty() ? new JsonObject() : JsonParser.parseString(logicData).getAsJsonObject();
            JsonObject answer = answer(path, logic, basic, base);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Runtime errors such as bad Base64, malformed JSON or non-numeric fields become a 400
            // carrying the exception text; IOExceptions are not caught here.
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The HttpData answer for an Api path, or null for an unknown path. */
    private JsonObject answer(String path, JsonObject logic, JsonObject basic, String base) {
        switch (path) {
            case "app/ad/list":
                return ok(withFiles(catalog.getAsJsonArray("ads"), base, "imageUrl"));
            case "app/config": {
                // Copies first so that prefixing the Url keys does not change the shared catalog,
                // which would stack prefixes on later requests.
                JsonObject config = catalog.getAsJsonObject("config").deepCopy();
                for (String key : config.keySet()) {
                    if (key.endsWith("Url")) {
                        config.addProperty(key, base + config.get(key).getAsString());
                    }
                }
                return ok(config);
            }
            case "app/update":
                return ok(catalog.get("update"));
            case "app/message/list":
                return ok(catalog.get("messages"));
            case "app/device/report":
                // Without basicData an empty object is recorded, so every report call adds exactly
                // one entry.
                deviceReports.add(basic == null ? new JsonObject() : basic);
                return ok(new JsonObject());
            case "wallpaper/static/sort":
            case "wallpaper/hd/sort":
            case "wallpaper/dynamic/sort":
                // The second path segment is the kind, e.g. "wallpaper/hd/sort" gives "hd".
                return ok(sorts(path.split("/")[1]));
            case "note/sort":
                return ok(sorts("note"));
            case "theme/sort":
                // With a catId, theme/sort returns that category's icon list instead of the sort
                // list; an unknown catId gives an empty array.
                if (logic.has("catId")) {
                    JsonArray icons = catalog.getAsJsonObject("icons").getAsJsonArray(logic.get("catId").getAsString());
                    return ok(icons == null ? new JsonArray() : withFiles(icons, base, "iconUrl"));
                }
                return ok(sorts("theme"));
            case "wallpaper/static/list":
            case "wallpaper/hd/list":
            case "wallpaper/dynamic/list":
                return ok(page(logic, wallpaperItems(path.split("/")[1], bySort(logic), base)));
            case "note/list":
                return ok(page(logic, wallpaperItems("note", bySort(logic), base)));
            case "theme/list":
                return ok(page(logic, wallpaperItems("theme", bySort(logic), base)));
            case "wallpaper/static/search": {
                // Static matches come before hd matches, and paging runs over the joined list; hot
                // and count numbering restart for the hd part because each call counts from zero.
                JsonArray found = wallpaperItems("static", byKey(logic), base);
                found.addAll(wallpaperItems("hd", byKey(logic), base));
                return ok(page(logic, found));
            }
            case "wallpaper/dynamic/search":
                return ok(page(logic, wallpaperItems("dynamic", byKey(logic), base)));
            case "news/list":
                return ok(page(logic, newsItems(logic, base)));
            case "user/login":
                return login(logic);
            case "user/logoff":
                return logoff(logic);
            default:
                return null;
        }
    }

    private JsonElement sorts(String kind) {
        return catalog.getAsJsonObject("sorts").get(kind);
    }

    private static Predicate<String[]> bySort(JsonObject logic) {
        String sortId = logic.has("sortId") ? logic.get("sortId").getAsString() : "";
        // Matches the sort column exactly as text; with no sortId only rows whose sort column is
        // empty match.
        return row -> row[1].equals(sortId);
    }

    private static Predicate<String[]> byKey(JsonObject logic) {
        String key = logic.has("searchKey") ? logic.get("searchKey").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        // An empty or blank key matches nothing; otherwise it is a case-insensitive substring test
        // on the name column.
        return row -> !key.isEmpty() && row[3].toLowerCase(Locale.ROOT).contains(key);
    }

    /** Rows: kind, sortId, id, name, paid, picture, catId. */
    private JsonArray wallpaperItems(String kind, Predicate<String[]> filter, String base) {
        JsonArray items = new JsonArray();
        // n counts the rows already emitted for this call: the first two are marked HOT, and count
        // is 120 + 37n, so the third match (n = 2) gets 194.
        int n = 0;
        for (String[] row : wallpapers) {
            if (!row[0].equals(kind) || !filter.test(row)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", row[2]);
            item.addProperty("name", row[3]);
            item.addProperty("type", KIND_TYPE.get(kind));
            item.addProperty("hot", n < 2 ? "HOT" : "");
            // Only the exact text "1" counts as paid.
            item.addProperty("paid", row[4].equals("1"));
            item.addProperty("count", 120 + 37 * n++);
            item.addProperty("width", 90);
            item.addProperty("height", 160);
            if (kind.equals("dynamic")) {
                // Every dynamic item shares the same clip.mp4, and the picture column is used only
                // as its thumbnail.
                item.addProperty("url", base + "clip.mp4");
                item.addProperty("thumbnail", base + row[5]);
                item.addProperty("time", "00:01");
                item.addProperty("author", "Fenvero Studio");
                item.addProperty("avatar", base + "icon.png");
                item.addProperty("desc", row[3]);
                // n was already incremented when count was set, so the first dynamic item gets
                // starCount 11, not 10.
                item.addProperty("starCount", 10 + n);
            } else {
                item.addProperty("url", base + row[5]);
                item.addProperty("imageUrl", base + row[5]);
                item.addProperty("previewUrl", base + row[5]);
                // The catId column must hold an integer; anything else throws and the request
                // answers 400.
                item.addProperty("catId", Integer.parseInt(row[6]));
            }
            items.add(item);
        }
        return items;
    }

    /** Rows: type, label, id, title, content, picture, time, views (- none), comments. */
    private JsonArray newsItems(JsonObject logic, String base) {
        // The sortId selects the type column. A non-empty searchKey must then equal the label
        // ignoring case, which is whole-word matching, unlike the substring search of byKey.
        String type = logic.has("sortId") ? logic.get("sortId").getAsString() : "";
        String label = logic.has("searchKey") ? logic.get("searchKey").getAsString() : "";
        JsonArray items = new JsonArray();
        for (String[] row : news) {
            if (!row[0].equals(type) || !(label.isEmpty() || row[1].equalsIgnoreCase(label))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", row[2]);
            item.addProperty("title", row[3]);
            item.addProperty("content", row[4]);
            item.addProperty("cover", base + row[5]);
            item.addProperty("time", Long.parseLong(row[6]));
            // A "-" in the views column leaves views out of the item entirely.
            if (!row[7].equals("-")) {
                item.addProperty("views", Integer.parseInt(row[7]));
            }
            item.addProperty("comments", Integer.parseInt(row[8]));
            item.addProperty("type", 0);
            items.add(item);
        }
        return items;
    }

    /** Page pageNum (from 1) of pageSize items: {resources, total}; empty past the end. */
    private static JsonObject page(JsonObject logic, JsonArray all) {
        // Defaults are page 1 of 10. With 25 items and pageSize 10, page 2 gives indexes 10 to 19,
        // page 3 gives 20 to 24, and page 4 is empty. A pageNum of 0 or less also gives an empty
        // page, because the end bound is at most 0.
        int pageNum = logic.has("pageNum") ? logic.get("pageNum").getAsInt() : 1;
        int pageSize = logic.has("pageSize") ? logic.get("pageSize").getAsInt() : 10;
        JsonArray resources = new JsonArray();
        for (int i = Math.max(0, (pageNum - 1) * pageSize); i < all.size() && i < pageNum * pageSize; i++) {
            resources.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("resources", resources);
        // The total is the size of the whole filtered list, not of this page.
        page.addProperty("total", all.size());
        return page;
    }

    private JsonObject login(JsonObject logic) {
        String openId = logic.has("openId") ? logic.get("openId").getAsString() : "";
        if (openId.isEmpty()) {
            return fail("openId is missing");
        }
        // compute runs atomically per key. It keeps the userId of a known openId but always issues
        // a new token, so an older token from the same openId no longer matches in logoff.
        String[] user = users.compute(openId, (k, old) -> new String[]{
                old == null ? String.valueOf(nextUserId.getAndIncrement()) : old[0], UUID.randomUUID().toString()});
        JsonObject info = new JsonObject();
        info.addProperty("userId", user[0]);
        info.addProperty("userToken", user[1]);
        return ok(info);
    }

    private JsonObject logoff(JsonObject logic) {
        String token = logic.has("token") ? logic.get("token").getAsString() : "";
        // A linear scan over all users, because the map is keyed by openId, not token. After the
        // removal, the next login of that openId gets a fresh userId.
        for (Map.Entry<String, String[]> user : users.entrySet()) {
            if (user.getValue()[1].equals(token)) {
                users.remove(user.getKey());
                return ok(new JsonObject());
            }
        }
        return fail("invalid token");
    }

    private static JsonArray withFiles(JsonArray list, String base, String field) {
        // Deep-copies so the catalog keeps its bare file names; an entry lacking the field throws
        // and the request answers 400.
        JsonArray out = list.deepCopy();
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty(field, base + o.get(field).getAsString());
        }
        return out;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "success");
        // Data is the compact JSON of the value, UTF-8 encoded and then Base64 encoded; fail
        // answers carry no data field and use code 1.
        answer.addProperty("data", Base64.getEncoder().encodeToString(GSON.toJson(data).getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonElement decode(String base64) {
        return JsonParser.parseString(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zero digits that BigInteger drops, so the result always has
            // 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        // A pair without '=' maps to an empty value, a repeated key keeps its last value, and
        // URLDecoder turns '+' into a space.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        // Normalizing before the startsWith check sends names like "../catalog.json", which
        // resolve outside the files directory, to the 404 answer.
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Any extension other than .mp4 or .html is served as PNG.
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // For HEAD the length -1 tells HttpServer no body follows, while status and Content-Type
        // match the GET answer.
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
