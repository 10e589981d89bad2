/*
 * Backend replacement (a stand-in, test scope only, not part of the app): the city guide's own server
 * cannot be had here, so this small HTTP server answers every request the app makes, from its own data
 * set in stubs/server/data (JSON files read at start, plain placeholder images, an audio file).
 * Paths: /api/v2.1/{ru|en}/... (the API), /{ru|en}/guidebook_ma/ (the guidebook page), /media/...
 * (static files; a 256/640/1024 resolution segment is ignored). Repeated slashes and a trailing slash
 * do not matter. Lists are filtered, searched, sorted by distance and cut to page_size; accounts,
 * sessions, guide votes, bookings and uploaded photos live in memory for the life of the process.
 * Alone: java -cp <test classes>:<gson jar> stubs.server.BackendServer [port] [data folder]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final List<String> LANGS = Arrays.asList("ru", "en");
    private static final List<String> TYPES = Arrays.asList("showplace", "stayplace", "restaurant", "leisure", "shop");
    private static final List<String> RESOLUTIONS = Arrays.asList("256", "640", "1024", "<resolution>");
    private static final ZoneId CITY_TIME = ZoneId.of("Europe/Moscow");
    private static BackendServer shared;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final File data;
    /** Each data file once per language: locale -> file name -> content with every {"ru","en"} pair resolved. */
    private final Map<String, Map<String, JsonObject>> db = new HashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();           // email -> user
    private final Map<String, String> sessions = new ConcurrentHashMap<>();            // session id -> email
    private final Map<Integer, Map<String, Integer>> votes = new ConcurrentHashMap<>(); // guide id -> session -> 1/-1
    private final Map<Integer, List<String>> placePhotos = new ConcurrentHashMap<>();  // place id -> uploaded files
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();             // file name -> bytes
    /** Booking requests sent to guides (form fields as sent), in order. */
    public final List<Map<String, String>> bookings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Emails that asked for a password reset, in order. */
    public final List<String> resetRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Parts of request lines that answer 500 with no body, so tests can try the app's error paths. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public BackendServer(int port, File dataFolder) throws IOException {
        data = dataFolder;
        for (String lang : LANGS) {
            Map<String, JsonObject> files = new HashMap<>();
            for (String name : Arrays.asList("objects", "routes", "events", "news", "guides", "exhibits", "misc")) {
                try (InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(data, name + ".json").toPath()), StandardCharsets.UTF_8)) {
                    files.put(name, localize(new JsonParser().parse(in), lang).getAsJsonObject());
                }
            }
            db.put(lang, files);
        }
        for (JsonObject user : list(db.get("en").get("misc"), "users")) users.put(s(user, "email"), user);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-replacement");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The one server of this JVM (tests, start command): started on a free port, its address put in
     * visitpeterburg.baseUrl, and in visitpeterburg.mapsUrl for the Google Directions requests.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer(0, new File(System.getProperty("visitpeterburg.serverData", "stubs/server/data")));
            System.setProperty("visitpeterburg.baseUrl", shared.baseUrl());
            System.setProperty("visitpeterburg.mapsUrl", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Backend replacement at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- requests and routing

    static final class Req {
        final HttpExchange ex;
        final String method, lang;
        final List<String> path;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex, String lang, List<String> path, String query) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.lang = lang;
            this.path = path;
            this.body = readAll(ex.getRequestBody());
            parseForm(query, q);
            String type = header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), q);
        }

        String q(String key) {
            String value = q.get(key);
            return value == null ? "" : value.trim();
        }

        boolean flag(String key) {
            return q(key).equals("true") || q(key).equals("1");
        }

        String header(String name) {
            String value = ex.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        boolean post() {
            return method.equals("POST");
        }

        /** Absolute URL of a path on this server, as the client reached it. */
        String abs(String path) {
            String host = header("Host");
            return "http://" + (host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + path;
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, obj("detail", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean noBody = res.body.length == 0 || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) ex.getResponseBody().write(res.body);
        } finally {
            ex.close();
        }
    }

    private Res route(HttpExchange ex) throws IOException {
        // The request line as sent: java.net.URI would read "//media/..." as a host name.
        String target = ex.getRequestURI().toString().replaceFirst("#.*", "");
        for (String part : failing) if (target.contains(part)) return new Res(500, "application/json", new byte[0]);
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
        List<String> p = new ArrayList<>();
        for (String segment : target.replaceFirst("\\?.*", "").split("/")) {
            if (!segment.isEmpty()) p.add(URLDecoder.decode(segment, "UTF-8"));
        }
        if (p.contains("..")) return notFound("en");
        if (!p.isEmpty() && p.get(0).equals("media")) return media(ex, p.subList(1, p.size()));
        if (p.size() == 2 && LANGS.contains(p.get(0)) && p.get(1).equals("guidebook_ma")) {
            return new Res(200, "text/html; charset=utf-8", Files.readAllBytes(new File(data, "guidebook/" + p.get(0) + ".html").toPath()));
        }
        if (String.join("/", p).equals("maps/api/directions/json")) return directions(new Req(ex, "en", p, query));
        if (p.size() < 3 || !p.get(0).equals("api") || !p.get(1).equals("v2.1")) return notFound("en");
        p = p.subList(2, p.size());
        String lang = "en";
        if (LANGS.contains(p.get(0))) {
            lang = p.get(0);
            p = p.subList(1, p.size());
        }
        if (p.isEmpty()) return notFound(lang);
        Req r = new Req(ex, lang, p, query);
        switch (p.get(0)) {
            case "main":
                return ok(main(r));
            case "splash":
                return ok(intro(r));
            case "services":
                return services(r);
            case "celebrity":
                return ok(named(list(db(r, "misc"), "regions"), "id", "name", "parent"));
            case "objects":
                return objects(r);
            case "events":
                return events(r);
            case "news":
                return news(r);
            case "routes":
            case "audioguides":
                return tours(r);
            case "walks":
                return walks(r);
            case "guides_list":
            case "guides":
                return guides(r);
            case "exhibit":
                return exhibits(r);
            case "account":
                return account(r);
            case "login":
                return socialLogin(r);
            default:
                return notFound(lang);
        }
    }

    // ---------------------------------------------------------------- start-up, services, regions

    private JsonArray main(Req r) {
        JsonArray tiles = new JsonArray();
        for (JsonObject t : list(db(r, "misc"), "tiles")) {
            tiles.add(obj("id", i(t, "id"), "name", s(t, "name"), "type", s(t, "type"), "image", plain(s(t, "image")), "category", i(t, "category")));
        }
        return tiles;
    }

    private JsonArray intro(Req r) {
        JsonArray slides = new JsonArray();
        for (JsonObject t : list(db(r, "misc"), "intro")) {
            slides.add(obj("header", s(t, "header"), "image", plain(s(t, "image")), "text", s(t, "text")));
        }
        return slides;
    }

    private Res services(Req r) {
        JsonObject misc = db(r, "misc");
        Locale locale = new Locale(r.lang);
        LocalDate today = LocalDate.now(CITY_TIME);
        String service = r.path.size() > 1 ? r.path.get(1) : "";
        if (service.equals("weather") && r.path.size() == 2) {
            JsonObject weather = misc.getAsJsonObject("weather").deepCopy();
            weather.addProperty("image", plain(s(weather, "image")));
            weather.addProperty("date", today.format(DateTimeFormatter.ofPattern("d MMMM", locale)));
            return ok(weather);
        }
        if (service.equals("weather") && r.path.size() == 3 && r.path.get(2).equals("forecast")) {
            JsonObject forecast = misc.getAsJsonObject("forecast");
            JsonArray items = new JsonArray();
            JsonArray days = forecast.getAsJsonArray("days");
            for (int d = 0; d < days.size(); d++) {
                JsonArray day = days.get(d).getAsJsonArray();
                LocalDate date = today.plusDays(d + 1);
                items.add(obj("image", plain(day.get(2).getAsString()), "date", date.format(DateTimeFormatter.ofPattern("dd.MM")),
                        "weekday", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale), "low", day.get(0).getAsInt(), "high", day.get(1).getAsInt()));
            }
            return ok(obj("units", s(forecast, "units"), "items", items));
        }
        if (service.equals("converter")) {
            return ok(obj("on_date", today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                    "items", named(list(misc, "currencies"), "code", "name", "rate", "unit")));
        }
        return notFound(r.lang);
    }

    // ---------------------------------------------------------------- places

    private Res objects(Req r) {
        JsonObject d = db(r, "objects");
        String type = r.path.size() > 1 ? singular(r.path.get(1)) : null;
        if (type != null && !TYPES.contains(type)) return notFound(r.lang);
        if (r.path.size() <= 2) return ok(objectList(r, type));
        String sub = r.path.get(2);
        if (sub.equals("main")) {
            JsonArray grid = new JsonArray();
            for (JsonObject c : ofType(list(d, "categories"), type)) {
                int count = 0;
                for (JsonObject p : list(d, "places")) if (i(p, "category") == i(c, "id")) count++;
                grid.add(obj("id", i(c, "id"), "name", s(c, "name"), "count", count, "image", res(s(c, "image"))));
            }
            return ok(grid);
        }
        if (sub.equals("services") || sub.equals("types") || sub.equals("categories")) {
            String key = sub.equals("types") ? "kinds" : sub;
            return ok(named(ofType(list(d, key), type), "id", "name"));
        }
        JsonObject place = find(list(d, "places"), number(sub));
        if (place == null || !s(place, "type").equals(type)) return notFound(r.lang);
        if (r.path.size() == 3) return ok(card(r, place));
        if (r.path.size() == 4 && r.path.get(3).equals("add_photo") && r.post()) return addPhoto(r, place);
        return notFound(r.lang);
    }

    /** The list of places of one type (or all) that match the filters the app sends, nearest first when it sends a location. */
    private JsonObject objectList(Req r, String type) {
        JsonObject d = db(r, "objects");
        Set<Integer> categories = csv(r.q("categories")), services = csv(r.q("services")), kinds = csv(r.q("types")), groups = csv(r.q("social_groups"));
        categories.remove(0);
        String search = r.q("search").toLowerCase(Locale.ROOT);
        int star = number(r.q("star"));
        String advantage = r.q.containsKey("leisure_advatage") ? r.q("leisure_advatage") : r.q("leisure_advantage");
        int[] wishes = {number(r.q("leisure_type")), number(advantage), number(r.q("budget_type"))};
        final double[] from = location(r, r.q("location"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list(d, "places")) {
            if (type != null && !type.equals(s(p, "type"))) continue;
            if (!categories.isEmpty() && !categories.contains(i(p, "category"))) continue;
            if (!(s(p, "name") + " " + s(p, "intro") + " " + s(p, "address")).toLowerCase(Locale.ROOT).contains(search)) continue;
            if (r.flag("free") && !p.get("free").getAsBoolean()) continue;
            if (r.flag("has_offers") && !p.has("offers")) continue;
            if (r.flag("open_now") && !isOpen(p)) continue;
            if (!ints(p, "services").containsAll(services) || !ints(p, "groups").containsAll(groups)) continue;
            if (!kinds.isEmpty() && Collections.disjoint(ints(p, "kinds"), kinds)) continue;
            if (star > 0 && i(p, "star") != star) continue;
            // The settings sliders run from -2 to 2; 0 means no wish, and a place on the other side of a wish is left out.
            JsonArray prefs = p.getAsJsonArray("prefs");
            boolean fits = true;
            for (int k = 0; k < wishes.length; k++) fits &= wishes[k] * prefs.get(k).getAsInt() >= 0;
            if (fits) found.add(p);
        }
        if (from != null) found.sort(Comparator.comparingDouble(p -> distance(from, p)));
        JsonArray results = new JsonArray();
        for (JsonObject p : page(found, r, 100)) {
            JsonObject row = row(p);
            if (from != null) row.addProperty("distance", distanceText(r.lang, distance(from, p)));
            results.add(row);
        }
        JsonObject category = categories.size() == 1 ? find(list(d, "categories"), categories.iterator().next()) : null;
        return obj("count", found.size(), "results", results,
                "image", category == null ? "" : plain(s(category, "image")), "description", category == null ? "" : s(category, "description"));
    }

    private JsonObject row(JsonObject p) {
        return obj("id", i(p, "id"), "name", s(p, "name"), "type", s(p, "type"), "image", res(s(p, "image")), "address", s(p, "address"),
                "latitude", p.get("lat"), "longitude", p.get("lon"), "description", s(p, "intro"));
    }

    /** A place as a route mark (the card's fields that marks carry). */
    private JsonObject mark(JsonObject p) {
        return obj("id", i(p, "id"), "name", s(p, "name"), "images", arr(res(s(p, "image"))), "address", s(p, "address"),
                "latitude", p.get("lat"), "longitude", p.get("lon"), "description", s(p, "intro"), "type", s(p, "type"));
    }

    private JsonObject card(Req r, JsonObject p) {
        JsonObject d = db(r, "objects");
        int id = i(p, "id");
        JsonArray images = arr(res(s(p, "image")));
        if (p.has("photos")) for (JsonElement photo : p.getAsJsonArray("photos")) images.add(res(photo.getAsString()));
        for (String photo : placePhotos.getOrDefault(id, Collections.<String>emptyList())) images.add("/media/uploads/" + photo);
        JsonArray[] tours = {new JsonArray(), new JsonArray()};
        String[] kinds = {"routes", "audioguides"};
        for (int k = 0; k < 2; k++) {
            for (JsonObject t : list(db(r, "routes").getAsJsonObject(kinds[k]), "items")) {
                if (ints(t, "marks").contains(id)) tours[k].add(tourRow(t));
            }
        }
        JsonArray panoramas = new JsonArray();
        for (JsonObject pano : list(p, "panoramas")) {
            JsonObject o = obj("name", s(pano, "name"), "latitude", pano.get("lat"), "longitude", pano.get("lon"));
            if (pano.has("original")) o.add("panorama", obj("preview", plain(s(pano, "preview")), "original", plain(s(pano, "original"))));
            panoramas.add(o);
        }
        JsonArray services = new JsonArray(), groups = new JsonArray();
        for (JsonObject service : list(d, "services")) if (ints(p, "services").contains(i(service, "id"))) services.add(s(service, "name"));
        for (int group : ints(p, "groups")) groups.add(d.getAsJsonArray("social_groups").get(group - 1));
        JsonArray hours = p.getAsJsonArray("hours");
        String workTime = String.format("%s %02d:00–%02d:00", s(d, "daily"), hours.get(0).getAsInt(), hours.get(1).getAsInt());
        return obj("id", id, "name", s(p, "name"), "images", images, "address", s(p, "address"), "latitude", p.get("lat"), "longitude", p.get("lon"),
                "intro", s(p, "intro"), "description", s(p, "description"), "routes", tours[0], "audioguides", tours[1],
                "videos", p.has("videos") ? p.get("videos") : new JsonArray(), "panoramas", panoramas, "visit_url", r.abs("/" + s(p, "type") + "/" + id + "/"),
                "services", services, "type", s(p, "type"), "site", s(p, "site"), "phone", s(p, "phone"), "email", s(p, "email"), "fax", "",
                "work_time", arr(workTime), "metro", p.get("metro"), "social_groups", groups, "offers", p.has("offers") ? p.get("offers") : new JsonArray(),
                "free", p.get("free"), "work_time_text", workTime, "open_now", isOpen(p));
    }

    /** Stores the photo a user sends for a place; it joins the place's card images. */
    private Res addPhoto(Req r, JsonObject place) {
        Map<String, Object[]> parts = multipart(r);
        Object[] image = parts.get("image");
        if (image == null || ((byte[]) image[1]).length == 0) return json(400, obj("image", arr(message(r, "required"))));
        String original = image[0] == null ? "" : (String) image[0];
        String extension = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        List<String> photos = placePhotos.computeIfAbsent(i(place, "id"), k -> Collections.synchronizedList(new ArrayList<String>()));
        String name = i(place, "id") + "_" + (photos.size() + 1) + extension;
        uploads.put(name, (byte[]) image[1]);
        photos.add(name);
        Object[] comment = parts.get("comment"), device = parts.get("device_id");
        return json(201, obj("image", "/media/uploads/" + name,
                "comment", comment == null ? "" : new String((byte[]) comment[1], StandardCharsets.UTF_8),
                "device_id", device == null ? "" : new String((byte[]) device[1], StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- routes and audioguides

    private JsonObject tourRow(JsonObject t) {
        return obj("id", i(t, "id"), "name", s(t, "name"), "intro", s(t, "intro"), "duration", s(t, "duration"),
                "transport_type", s(t, "transport_type"), "image", res(s(t, "image")));
    }

    private Res tours(Req r) {
        JsonObject d = db(r, "routes").getAsJsonObject(r.path.get(0));
        if (r.path.size() == 1) {
            int category = number(r.q("category"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : list(d, "items")) if (category <= 0 || i(t, "category") == category) found.add(t);
            JsonArray results = new JsonArray();
            for (JsonObject t : page(found, r, 100)) results.add(tourRow(t));
            return ok(obj("count", found.size(), "results", results));
        }
        if (r.path.size() > 2) return notFound(r.lang);
        if (r.path.get(1).equals("categories")) return ok(named(list(d, "categories"), "id", "name"));
        JsonObject t = find(list(d, "items"), number(r.path.get(1)));
        if (t == null) return notFound(r.lang);
        JsonArray marks = new JsonArray(), points = new JsonArray();
        for (int id : ints(t, "marks")) {
            JsonObject p = find(list(db(r, "objects"), "places"), id);
            marks.add(mark(p));
            points.add(obj("lat", p.get("lat"), "lng", p.get("lon")));
        }
        JsonObject detail = tourRow(t);
        detail.addProperty("description", s(t, "description"));
        detail.add("marks", marks);
        detail.add("points", points);
        detail.add("audioguides", t.has("audio") ? arr("/media/audio/" + s(t, "audio")) : new JsonArray());
        return ok(detail);
    }

    // ---------------------------------------------------------------- events and news

    private Res events(Req r) {
        JsonObject d = db(r, "events");
        List<JsonObject> places = list(db(r, "objects"), "places");
        Locale locale = new Locale(r.lang);
        if (r.path.size() == 1) {
            int category = number(r.q("category"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : list(d, "items")) if (category <= 0 || i(e, "category") == category) found.add(e);
            found.sort(Comparator.comparing(e -> s(e, "date_from")));
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject e : found) {
                LocalDate date = LocalDate.parse(s(e, "date_from"));
                String month = date.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, locale) + " " + date.getYear();
                JsonObject venue = find(places, i(e, "venue"));
                months.computeIfAbsent(month.substring(0, 1).toUpperCase(locale) + month.substring(1), k -> new JsonArray()).add(obj(
                        "id", i(e, "id"), "name", s(e, "name"), "intro", s(e, "intro"), "image", res(s(e, "image")),
                        "weekday", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale), "day", date.getDayOfMonth(),
                        "start_time", s(e, "start_time"), "address", s(venue, "address"), "place", "<b>" + s(venue, "name") + "</b>"));
            }
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonArray> m : months.entrySet()) groups.add(obj("month", m.getKey(), "events", m.getValue()));
            return ok(groups);
        }
        if (r.path.size() > 2) return notFound(r.lang);
        if (r.path.get(1).equals("categories")) return ok(named(list(d, "categories"), "id", "name"));
        if (r.path.get(1).equals("map")) {
            Set<Integer> venues = new LinkedHashSet<>();
            for (JsonObject e : list(d, "items")) venues.add(i(e, "venue"));
            JsonArray items = new JsonArray();
            for (int venue : venues) items.add(row(find(places, venue)));
            return ok(items);
        }
        JsonObject e = find(list(d, "items"), number(r.path.get(1)));
        if (e == null) return notFound(r.lang);
        LocalDate from = LocalDate.parse(s(e, "date_from"));
        DateTimeFormatter dotted = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        JsonObject venue = find(places, i(e, "venue"));
        JsonObject date = obj("weekday", from.getDayOfWeek().getDisplayName(TextStyle.FULL, locale), "day", from.getDayOfMonth(),
                "month", DateTimeFormatter.ofPattern("MMMM", locale).format(from), "start_time", s(e, "start_time"),
                "date_from", from.format(dotted), "date_to", e.get("date_to").isJsonNull() ? null : LocalDate.parse(s(e, "date_to")).format(dotted));
        return ok(obj("id", i(e, "id"), "name", s(e, "name"), "intro", s(e, "intro"), "description", s(e, "description"), "image", res(s(e, "image")),
                "phone", s(e, "phone"), "site", s(e, "site"), "email", s(e, "email"), "date", date,
                "tourobject", obj("id", i(venue, "id"), "name", s(venue, "name"), "type", s(venue, "type"), "image", res(s(venue, "image")),
                        "address", s(venue, "address"), "latitude", venue.get("lat"), "longitude", venue.get("lon"))));
    }

    private Res news(Req r) {
        JsonObject d = db(r, "news");
        if (r.path.size() == 1) {
            int category = number(r.q("category"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : list(d, "items")) if (category <= 0 || i(n, "category") == category) found.add(n);
            found.sort(Comparator.comparing((JsonObject n) -> s(n, "created")).reversed());
            JsonArray results = new JsonArray();
            for (JsonObject n : page(found, r, 100)) {
                results.add(obj("id", i(n, "id"), "title", s(n, "title"), "image", res(s(n, "image")), "intro", s(n, "intro"), "created", created(n)));
            }
            return ok(obj("count", found.size(), "results", results));
        }
        if (r.path.size() > 2) return notFound(r.lang);
        if (r.path.get(1).equals("categories")) return ok(named(list(d, "categories"), "id", "name"));
        JsonObject n = find(list(d, "items"), number(r.path.get(1)));
        if (n == null) return notFound(r.lang);
        return ok(obj("id", i(n, "id"), "title", s(n, "title"), "image", res(s(n, "image")), "intro", s(n, "intro"),
                "text", n.get("text"), "created", created(n)));
    }

    private static String created(JsonObject n) {
        return LocalDate.parse(s(n, "created")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    // ---------------------------------------------------------------- walks

    private Res walks(Req r) {
        JsonObject misc = db(r, "misc");
        String sub = r.path.size() == 2 ? r.path.get(1) : "";
        if (sub.equals("themes")) {
            JsonArray themes = new JsonArray();
            for (JsonObject t : list(misc, "walk_themes")) {
                themes.add(obj("id", i(t, "id"), "title", s(t, "title"), "description", s(t, "description"), "icon", plain(s(t, "icon"))));
            }
            return ok(themes);
        }
        if (!sub.equals("route")) return notFound(r.lang);
        JsonObject theme = find(list(misc, "walk_themes"), number(r.q("theme_id")));
        if (theme == null) return notFound(r.lang);
        double[] start = location(r, r.q("lon") + "," + r.q("lat"));
        List<String> types = new ArrayList<>();
        for (JsonElement type : theme.getAsJsonArray("types")) types.add(type.getAsString());
        List<JsonObject> left = new ArrayList<>();
        for (JsonObject p : list(db(r, "objects"), "places")) if (types.contains(s(p, "type"))) left.add(p);
        // From the start, always on to the nearest place not yet visited: at most four places, back to the start on a circle.
        JsonArray points = new JsonArray();
        points.add(point(0, "start", "", "", "", start, 0, 0));
        double[] here = start;
        double total = 0;
        while (points.size() <= 4 && !left.isEmpty()) {
            final double[] at = here;
            JsonObject next = Collections.min(left, Comparator.comparingDouble(p -> distance(at, p)));
            left.remove(next);
            double step = distance(here, next);
            total += step;
            here = new double[]{next.get("lat").getAsDouble(), next.get("lon").getAsDouble()};
            points.add(point(i(next, "id"), s(next, "name"), s(next, "address"), plain(s(next, "image")), s(next, "type") + "s", here, step, points.size()));
        }
        if (number(r.q("circle")) == 1) {
            double step = haversine(here, start);
            total += step;
            points.add(point(0, "start", "", "", "", start, step, points.size()));
        }
        return ok(obj("points", points, "total_distance", Math.round(total), "tourobjects_count", points.size() - (number(r.q("circle")) == 1 ? 2 : 1)));
    }

    private static JsonObject point(Integer id, String name, String address, String photo, String type, double[] at, double step, int position) {
        return obj("id", id, "name", name, "address", address, "photo", photo, "lat", at[0], "lon", at[1], "object_type", type,
                "distance", Math.round(step), "position", position);
    }

    // ---------------------------------------------------------------- guides

    private Res guides(Req r) throws IOException {
        JsonObject d = db(r, "guides");
        String session = session(r);
        String sub = r.path.size() > 1 ? r.path.get(1) : "";
        if (r.path.get(0).equals("guides")) return sub.equals("notify") && r.post() ? book(r, d, session) : notFound(r.lang);
        if (sub.equals("excursion_themes")) {
            JsonArray themes = named(list(d, "themes"), "id", "title");
            return ok(obj("count", themes.size(), "results", themes));
        }
        if (sub.equals("languages")) {
            JsonArray languages = named(list(d, "languages"), "id", "title", "visible", "short_title");
            return ok(r.q("no_pagination").isEmpty() ? obj("count", languages.size(), "results", languages) : languages);
        }
        if (sub.equals("photos")) {
            JsonArray photos = new JsonArray();
            JsonObject guide = find(list(d, "guides"), number(r.q("id")));
            if (guide != null) {
                byte[] png = Files.readAllBytes(new File(data, "media/img/" + s(guide, "photo")).toPath());
                photos.add(obj("id", i(guide, "id"), "photo", Base64.getEncoder().encodeToString(png)));
            }
            return ok(obj("count", photos.size(), "result", photos));
        }
        if (!sub.equals("guides")) return notFound(r.lang);
        if (r.path.size() == 4 && r.path.get(3).equals("rate") && r.post()) {
            JsonObject guide = find(list(d, "guides"), number(r.path.get(2)));
            if (guide == null) return notFound(r.lang);
            int rate = number(r.q("rate"));
            if (session == null) return ok(status(r, "error", "not_logged_in"));
            if (rate != 1 && rate != -1) return ok(status(r, "error", "vote_value"));
            Map<String, Integer> guideVotes = votes.computeIfAbsent(i(guide, "id"), k -> new ConcurrentHashMap<String, Integer>());
            if (guideVotes.putIfAbsent(session, rate) != null) return ok(status(r, "error", "vote_twice"));
            return ok(status(r, "ok", "voted"));
        }
        if (r.path.size() != 2) return notFound(r.lang);
        Set<Integer> themes = csv(r.q("themes")), languages = csv(r.q("languages"));
        double min = price(r.q("booking_pricePerHour_min"), 0), max = price(r.q("booking_pricePerHour_max"), Double.MAX_VALUE);
        JsonArray result = new JsonArray();
        for (JsonObject g : list(d, "guides")) {
            if (!themes.isEmpty() && Collections.disjoint(ints(g, "themes"), themes)) continue;
            if (!languages.isEmpty() && Collections.disjoint(ints(g, "languages"), languages)) continue;
            if (i(g, "price") < min || i(g, "price") > max) continue;
            result.add(guide(d, g, session));
        }
        return ok(obj("count", result.size(), "result", result));
    }

    private JsonObject guide(JsonObject d, JsonObject g, String session) {
        Map<String, Integer> guideVotes = votes.getOrDefault(i(g, "id"), Collections.<String, Integer>emptyMap());
        int likes = i(g, "likes"), dislikes = i(g, "dislikes");
        for (int vote : guideVotes.values()) {
            if (vote > 0) likes++;
            else dislikes++;
        }
        Integer own = session == null ? null : guideVotes.get(session);
        JsonArray themes = new JsonArray(), languages = new JsonArray();
        for (JsonObject t : list(d, "themes")) if (ints(g, "themes").contains(i(t, "id"))) themes.add(t);
        for (JsonObject l : list(d, "languages")) if (ints(g, "languages").contains(i(l, "id"))) languages.add(l);
        return obj("id", i(g, "id"), "fullname", s(g, "fullname"), "category", i(g, "category"), "speciality", i(g, "speciality"),
                "self", own == null ? "notstated" : own > 0 ? "like" : "dislike", "phone_for_publication", s(g, "phone"),
                "accreditation_end_date", s(g, "accreditation_end_date"), "badge_number", s(g, "badge_number"),
                "rate", likes - dislikes, "ratePositive", likes, "rateNegative", dislikes, "themes", themes, "languages", languages,
                "booking", obj("pricePerHour", String.valueOf(i(g, "price"))));
    }

    /** Records a booking request for a guide: a known guide, a +7 phone and a period that ends after it starts. */
    private Res book(Req r, JsonObject d, String session) {
        if (find(list(d, "guides"), number(r.q("guide_id"))) == null) return ok(status(r, "error", "not_found"));
        String since = r.q("booking_since"), till = r.q("booking_till");
        if (!r.q("user_phone").matches("\\+7[0-9]{10}") || since.length() < 16 || till.length() < 16 || since.compareTo(till) >= 0) {
            return ok(status(r, "error", "bad_booking"));
        }
        Map<String, String> booking = new LinkedHashMap<>(r.q);
        booking.put("session", session == null ? "" : session);
        bookings.add(booking);
        return ok(status(r, "ok", "booked"));
    }

    private JsonObject status(Req r, String status, String message) {
        return obj("status", status, "message", message(r, message), "error", status.equals("ok") ? "" : message);
    }

    // ---------------------------------------------------------------- exhibits

    private Res exhibits(Req r) {
        JsonObject d = db(r, "exhibits");
        List<JsonObject> places = list(db(r, "objects"), "places");
        JsonObject typeNames = db(r, "misc").getAsJsonObject("type_names");
        String sub = r.path.size() > 1 ? r.path.get(1) : "";
        if (sub.equals("list") && r.path.size() == 2) {
            JsonArray locations = new JsonArray();
            for (JsonObject l : list(d, "locations")) {
                JsonArray exhibits = new JsonArray();
                for (JsonObject e : list(l, "exhibits")) {
                    JsonArray references = new JsonArray();
                    for (int id : ints(e, "references")) {
                        JsonObject p = find(places, id);
                        references.add(obj("id", id, "title", s(p, "name"), "type", s(p, "type") + "s", "typeName", s(typeNames, s(p, "type") + "s"), "image", res(s(p, "image"))));
                    }
                    exhibits.add(obj("id", i(e, "id"), "title", s(e, "title"), "image", r.abs(res(s(e, "image"))), "reference", obj("reference", references)));
                }
                locations.add(obj("UUID", s(l, "UUID"), "major", s(l, "major"), "minor", s(l, "minor"), "txPower", s(l, "txPower"),
                        "latitude", l.get("lat"), "longitude", l.get("lon"), "exhibits", exhibits));
            }
            return ok(locations);
        }
        if (!sub.equals("get") || r.path.size() != 3) return notFound(r.lang);
        for (JsonObject l : list(d, "locations")) {
            JsonObject e = find(list(l, "exhibits"), number(r.path.get(2)));
            if (e == null) continue;
            JsonArray references = new JsonArray();
            for (int id : ints(e, "references")) {
                JsonObject p = find(places, id);
                references.add(obj("id", id, "title", s(p, "name"), "type", s(p, "type") + "s", "type_name", s(typeNames, s(p, "type") + "s"), "image", res(s(p, "image"))));
            }
            return ok(obj("id", i(e, "id"), "title", s(e, "title"), "intro", s(e, "intro"), "description", s(e, "description"),
                    "image", r.abs(res(s(e, "image"))), "audio", r.abs("/media/audio/" + s(e, "audio")), "youtube_video", s(e, "youtube_video"),
                    "latitude", l.get("lat"), "longitude", l.get("lon"), "references", references));
        }
        return notFound(r.lang);
    }

    // ---------------------------------------------------------------- accounts

    private Res account(Req r) {
        String sub = r.path.size() > 1 ? r.path.get(1) : "";
        if (sub.isEmpty() && r.post()) return register(r);
        if (sub.equals("login") && r.post()) {
            Map<String, JsonArray> errors = new LinkedHashMap<>();
            if (r.q("email").isEmpty()) errors.put("email", arr(message(r, "required")));
            else if (!r.q("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", arr(message(r, "email_invalid")));
            if (r.q("password").isEmpty()) errors.put("password", arr(message(r, "required")));
            JsonObject user = users.get(r.q("email").toLowerCase(Locale.ROOT));
            if (errors.isEmpty() && (user == null || !s(user, "password").equals(r.q("password")))) {
                errors.put("non_field_errors", arr(message(r, "login_failed")));
            }
            if (!errors.isEmpty()) return json(400, gson.toJsonTree(errors));
            return openSession(r, s(user, "email"));
        }
        if (sub.equals("profile")) {
            String session = session(r);
            if (session == null) return json(401, obj("detail", message(r, "not_logged_in")));
            JsonObject user = users.get(sessions.get(session));
            return ok(arr(obj("first_name", s(user, "first_name"), "last_name", s(user, "last_name"), "patronymic_name", s(user, "patronymic_name"))));
        }
        if (sub.equals("recover") && r.post()) {
            String email = r.q("email").toLowerCase(Locale.ROOT);
            if (email.isEmpty()) return json(400, obj("email", arr(message(r, "required"))));
            if (!users.containsKey(email)) return json(400, obj("email", arr(message(r, "no_user"))));
            resetRequests.add(email);
            return ok(obj("detail", message(r, "recover_sent")));
        }
        return notFound(r.lang);
    }

    /** Registration: an email not yet known, two equal passwords of 8 characters or more, the terms accepted. */
    private Res register(Req r) {
        JsonObject form;
        try {
            form = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            form = new JsonObject();
        }
        String email = s(form, "email").trim().toLowerCase(Locale.ROOT), password1 = s(form, "password1"), password2 = s(form, "password2");
        Map<String, JsonArray> errors = new LinkedHashMap<>();
        if (email.isEmpty()) errors.put("email", arr(message(r, "required")));
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", arr(message(r, "email_invalid")));
        else if (users.containsKey(email)) errors.put("email", arr(message(r, "email_taken")));
        if (password1.isEmpty()) errors.put("password1", arr(message(r, "required")));
        else if (password1.length() < 8) errors.put("password1", arr(message(r, "password_short")));
        if (password2.isEmpty()) errors.put("password2", arr(message(r, "required")));
        else if (!password2.equals(password1)) errors.put("password2", arr(message(r, "password_mismatch")));
        if (!s(form, "tos").equals("true")) errors.put("tos", arr(message(r, "tos")));
        if (!errors.isEmpty()) return json(400, gson.toJsonTree(errors));
        String[] names = (s(form, "name") + "  ").split(" ", 3);
        users.put(email, obj("email", email, "password", password1, "last_name", names[0], "first_name", names[1], "patronymic_name", names[2].trim()));
        return json(201, obj("detail", message(r, "registered")));
    }

    /** Google, VK and Facebook sign-in: the token the app got from the provider opens a session (the providers cannot be asked here). */
    private Res socialLogin(Req r) {
        List<String> providers = Arrays.asList("google-oauth2", "vk-oauth2", "facebook"), names = Arrays.asList("Google", "VK", "Facebook");
        if (r.path.size() != 3 || !r.path.get(1).equals("social") || !providers.contains(r.path.get(2)) || !r.post()) return notFound(r.lang);
        String token = r.q("access_token");
        if (token.isEmpty()) return ok(obj("success", false, "message", message(r, "token_required"), "sessionid", ""));
        String provider = r.path.get(2);
        String email = r.q("email").isEmpty() ? provider + "-" + (r.q("user_id").isEmpty() ? Integer.toHexString(token.hashCode()) : r.q("user_id")) : r.q("email").toLowerCase(Locale.ROOT);
        users.putIfAbsent(email, obj("email", email, "password", "", "first_name", message(r, "user"),
                "last_name", names.get(providers.indexOf(provider)), "patronymic_name", ""));
        return openSession(r, email);
    }

    private Res openSession(Req r, String email) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, email);
        Res res = ok(obj("success", true, "message", message(r, "logged_in"), "sessionid", session));
        res.headers.put("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
        return res;
    }

    /** The session named in the Cookie header ("sessionid=<id>", with or without ";" and other cookies), if it is open. */
    private String session(Req r) {
        for (String cookie : r.header("Cookie").split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equals("sessionid") && sessions.containsKey(pair[1].trim())) return pair[1].trim();
        }
        return null;
    }

    // ---------------------------------------------------------------- static files

    private Res media(HttpExchange ex, List<String> p) throws IOException {
        List<String> rest = new ArrayList<>();
        for (String segment : p) if (!RESOLUTIONS.contains(segment)) rest.add(segment);
        byte[] body;
        if (rest.size() == 2 && rest.get(0).equals("uploads")) {
            body = uploads.get(rest.get(1));
        } else {
            File file = new File(data, "media/" + String.join("/", rest));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (body == null) return notFound("en");
        String name = rest.get(rest.size() - 1).toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && !(range.group(1) + range.group(2)).isEmpty()) {
            int from = range.group(1).isEmpty() ? Math.max(0, body.length - Integer.parseInt(range.group(2))) : Integer.parseInt(range.group(1));
            int to = range.group(1).isEmpty() || range.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.group(2)));
            if (from > to) return new Res(416, type, new byte[0]);
            Res part = new Res(206, type, Arrays.copyOfRange(body, from, to + 1));
            part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            part.headers.put("Accept-Ranges", "bytes");
            return part;
        }
        Res whole = new Res(200, type, body);
        whole.headers.put("Accept-Ranges", "bytes");
        return whole;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject db(Req r, String file) {
        return db.get(r.lang).get(file);
    }

    private String message(Req r, String key) {
        return s(db(r, "misc").getAsJsonObject("messages"), key);
    }

    private Res ok(JsonElement body) {
        return json(200, body);
    }

    private Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Res notFound(String lang) {
        return json(404, obj("detail", s(db.get(lang).get("misc").getAsJsonObject("messages"), "not_found")));
    }

    /** A root-relative image path that the app uses as it is. */
    private static String plain(String image) {
        return "/media/img/" + image;
    }

    /** A root-relative image path with the resolution placeholder that the app fills in (256, 640 or 1024). */
    private static String res(String image) {
        return "/media/img/<resolution>/" + image;
    }

    /** Replaces each {"ru": .., "en": ..} pair in a data file by its text in the given language. */
    private static JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() == 2 && o.has("ru") && o.has("en")) return localize(o.get(lang), lang);
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) copy.add(entry.getKey(), localize(entry.getValue(), lang));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(localize(item, lang));
            return copy;
        }
        return e;
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null values). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) o.add((String) pairs[k], tree(pairs[k + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    private static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    /** The given fields of each item, in that order. */
    private static JsonArray named(List<JsonObject> items, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            JsonObject o = new JsonObject();
            for (String field : fields) o.add(field, item.has(field) ? item.get(field) : JsonNull.INSTANCE);
            out.add(o);
        }
        return out;
    }

    private static List<JsonObject> ofType(List<JsonObject> items, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) if (s(item, "type").equals(type)) out.add(item);
        return out;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(List<JsonObject> items, int id) {
        for (JsonObject item : items) if (i(item, "id") == id) return item;
        return null;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static Set<Integer> ints(JsonObject o, String key) {
        Set<Integer> out = new LinkedHashSet<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    /** Integer ids from "1,3,5" (blanks and words left out). */
    private static Set<Integer> csv(String value) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String part : value.split(",")) if (part.trim().matches("-?\\d+")) out.add(Integer.parseInt(part.trim()));
        return out;
    }

    /** An integer parameter, 0 when absent or not a number. */
    private static int number(String value) {
        return value.trim().matches("-?\\d{1,9}") ? Integer.parseInt(value.trim()) : 0;
    }

    private static double price(String value, double otherwise) {
        try {
            return value.isEmpty() ? otherwise : Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** page_size items (0: all, absent: the given default). */
    private static List<JsonObject> page(List<JsonObject> items, Req r, int otherwise) {
        int size = r.q("page_size").isEmpty() ? otherwise : number(r.q("page_size"));
        return size > 0 && items.size() > size ? items.subList(0, size) : items;
    }

    private static String singular(String types) {
        return types.endsWith("s") ? types.substring(0, types.length() - 1) : types;
    }

    /** {lat, lon} from "lon,lat" as the app sends it; a point at 0,0 (no fix yet) stands for the city centre. */
    private double[] location(Req r, String lonLat) {
        String[] parts = lonLat.split(",");
        try {
            double lon = Double.parseDouble(parts[0]), lat = Double.parseDouble(parts[1]);
            if (lat != 0 || lon != 0) return new double[]{lat, lon};
            JsonArray centre = db(r, "misc").getAsJsonArray("centre");
            return new double[]{centre.get(0).getAsDouble(), centre.get(1).getAsDouble()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distance(double[] from, JsonObject p) {
        return haversine(from, new double[]{p.get("lat").getAsDouble(), p.get("lon").getAsDouble()});
    }

    /** Metres between two {lat, lon} points. */
    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google Directions in its plainest form: one walking leg straight from origin to destination, at 5 km/h. */
    private Res directions(Req r) {
        // Origin and destination must each be "lat,lng" numbers here: a place name or an address,
        // which the Directions service also accepts, makes parseDouble throw, and handle then
        // answers 500 instead of a Directions status.
        String[] origin = r.q("origin").split(","), destination = r.q("destination").split(",");
        double[] from = {Double.parseDouble(origin[0]), Double.parseDouble(origin[1])};
        double[] to = {Double.parseDouble(destination[0]), Double.parseDouble(destination[1])};
        // No mode parameter is read, so every request gets the same straight-line walking answer,
        // unlike the Directions service, which follows streets and defaults to driving.
        double metres = haversine(from, to);
        // Duration comes out in whole minutes, at least one, so its value is always a multiple of
        // 60 seconds, where the service gives any number of seconds: 1200 m at 5000 m per hour is
        // 14.4, rounded to 14 minutes, which is 840 s.
        long minutes = Math.max(1, Math.round(metres / 5000 * 60));
        // Only "ru" gets Russian unit words; any other language, or none, falls back to English
        // here, whereas the Directions service localises its texts for many languages.
        JsonObject leg = obj("distance", obj("value", Math.round(metres), "text", distanceText(r.q("language"), metres)),
                "duration", obj("value", minutes * 60, "text", minutes + (r.q("language").equals("ru") ? " мин." : " mins")));
        // No API key is checked and the status is always OK here, with one leg and no steps; the
        // Directions service can answer REQUEST_DENIED, NOT_FOUND or ZERO_RESULTS, and it splits
        // each leg into steps.
        return ok(obj("status", "OK", "routes", arr(obj("legs", arr(leg), "overview_polyline", obj("points", polyline(from, to))))));
    }

    /** Points in Google's encoded polyline format: each coordinate's change from the last, in 1e-5 degrees, as 5-bit groups. */
    private static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int k = 0; k < 2; k++) {
                long value = Math.round(point[k] * 1e5), delta = value - last[k];
                last[k] = value;
                for (delta = delta < 0 ? ~(delta << 1) : delta << 1; delta >= 0x20; delta >>= 5) out.append((char) ((0x20 | (delta & 0x1f)) + 63));
                out.append((char) (delta + 63));
            }
        }
        return out.toString();
    }

    private static String distanceText(String lang, double metres) {
        boolean ru = lang.equals("ru");
        if (metres < 1000) return Math.round(metres) + (ru ? " м" : " m");
        return String.format(new Locale(lang), "%.1f %s", metres / 1000, ru ? "км" : "km");
    }

    /** Open now by the place's daily hours [from, to), in the city's time. */
    private static boolean isOpen(JsonObject p) {
        ZonedDateTime now = ZonedDateTime.now(CITY_TIME);
        double hour = now.getHour() + now.getMinute() / 60.0;
        JsonArray hours = p.getAsJsonArray("hours");
        return hour >= hours.get(0).getAsInt() && hour < hours.get(1).getAsInt();
    }

    private static void parseForm(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** The parts of a multipart/form-data body: name -> {file name or null, content}. */
    private static Map<String, Object[]> multipart(Req r) {
        Map<String, Object[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.header("Content-Type"));
        if (!boundary.find()) return parts;
        byte[] separator = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(r.body, separator, 0);
        while (at >= 0) {
            int start = at + separator.length + 2;
            int next = indexOf(r.body, separator, start);
            int headEnd = indexOf(r.body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) parts.put(name.group(1), new Object[]{file.find() ? file.group(1) : null, Arrays.copyOfRange(r.body, headEnd + 4, next - 2)});
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int n = 0; n < needle.length; n++) if (hay[k + n] != needle[n]) continue outer;
            return k;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
