// Stand-in for the account, device and weather servers that can't be had here: one in-memory HTTP server seeded from seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Account API (/account/v1/usermgt/...), device API (/oauth/token, /api/v4/...) and the two weather APIs, with their
 * state in memory. Robolectric loads test classes once per sandbox, so every copy of this class hands its calls to the
 * one the system class loader holds: one server and one state per JVM.
 */
public final class StandInServer {
    private static final Class<?> HOME = home();
    private static final Gson GSON = new Gson();
    private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private static final Map<String, String[]> tokens = new HashMap<>();   // token -> kind, email, session id
    private static final Map<String, String[]> sessions = new HashMap<>(); // session id -> email, auth token, refresh token
    private static final List<JsonObject> devices = new ArrayList<>();
    private static final Map<String, JsonArray> records = new HashMap<>(); // serial -> checkpoints reset
    private static final JsonArray activities = new JsonArray();
    private static JsonObject seed;
    private static int seq, deviceIds, checkpointIds;
    private static HttpServer server;

    static {
        if (HOME == null) load();
    }

    private StandInServer() {
    }

    /** Starts the server once per JVM on a free port, points the app at it through "lg.server" and returns its base URL. */
    public static synchronized String shared() {
        if (HOME != null) return (String) relay("shared");
        if (server == null) start(0, true);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("lg.server", base);
        return base;
    }

    /** The body authenticate answers for these credentials: what the sign-in page hands to the app's "Android" bridge. */
    public static synchronized String authenticateReply(String email, String password) {
        if (HOME != null) return (String) relay("authenticateReply", email, password);
        try {
            return authenticate(email, password).toString();
        } catch (Fail f) {
            return f.body.toString();
        }
    }

    /** Makes every auth and access token issued so far stale, and with them their sessions until refreshed; refresh tokens stay valid. */
    public static synchronized void expireTokens() {
        if (HOME != null) {
            relay("expireTokens");
            return;
        }
        tokens.values().removeIf(t -> t[0].equals("auth") || t[0].equals("access"));
    }

    /** The registered device with this serial as /api/v4/devices/details gives it (JSON), or null. */
    public static synchronized String device(String serial) {
        if (HOME != null) return (String) relay("device", serial);
        for (JsonObject d : devices) if (str(d, "serial_number").equals(serial)) return d.toString();
        return null;
    }

    /** The maintenance records (checkpoints reset) of the device with this serial, as a JSON array. */
    public static synchronized String records(String serial) {
        if (HOME != null) return (String) relay("records", serial);
        return records.getOrDefault(serial, new JsonArray()).toString();
    }

    /** The account of this email (JSON, with its password and status), or null. */
    public static synchronized String account(String email) {
        if (HOME != null) return (String) relay("account", email);
        JsonObject a = accounts.get(key(email));
        return a == null ? null : a.toString();
    }

    /** The user activities reported so far (email, part_id, activity), as a JSON array. */
    public static synchronized String activities() {
        if (HOME != null) return (String) relay("activities");
        return activities.toString();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, false);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static Class<?> home() {
        try {
            Class<?> c = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == StandInServer.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object relay(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return HOME.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // the dispatcher thread takes its daemon flag from the thread that starts it: tests' JVMs may end, main's waits
    private static void start(int port, boolean daemon) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start);
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void load() {
        try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("id", accounts.size() + 1);
            accounts.put(key(str(a, "email")), a);
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            Map<String, String> p = new HashMap<>();
            e.getAsJsonObject().entrySet().forEach(kv -> p.put(kv.getKey(), kv.getValue().getAsString()));
            register(p.get("email"), p);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String raw = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject json = type.contains("json") && !raw.isEmpty() ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
            if (type.contains("form")) p.putAll(form(raw));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) p.putIfAbsent("access_token", auth.substring(7));
            synchronized (StandInServer.class) {
                body = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, json);
            }
        } catch (Fail f) {
            code = f.code;
            body = f.body;
        } catch (RuntimeException e) {
            code = e instanceof NumberFormatException || e instanceof IllegalStateException || e instanceof JsonParseException ? 400 : 500;
            body = fail(code, code, String.valueOf(e)).body;
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static JsonElement route(String method, String path, Map<String, String> p, JsonObject b) {
        if (path.startsWith("/account/v1/usermgt/")) return account(path.substring(20), p, b);
        String call = method + " " + path;
        switch (call) {
            case "POST /oauth/token": return oauth(p);
            case "GET /api/v4/ads/weather": return seed.get("weather_ad");
            case "GET /data/2.5/weather": return weather(p);
            case "GET /v1/forecast.json": return forecast(p);
        }
        if (!path.startsWith("/api/v4/")) throw fail(404, 404, "No such resource: " + call);
        String me = token(p.get("access_token"), "access")[1];
        switch (call) {
            case "GET /api/v4/devices": return list(me, false);
            case "GET /api/v4/devices/details": return list(me, true);
            case "POST /api/v4/devices": return register(me, p);
            case "PUT /api/v4/devices/hours": return view(follow(apply(mine(me, "serial_number", p.get("serial_number")), p)), false);
            case "GET /api/v4/devices/records": return records.getOrDefault(str(mine(me, "serial_number", p.get("serial_number")), "serial_number"), new JsonArray());
            case "GET /api/v4/devices/mc_details": return serviceItem(Integer.parseInt(p.get("id")));
            case "GET /api/v4/devices/seasonal_maintenance":
                for (JsonElement c : mine(me, "serial_number", p.get("serial_number")).getAsJsonArray("device_maintenance_checkpoints")) {
                    if (str(c.getAsJsonObject(), "name").equals("SEASONAL MAINTENANCE")) return c;
                }
                throw fail(404, 404, "No seasonal maintenance for this device");
            case "POST /api/v4/user_activity":
                activities.add(obj("email", me, "part_id", p.get("part_id"), "activity", p.get("activity"), "created_at", Instant.now().toString()));
                return obj("msg", "Activity recorded");
        }
        String[] parts = path.split("/");
        if (method.equals("PUT") && path.matches("/api/v4/devices/\\d+")) return view(follow(apply(mine(me, "id", parts[4]), p)), false);
        if (method.equals("PUT") && path.matches("/api/v4/device_maintenance_checkpoints/\\d+")) return checkpoint(me, Integer.parseInt(parts[4]), p);
        throw fail(404, 404, "No such resource: " + call);
    }

    // ---- account API

    private static JsonElement account(String op, Map<String, String> q, JsonObject b) {
        switch (op) {
            case "authenticate":
                return authenticate(str(b, "email"), str(b, "password"));
            case "tokensignin": {
                String[] t = token(q.get("token"), "auth");
                return obj("access_token", issue("access", t[1], null), "refresh_token", sessions.get(t[2])[2], "expires_in", 7200, "token_type", "Bearer");
            }
            case "refreshauthenticationtoken": {
                String[] t = token(str(b, "refreshToken"), "refresh"), s = sessions.get(t[2]);
                tokens.remove(s[1]);
                tokens.remove(s[2]);
                s[1] = issue("auth", s[0], t[2]);
                s[2] = issue("refresh", s[0], t[2]);
                return obj("refreshToken", s[2], "refreshTokenExpiration", expiry(30 * 24), "authToken", s[1], "authTokenExpiration", expiry(1));
            }
            case "generateresetpasswordtoken": {
                JsonObject a = accounts.get(key(str(b, "email")));
                if (a == null) throw fail(404, 1003, "No account for this email");
                issue("reset", str(a, "email"), null);
                return obj("email", str(a, "email"), "message", "A link to reset the password was sent");
            }
            case "generatecreateaccounttoken": {
                String email = key(str(b, "email"));
                if (email.isEmpty() || str(b, "password").isEmpty()) throw fail(400, 400, "Email and password are required");
                if (accounts.containsKey(email)) throw fail(409, 1000, "An account with this email exists");
                JsonObject a = obj("email", email, "password", str(b, "password"), "firstName", "", "lastName", "", "phone", "", "zipcode", "",
                        "status", "AccountVerificationPending", "id", accounts.size() + 1);
                accounts.put(email, a);
                issue("verify", email, null);
                return obj("email", email, "status", str(a, "status"));
            }
            case "manage": {
                JsonObject a = accounts.get(key(str(b, "email")));
                String status = a == null ? "NotFound" : str(a, "status");
                throw fail(503, a == null ? 1003 : status.equals("Active") ? 1000 : status.equals("AccountVerificationPending") ? 1001 : 1002, status);
            }
            case "getaccountprofile":
                return profile(session(b));
            case "updateprofile": {
                JsonObject a = session(b);
                boolean complete = true;
                for (String k : new String[]{"firstName", "lastName", "phone", "zipcode"}) {
                    if (b.has(k)) a.addProperty(k, str(b, k));
                    complete &= !str(a, k).isEmpty();
                }
                if (complete && !str(a, "status").equals("AccountVerificationPending")) a.addProperty("status", "Active");
                return profile(a);
            }
            case "changepassword": {
                JsonObject a = session(b);
                if (!str(a, "password").equals(str(b, "oldPassword"))) throw fail(400, 400, "The current password is wrong");
                if (str(b, "newPassword").isEmpty()) throw fail(400, 400, "The new password is empty");
                a.addProperty("password", str(b, "newPassword"));
                String email = str(a, "email");
                sessions.values().removeIf(s -> s[0].equals(email));
                tokens.values().removeIf(t -> t[1].equals(email) && (t[0].equals("auth") || t[0].equals("refresh")));
                return signIn(a);
            }
            default:
                throw fail(404, 404, "No such operation: " + op);
        }
    }

    private static JsonObject authenticate(String email, String password) {
        JsonObject a = accounts.get(key(email));
        if (a == null || !str(a, "password").equals(password)) throw fail(401, 401, "Wrong email or password");
        return signIn(a);
    }

    private static JsonObject signIn(JsonObject a) {
        String email = str(a, "email"), sid = "session-" + (++seq);
        String[] s = {email, issue("auth", email, sid), issue("refresh", email, sid)};
        sessions.put(sid, s);
        JsonObject o = profile(a);
        o.addProperty("sessionId", sid);
        o.addProperty("authToken", s[1]);
        o.addProperty("authTokenExpiration", expiry(1));
        o.addProperty("refreshToken", s[2]);
        o.addProperty("refreshTokenExpiration", expiry(30 * 24));
        return o;
    }

    private static JsonObject profile(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("password");
        o.addProperty("username", str(a, "email"));
        return o;
    }

    private static JsonObject session(JsonObject b) {
        String[] s = sessions.get(str(b, "sessionId"));
        if (s == null || !tokens.containsKey(s[1])) throw fail(401, 401, "Unknown or expired session");
        return accounts.get(key(s[0]));
    }

    // ---- device API

    private static JsonElement oauth(Map<String, String> p) {
        String email, grant = String.valueOf(p.get("grant_type"));
        if (grant.equals("password")) {
            JsonObject a = accounts.get(key(p.get("username")));
            if (a == null || !str(a, "password").equals(p.get("password"))) throw fail(401, 401, "invalid_grant");
            email = str(a, "email");
        } else if (grant.equals("refresh_token")) {
            email = token(p.get("refresh_token"), "oauth")[1];
            tokens.remove(p.get("refresh_token"));
        } else {
            throw fail(400, 400, "unsupported_grant_type");
        }
        return obj("access_token", issue("access", email, null), "token_type", "bearer", "expires_in", 7200,
                "refresh_token", issue("oauth", email, null), "created_at", Instant.now().getEpochSecond());
    }

    private static JsonArray list(String email, boolean bodies) {
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) if (owner(d).equals(email)) out.add(view(d, bodies));
        return out;
    }

    private static JsonObject register(String email, Map<String, String> p) {
        String serial = String.valueOf(p.get("serial_number")), model = String.valueOf(p.get("model_number"));
        JsonObject product = null;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (model.equalsIgnoreCase(str(o, "mtd_model_number")) || model.equalsIgnoreCase(str(o, "sears_item_number"))) product = o;
        }
        if (product == null) return errors("Unknown model", "Model number " + model + " is not in our product catalogue.");
        for (JsonObject d : devices) {
            if (str(d, "serial_number").equalsIgnoreCase(serial)) return errors("Already registered", "Serial number " + serial + " is already registered.");
        }
        JsonObject a = accounts.get(key(email)), shown = product.deepCopy();
        shown.remove("plan");
        double hours = num(p, "total_run_hours") + num(p, "manual_hours");
        JsonObject d = obj("id", ++deviceIds, "mac_address", p.getOrDefault("mac_address", ""), "serial_number", serial, "model_number", model,
                "name", p.getOrDefault("name", str(product, "model_description")), "initial_run_hours", num(p, "initial_run_hours"),
                "total_run_hours", hours, "manual_hours", num(p, "manual_hours"), "total_battery_voltage", num(p, "total_battery_voltage"),
                "last_sync", p.getOrDefault("last_sync", ""), "last_hours_updated_at", Instant.now().toString(), "last_notification_hours", 0.0,
                "latitude", 0.0, "longitude", 0.0, "weather_notification_sent", false,
                "users", Collections.singletonList(obj("id", a.get("id"), "email", email, "first_name", str(a, "firstName"), "last_name", str(a, "lastName"))),
                "product", shown);
        JsonArray checkpoints = new JsonArray();
        for (JsonElement e : product.getAsJsonArray("plan")) {
            JsonObject step = e.getAsJsonObject();
            double every = step.get("every").getAsDouble(), start = every > 0 ? hours - hours % every : hours;
            JsonArray items = new JsonArray(), parts = new JsonArray();
            for (JsonElement id : step.getAsJsonArray("service_items")) items.add(serviceItem(id.getAsInt()));
            for (JsonElement part : shown.getAsJsonArray("parts")) {
                if (step.getAsJsonArray("parts").contains(part.getAsJsonObject().get("id"))) parts.add(part);
            }
            checkpoints.add(obj("id", ++checkpointIds, "name", str(step, "name"), "message", str(step, "message"), "status", 0,
                    "initial_run_hours", round(start), "trigger_run_hours", round(start + every), "remaining_hours", 0.0, "total_hours", every,
                    "grouped", step.get("grouped"), "notification_sent", false, "remaining_battery_charge", 0,
                    "total_battery_charge", str(step, "name").equals("BATTERY STATUS") ? 100 : 0, "service_items", items, "parts", parts));
        }
        d.add("device_maintenance_checkpoints", checkpoints);
        devices.add(d);
        return view(follow(d), false);
    }

    private static JsonObject apply(JsonObject d, Map<String, String> p) {
        for (String k : new String[]{"total_run_hours", "manual_hours", "initial_run_hours", "total_battery_voltage", "last_notification_hours", "latitude", "longitude"}) {
            if (p.containsKey(k)) d.addProperty(k, num(p, k));
        }
        for (String k : new String[]{"name", "mac_address", "last_sync"}) {
            if (!p.getOrDefault(k, "").isEmpty()) d.addProperty(k, p.get(k));
        }
        if (p.containsKey("total_run_hours")) d.addProperty("last_hours_updated_at", Instant.now().toString());
        return d;
    }

    // remaining hours follow the device's hours, the battery charge its voltage (11.8 V empty, 12.7 V full)
    private static JsonObject follow(JsonObject d) {
        double hours = d.get("total_run_hours").getAsDouble(), volts = d.get("total_battery_voltage").getAsDouble();
        for (JsonElement e : d.getAsJsonArray("device_maintenance_checkpoints")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("total_hours").getAsDouble() > 0) c.addProperty("remaining_hours", round(c.get("trigger_run_hours").getAsDouble() - hours));
            if (c.get("total_battery_charge").getAsInt() > 0) c.addProperty("remaining_battery_charge", Math.max(0, Math.min(100, Math.round((volts - 11.8) / 0.9 * 100))));
        }
        return d;
    }

    // status 1 closes the checkpoint into the device's records and opens the next one from the device's hours
    private static JsonObject checkpoint(String email, int id, Map<String, String> p) {
        for (JsonObject d : devices) {
            JsonArray checkpoints = d.getAsJsonArray("device_maintenance_checkpoints");
            for (int i = 0; owner(d).equals(email) && i < checkpoints.size(); i++) {
                JsonObject c = checkpoints.get(i).getAsJsonObject();
                if (c.get("id").getAsInt() != id) continue;
                if (p.containsKey("notification_sent")) c.addProperty("notification_sent", Boolean.parseBoolean(p.get("notification_sent")));
                if ("1".equals(p.get("status"))) {
                    double hours = d.get("total_run_hours").getAsDouble();
                    JsonObject next = c.deepCopy();
                    c.addProperty("status", 1);
                    c.addProperty("updated_at", Instant.now().toString());
                    records.computeIfAbsent(str(d, "serial_number"), k -> new JsonArray()).add(c);
                    next.addProperty("id", ++checkpointIds);
                    next.addProperty("initial_run_hours", hours);
                    next.addProperty("trigger_run_hours", round(hours + next.get("total_hours").getAsDouble()));
                    next.addProperty("notification_sent", false);
                    checkpoints.set(i, next);
                }
                return view(follow(d), false);
            }
        }
        throw fail(404, 404, "No such checkpoint");
    }

    // last_updated_at: whole days since the hours were last updated, which the app shows as days since the last mow
    private static JsonObject view(JsonObject d, boolean bodies) {
        JsonObject v = d.deepCopy();
        v.addProperty("last_updated_at", Duration.between(Instant.parse(str(d, "last_hours_updated_at")), Instant.now()).toDays());
        if (bodies) return v;
        for (JsonElement c : v.getAsJsonArray("device_maintenance_checkpoints")) {
            for (JsonElement item : c.getAsJsonObject().getAsJsonArray("service_items")) item.getAsJsonObject().remove("body");
        }
        return v;
    }

    private static JsonObject mine(String email, String field, String value) {
        for (JsonObject d : devices) if (owner(d).equals(email) && str(d, field).equals(value)) return d;
        throw fail(404, 404, "No such device");
    }

    private static String owner(JsonObject d) {
        return str(d.getAsJsonArray("users").get(0).getAsJsonObject(), "email");
    }

    private static JsonObject serviceItem(int id) {
        for (JsonElement e : seed.getAsJsonArray("service_items")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        throw fail(404, 404, "No such service item");
    }

    private static JsonObject errors(String title, String description) {
        return obj("errors", obj("title", title, "description", description));
    }

    // ---- weather

    private static JsonElement weather(Map<String, String> p) {
        // Answers from the seeded place nearest to lat and lon, with that place's fixed conditions
        // and name, and reads no API key. OpenWeatherMap reports measured weather for the
        // coordinates and answers 401 to a request without a valid appid.
        JsonObject place = place(num(p, "lat"), num(p, "lon")), w = place.getAsJsonObject("weather");
        String units = p.getOrDefault("units", "standard");
        long now = Instant.now().getEpochSecond();
        long[] sun = sun(place.get("lat").getAsDouble(), place.get("lon").getAsDouble(), now);
        return obj("coord", obj("lon", place.get("lon"), "lat", place.get("lat")),
                "weather", Collections.singletonList(obj("id", w.get("id"), "main", w.get("main"), "description", w.get("description"))),
                "main", obj("temp", temp(w, "temp", units), "temp_min", temp(w, "temp_min", units), "temp_max", temp(w, "temp_max", units), "humidity", w.get("humidity")),
                "dt", now, "sys", obj("country", place.get("country"), "sunrise", sun[0], "sunset", sun[1]), "name", place.get("name"), "cod", 200);
    }

    private static JsonElement forecast(Map<String, String> p) {
        // q is read only as "lat,lon" and, as in weather, resolved to the nearest seeded place,
        // with no key checked. A city or postal code, which the forecast service accepts, fails to
        // parse and gets a 400 here; a lone number without a comma gets a 500.
        String[] q = p.getOrDefault("q", "0,0").split(",");
        JsonObject place = place(Double.parseDouble(q[0].trim()), Double.parseDouble(q[1].trim()));
        JsonArray days = place.getAsJsonArray("forecast"), out = new JsonArray();
        // Dates follow mean solar days from the longitude, at 240 seconds per degree, so lon -90
        // shifts midnight by 6 hours. The service instead dates its days by the location's time
        // zone.
        long today = Math.floorDiv(Instant.now().getEpochSecond() + Math.round(place.get("lon").getAsDouble() * 240), 86400);
        for (int i = 0; i < Integer.parseInt(p.getOrDefault("days", "1")); i++) {
            // Seeded days repeat in a cycle: with 3 seeded days and days=5, the fourth and fifth
            // entries copy the first two, so the values are fixed, not forecasts.
            JsonObject f = days.get(i % days.size()).getAsJsonObject();
            out.add(obj("date", LocalDate.ofEpochDay(today + i).toString(), "day", obj("maxtemp_f", f.get("max"), "mintemp_f", f.get("min"),
                    "maxtemp_c", round((f.get("max").getAsDouble() - 32) * 5 / 9), "mintemp_c", round((f.get("min").getAsDouble() - 32) * 5 / 9),
                    "condition", obj("text", f.get("text"), "icon", "//cdn.apixu.com/weather/64x64/day/" + f.get("icon") + ".png"))));
        }
        return obj("location", obj("name", place.get("name"), "lat", place.get("lat"), "lon", place.get("lon")), "forecast", obj("forecastday", out));
    }

    private static JsonObject place(double lat, double lon) {
        JsonObject best = null;
        double nearest = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            double la = Math.toRadians(o.get("lat").getAsDouble()), lb = Math.toRadians(lat);
            double cos = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(Math.toRadians(o.get("lon").getAsDouble() - lon));
            double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (angle < nearest) {
                nearest = angle;
                best = o;
            }
        }
        return best;
    }

    private static double temp(JsonObject w, String key, String units) {
        double f = w.get(key).getAsDouble();
        return units.equals("imperial") ? f : round((f - 32) * 5 / 9 + (units.equals("metric") ? 0 : 273.15));
    }

    // sunrise and sunset (epoch seconds) of the place's local solar day, by the standard sunrise equation
    private static long[] sun(double lat, double lon, long now) {
        double jStar = Math.floorDiv(now + Math.round(lon * 240), 86400) - 10957 - lon / 360; // local noon, days since J2000.0
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397))), phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double w = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 360;
        return new long[]{946728000L + Math.round((transit - w) * 86400), 946728000L + Math.round((transit + w) * 86400)};
    }

    // ---- helpers

    private static String issue(String kind, String email, String session) {
        String t = String.format(Locale.ROOT, "%s-%06d", kind, ++seq);
        tokens.put(t, new String[]{kind, email, session});
        return t;
    }

    private static String[] token(String t, String kind) {
        String[] v = t == null ? null : tokens.get(t);
        if (v == null || !v[0].equals(kind)) throw fail(401, 401, "Invalid or expired token");
        return v;
    }

    private static String expiry(int hours) {
        return Instant.now().plus(Duration.ofHours(hours)).toString();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static Fail fail(int http, int code, String message) {
        return new Fail(http, obj("responseStatus", obj("code", code, "message", message)));
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }
}
