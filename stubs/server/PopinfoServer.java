// Stand-in for the vendor's Popinfo server (its users, events, event-action and static hosts): one loopback HTTP server doing their work.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every endpoint the SDK calls, on 127.0.0.1 only:
 * users: register (issues the popinfo_id), status, segment_form (an HTML page carrying the form
 * as JSON in its script element popinfo_segment_form), segment (the device's segments), messages
 * (newest first, at most num); events: event log; event-action: conditions (Last-Modified, 304
 * when unchanged), _matched, _countup; static: the whitelist with its hash (Last-Modified, 304).
 * JSON answers use the envelope {"status":"OK","result":{..}}; errors are {"status":"NG",
 * "result":{"ecode":..,"error":{"en":..,"ja":..}}} (E400 bad request, E403 other app, E404
 * unknown device, condition or endpoint, E503 made to fail by a test). Tests and the start command
 * use start(port)/stop and the data methods below (what the vendor's console would set up, and
 * what a test checks).
 */
public final class PopinfoServer {

    public static final int DEFAULT_PORT = 18091;

    private static final Set<String> STATUS_KEYS = new HashSet<>(Arrays.asList(
            "push_enabled", "enabled", "location_enabled", "wifi_enabled", "bluetooth_enabled"));
    private static final String PERIOD_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, App> apps = new HashMap<>();
    private final Map<Long, Message> messages = new TreeMap<>();
    private final Set<String> failingPaths = new HashSet<>();
    private final List<Route> routes = new ArrayList<>();
    private long nextMessageId = 1;

    private HttpServer httpServer;
    private ExecutorService executor;

    public PopinfoServer() {
        routes.add(new Route("POST", "/api/3.0/users/register/android/([^/]+)/?", this::register));
        routes.add(new Route("POST", "/api/3.0/users/status/android/([^/]+)/([^/]+)/?", this::status));
        routes.add(new Route("GET", "/api/3.0/users/segment_form/android/([^/]+)/?", this::segmentForm));
        routes.add(new Route("GET|POST", "/api/3.0/users/segment/android/([^/]+)/([^/]+)/?", this::segments));
        routes.add(new Route("GET", "/api/3.0/users/messages/android/([^/]+)/?", this::messageList));
        routes.add(new Route("POST", "/api/3.0/event/log/android/([^/]+)/([^/]+)/?", this::eventLog));
        routes.add(new Route("GET", "/api/3.0/event/whitelist/android/([^/]+)\\.json", this::whitelist));
        routes.add(new Route("POST", "/v1/condition/_matched", this::matched));
        routes.add(new Route("POST", "/v1/condition/_countup", this::countUp));
        routes.add(new Route("GET", "/v1/condition/android/([^/]+)/?", this::conditions));
    }

    // ---- life cycle

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public synchronized PopinfoServer start(int port) throws IOException {
        if (httpServer != null) {
            throw new IllegalStateException("already started on port " + getPort());
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        created.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "popinfo-server");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.start();
        httpServer = created;
        return this;
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return httpServer == null ? -1 : httpServer.getAddress().getPort();
    }

    /** The value for the manifest meta-data POPINFO_SERVER_BASE_URL, e.g. http://127.0.0.1:18091. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- data set up and read by tests and the start command

    /** A copy of the device record (popinfo_id, app_id, token, tokens, status, segments, ...), or null. */
    public synchronized JSONObject getDevice(String popinfoId) {
        Device device = devices.get(popinfoId);
        return device == null ? null : device.toJson();
    }

    /** Copies of the events received for the device, oldest first. */
    public synchronized List<JSONObject> getEvents(String popinfoId) {
        List<JSONObject> copies = new ArrayList<>();
        Device device = devices.get(popinfoId);
        if (device != null) {
            for (JSONObject event : device.events) {
                copies.add(copy(event));
            }
        }
        return copies;
    }

    /**
     * Stores a message for the device and answers its id. Fields: title (required), content,
     * content_type (default text/plain), url, icon, shop, group, alert (the push text; default
     * the content of a text/plain message, else the title). The server stamps id and sent.
     */
    public synchronized long addMessage(String popinfoId, JSONObject fields) {
        Device device = devices.get(popinfoId);
        if (device == null) {
            throw new IllegalArgumentException("unknown popinfo_id " + popinfoId);
        }
        if (fields.optString("title", "").length() == 0) {
            throw new IllegalArgumentException("a message needs a title");
        }
        JSONObject json = copy(fields);
        long id = nextMessageId++;
        try {
            json.put("id", id);
            json.put("content", fields.optString("content", ""));
            json.put("content_type", fields.optString("content_type", "text/plain"));
            json.put("url", fields.optString("url", ""));
            json.put("icon", fields.optString("icon", ""));
            json.put("shop", fields.optString("shop", ""));
            json.put("group", fields.optString("group", ""));
            json.put("sent", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        messages.put(id, new Message(id, popinfoId, json));
        return id;
    }

    /**
     * The push data the server sends for the message: id, message (the alert text in Base64),
     * title, icon, url, group and the popinfo_id it was sent to.
     */
    public synchronized Map<String, String> getPushPayload(long messageId) {
        Message message = messages.get(messageId);
        if (message == null) {
            throw new IllegalArgumentException("unknown message " + messageId);
        }
        JSONObject json = message.json;
        String title = json.optString("title");
        String alert = json.has("alert") ? json.optString("alert")
                : "text/plain".equals(json.optString("content_type")) && json.optString("content").length() > 0
                ? json.optString("content") : title;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(messageId));
        data.put("message", Base64.getEncoder().encodeToString(alert.getBytes(StandardCharsets.UTF_8)));
        data.put("title", title);
        data.put("icon", json.optString("icon"));
        data.put("url", json.optString("url"));
        data.put("group", json.optString("group"));
        data.put("popinfo_id", message.popinfoId);
        return data;
    }

    /**
     * Adds or replaces a condition of the app. It needs condition_id, max_total_count,
     * max_total_count_per_day (0 = no limit), category, target, is_active, trigger {event_name [],
     * period [{start, end}] in yyyy-MM-dd'T'HH:mm:ssZ} and content {delivery_id, message_id,
     * script}; action_type defaults to "inapp".
     */
    public synchronized void putCondition(String appId, JSONObject condition) {
        try {
            long id = condition.getLong("condition_id");
            condition.getInt("max_total_count");
            condition.getInt("max_total_count_per_day");
            condition.getString("category");
            condition.getString("target");
            condition.getBoolean("is_active");
            JSONObject trigger = condition.getJSONObject("trigger");
            trigger.getJSONArray("event_name");
            JSONArray periods = trigger.getJSONArray("period");
            for (int i = 0; i < periods.length(); i++) {
                parsePeriodTime(periods.getJSONObject(i).getString("start"));
                parsePeriodTime(periods.getJSONObject(i).getString("end"));
            }
            JSONObject content = condition.getJSONObject("content");
            content.getString("delivery_id");
            content.getString("message_id");
            content.getString("script");
            App app = app(appId);
            app.conditions.put(id, copy(condition));
            app.conditionsModified = nextModified(app.conditionsModified);
        } catch (JSONException | ParseException e) {
            throw new IllegalArgumentException("malformed condition: " + e.getMessage(), e);
        }
    }

    /** How many count-ups the device sent for the condition (all days). */
    public synchronized int getCountUps(String popinfoId, long conditionId) {
        Device device = devices.get(popinfoId);
        if (device == null) {
            return 0;
        }
        Count count = device.counts.get(conditionId);
        return count == null ? 0 : count.total;
    }

    /** Replaces the app's whitelist: entries {type: BSSID|ESSID|iBeacon|BLU300, name, rssi, rssi_out}. */
    public synchronized void setWhitelist(String appId, JSONArray whitelist) {
        App app = app(appId);
        app.whitelist = new JSONArray();
        try {
            for (int i = 0; i < whitelist.length(); i++) {
                JSONObject entry = whitelist.getJSONObject(i);
                entry.getString("type");
                entry.getString("name");
                entry.getInt("rssi");
                entry.getInt("rssi_out");
                app.whitelist.put(copy(entry));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("malformed whitelist: " + e.getMessage(), e);
        }
        app.whitelistModified = nextModified(app.whitelistModified);
    }

    /**
     * Sets the app's segment groups, each {key_id, key, title, multiple, options [{value,
     * label}]}. Without groups any segments are accepted.
     */
    public synchronized void setSegmentGroups(String appId, JSONArray groups) {
        app(appId).segmentGroups = new JSONArray();
        try {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                group.getInt("key_id");
                group.getString("key");
                group.getJSONArray("options");
                app(appId).segmentGroups.put(copy(group));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("malformed segment groups: " + e.getMessage(), e);
        }
    }

    /** Requests whose path contains pathPart are answered with error E503 until cleared. */
    public synchronized void failRequests(String pathPart) {
        failingPaths.add(pathPart);
    }

    public synchronized void clearFailures() {
        failingPaths.clear();
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = error(500, "E500", "Internal error: " + e, "内部エラー");
        }
        byte[] body = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        synchronized (this) {
            for (String part : failingPaths) {
                if (path.contains(part)) {
                    return error(200, "E503", "Service unavailable", "ただいまサービスを利用できません");
                }
            }
        }
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            if (!method.matches(route.methods)) {
                return error(405, "E405", "Method not allowed", "許可されていないメソッドです");
            }
            Request request = new Request(exchange, matcher);
            synchronized (this) {
                return route.handler.handle(request);
            }
        }
        return error(404, "E404", "No such endpoint", "エンドポイントがありません");
    }

    // ---- endpoints (called holding the server's lock)

    private Reply register(Request request) {
        String appId = request.group(1);
        JSONObject body = request.json();
        if (body == null) {
            return badRequest("The body is not JSON");
        }
        String token = body.optString("token", "");
        if (token.length() == 0) {
            return badRequest("token is required");
        }
        String popinfoId = body.isNull("popinfo_id") ? null : body.optString("popinfo_id", null);
        Device known = popinfoId == null ? null : devices.get(popinfoId);
        if (known != null && !known.appId.equals(appId)) {
            return forbidden();
        }
        Device device = findOrCreateDevice(appId, token, known);
        device.model = body.optString("model", device.model);
        device.osVersion = body.optString("os_version", device.osVersion);
        device.appVersion = body.optString("app_version", device.appVersion);
        device.sdkVersion = body.optString("sdk_version", device.sdkVersion);
        device.userAgent = request.header("User-Agent");
        if (body.has("push_enabled")) {
            put(device.status, "push_enabled", body.optBoolean("push_enabled"));
        }
        JSONObject result = new JSONObject();
        put(result, "popinfo_id", device.popinfoId);
        put(result, "token", device.token);
        put(result, "registered_at", device.registeredAt);
        put(result, "status", copy(device.status));
        return ok(result);
    }

    private Reply status(Request request) {
        Device device = devices.get(request.group(2));
        Reply refused = checkDevice(device, request.group(1));
        if (refused != null) {
            return refused;
        }
        JSONObject body = request.json();
        JSONObject values = body == null ? null : body.optJSONObject("status");
        if (values == null) {
            return badRequest("status is required");
        }
        Iterator<String> keys = values.keys();
        Map<String, Boolean> accepted = new LinkedHashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = values.opt(key);
            if (!STATUS_KEYS.contains(key) || !(value instanceof Boolean)) {
                return badRequest("Unknown status value: " + key);
            }
            accepted.put(key, (Boolean) value);
        }
        for (Map.Entry<String, Boolean> entry : accepted.entrySet()) {
            put(device.status, entry.getKey(), entry.getValue());
        }
        device.userAgent = request.header("User-Agent");
        device.updatedAt = System.currentTimeMillis();
        JSONObject result = new JSONObject();
        put(result, "popinfo_id", device.popinfoId);
        put(result, "status", copy(device.status));
        return ok(result);
    }

    /** The form page: an HTML form, with the groups and the device's values as JSON in its script element popinfo_segment_form. */
    private Reply segmentForm(Request request) {
        Device device = devices.get(request.group(1));
        if (device == null) {
            return unknownDevice();
        }
        Reply reply = new Reply(200, formHtml(device, app(device.appId)));
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    private Reply segments(Request request) {
        Device device = devices.get(request.group(2));
        Reply refused = checkDevice(device, request.group(1));
        if (refused != null) {
            return refused;
        }
        if (request.method().equals("POST")) {
            JSONObject posted = segmentsOf(request.json());
            if (posted == null) {
                return badRequest("segments is required");
            }
            String problem = checkSegments(app(device.appId), posted);
            if (problem != null) {
                return badRequest(problem);
            }
            device.segments = posted;
            device.updatedAt = System.currentTimeMillis();
        }
        JSONObject result = new JSONObject();
        put(result, "popinfo_id", device.popinfoId);
        put(result, "segments", copy(device.segments));
        return ok(result);
    }

    /** The device's messages, newest first, at most num of them (all without num). */
    private Reply messageList(Request request) {
        Device device = devices.get(request.group(1));
        if (device == null) {
            return unknownDevice();
        }
        long limit = parseLong(request.query("num"), 0);
        List<JSONObject> found = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.popinfoId.equals(device.popinfoId)) {
                found.add(0, copy(message.json));
            }
        }
        if (limit > 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        JSONObject result = new JSONObject();
        put(result, "popinfo_id", device.popinfoId);
        put(result, "trigger", request.query("trigger"));
        put(result, "messages", new JSONArray(found));
        return ok(result);
    }

    private Reply eventLog(Request request) {
        Device device = devices.get(request.group(2));
        Reply refused = checkDevice(device, request.group(1));
        if (refused != null) {
            return refused;
        }
        JSONObject body = request.json();
        JSONArray events = body == null ? null : body.optJSONArray("events");
        if (events == null) {
            return badRequest("events is required");
        }
        String trigger = request.query("trigger");
        long receivedAt = System.currentTimeMillis();
        List<JSONObject> accepted = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || event.optString("name", "").length() == 0
                    || event.optString("timestamp", "").length() == 0) {
                return badRequest("Event " + i + " has no name or timestamp");
            }
            JSONObject stored = new JSONObject();
            put(stored, "name", event.optString("name"));
            put(stored, "timestamp", event.optString("timestamp"));
            put(stored, "value", event.optString("value", ""));
            put(stored, "trigger", trigger);
            put(stored, "received_at", receivedAt);
            accepted.add(stored);
        }
        device.events.addAll(accepted);
        JSONObject result = new JSONObject();
        put(result, "popinfo_id", device.popinfoId);
        put(result, "trigger", trigger);
        put(result, "accepted", accepted.size());
        put(result, "total", device.events.size());
        return ok(result);
    }

    private Reply conditions(Request request) {
        String appId = request.group(1);
        Reply refused = checkDevice(devices.get(request.query("popinfo_id")), appId);
        if (refused != null) {
            return refused;
        }
        App app = app(appId);
        long ifModifiedSince = request.ifModifiedSince();
        if (ifModifiedSince > 0 && app.conditionsModified <= ifModifiedSince) {
            return notModified();
        }
        JSONArray list = new JSONArray();
        for (JSONObject condition : app.conditions.values()) {
            JSONObject shown = copy(condition);
            shown.remove("content");
            list.put(shown);
        }
        JSONObject result = new JSONObject();
        put(result, "conditions", list);
        return lastModified(ok(result), app.conditionsModified);
    }

    private Reply matched(Request request) {
        JSONObject body = request.json();
        if (body == null) {
            return badRequest("The body is not JSON");
        }
        String popinfoId = request.query("popinfo_id");
        Device device = devices.get(popinfoId);
        Reply refused = checkDevice(device, body.optString("appli_id", ""));
        if (refused != null) {
            return refused;
        }
        JSONArray ids = body.optJSONArray("condition_id");
        if (ids == null) {
            return badRequest("condition_id is required");
        }
        App app = app(device.appId);
        long now = System.currentTimeMillis();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject condition = app.conditions.get(ids.optLong(i, -1));
            if (condition == null || !applies(condition, device, now)) {
                continue;
            }
            JSONObject result = new JSONObject();
            put(result, "action_type", condition.optString("action_type", "inapp"));
            put(result, "condition_id", String.valueOf(condition.optLong("condition_id")));
            put(result, "content", copy(condition.optJSONObject("content")));
            return ok(result);
        }
        JSONObject result = new JSONObject();
        put(result, "action_type", "ignore");
        return ok(result);
    }

    private Reply countUp(Request request) {
        JSONObject body = request.json();
        if (body == null) {
            return badRequest("The body is not JSON");
        }
        String popinfoId = request.query("popinfo_id");
        if (popinfoId == null || !popinfoId.equals(body.optString("popinfo_id"))) {
            return badRequest("popinfo_id differs between query and body");
        }
        Device device = devices.get(popinfoId);
        Reply refused = checkDevice(device, body.optString("appli_id", ""));
        if (refused != null) {
            return refused;
        }
        long conditionId = parseLong(body.optString("condition_id", ""), -1);
        if (!app(device.appId).conditions.containsKey(conditionId)) {
            return error(200, "E404", "Unknown condition", "条件がありません");
        }
        Count count = device.counts.get(conditionId);
        if (count == null) {
            count = new Count();
            device.counts.put(conditionId, count);
        }
        String today = today();
        count.total++;
        count.daily.put(today, count.daily.containsKey(today) ? count.daily.get(today) + 1 : 1);
        JSONObject result = new JSONObject();
        put(result, "condition_id", String.valueOf(conditionId));
        put(result, "total_count", count.total);
        put(result, "daily_count", count.daily.get(today));
        return ok(result);
    }

    private Reply whitelist(Request request) {
        App app = app(request.group(1));
        long ifModifiedSince = request.ifModifiedSince();
        if (ifModifiedSince > 0 && app.whitelistModified <= ifModifiedSince) {
            return notModified();
        }
        JSONObject result = new JSONObject();
        put(result, "hash", sha1(app.whitelist.toString()));
        put(result, "whitelist", copy(app.whitelist));
        return lastModified(ok(result), app.whitelistModified);
    }

    // ---- rules

    private Device findOrCreateDevice(String appId, String token, Device known) {
        Device device = known;
        if (device == null) {
            for (Device candidate : devices.values()) {
                if (candidate.appId.equals(appId) && candidate.tokens.contains(token)) {
                    device = candidate;
                    break;
                }
            }
        }
        long now = System.currentTimeMillis();
        if (device == null) {
            device = new Device(UUID.randomUUID().toString().replace("-", ""), appId, now);
            devices.put(device.popinfoId, device);
        }
        if (!token.equals(device.token)) {
            device.token = token;
            device.tokens.add(token);
        }
        device.updatedAt = now;
        return device;
    }

    /** Active, within one of its periods, and under its total and daily counts for the device. */
    private boolean applies(JSONObject condition, Device device, long now) {
        if (!condition.optBoolean("is_active")) {
            return false;
        }
        JSONObject trigger = condition.optJSONObject("trigger");
        JSONArray periods = trigger == null ? null : trigger.optJSONArray("period");
        boolean inPeriod = false;
        for (int i = 0; periods != null && i < periods.length(); i++) {
            JSONObject period = periods.optJSONObject(i);
            try {
                if (parsePeriodTime(period.getString("start")) <= now && now <= parsePeriodTime(period.getString("end"))) {
                    inPeriod = true;
                    break;
                }
            } catch (JSONException | ParseException e) {
                return false;
            }
        }
        if (!inPeriod) {
            return false;
        }
        Count count = device.counts.get(condition.optLong("condition_id"));
        int total = count == null ? 0 : count.total;
        Integer daily = count == null ? null : count.daily.get(today());
        int maxTotal = condition.optInt("max_total_count");
        int maxDaily = condition.optInt("max_total_count_per_day");
        return (maxTotal <= 0 || total < maxTotal) && (maxDaily <= 0 || (daily == null ? 0 : daily) < maxDaily);
    }

    private String checkSegments(App app, JSONObject posted) {
        if (app.segmentGroups.length() == 0) {
            return null;
        }
        Iterator<String> names = posted.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject group = null;
            for (int i = 0; i < app.segmentGroups.length(); i++) {
                if (name.equals(app.segmentGroups.optJSONObject(i).optString("key"))) {
                    group = app.segmentGroups.optJSONObject(i);
                }
            }
            if (group == null) {
                return "Unknown segment group: " + name;
            }
            JSONArray values = posted.optJSONArray(name);
            if (values == null) {
                return "Segment values must be a list: " + name;
            }
            if (!group.optBoolean("multiple") && values.length() > 1) {
                return "Only one value allowed: " + name;
            }
            for (int v = 0; v < values.length(); v++) {
                if (!hasChoice(group, values.optString(v))) {
                    return "Unknown value for " + name + ": " + values.optString(v);
                }
            }
        }
        return null;
    }

    private static boolean hasChoice(JSONObject group, String value) {
        JSONArray options = group.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            if (value.equals(options.optJSONObject(i).optString("value"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject segmentsOf(JSONObject body) {
        if (body == null || body.optJSONObject("segments") == null) {
            return null;
        }
        JSONObject segments = body.optJSONObject("segments");
        JSONObject lists = new JSONObject();
        Iterator<String> names = segments.keys();
        while (names.hasNext()) {
            String name = names.next();
            Object value = segments.opt(name);
            put(lists, name, value instanceof JSONArray ? value : new JSONArray().put(String.valueOf(value)));
        }
        return lists;
    }

    private String formHtml(Device device, App app) {
        JSONArray form = new JSONArray();
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < app.segmentGroups.length(); i++) {
            JSONObject group = copy(app.segmentGroups.optJSONObject(i));
            String key = group.optString("key");
            JSONArray chosen = device.segments.optJSONArray(key);
            put(group, "select", chosen == null ? new JSONArray() : copy(chosen));
            form.put(group);
            fields.append("<label>").append(escape(group.optString("title", key))).append("</label>");
            fields.append("<select name=\"").append(escape(key)).append('"')
                    .append(group.optBoolean("multiple") ? " multiple" : "").append('>');
            JSONArray options = group.optJSONArray("options");
            for (int o = 0; options != null && o < options.length(); o++) {
                JSONObject option = options.optJSONObject(o);
                String value = option.optString("value");
                boolean selected = false;
                for (int c = 0; chosen != null && c < chosen.length(); c++) {
                    selected |= value.equals(chosen.optString(c));
                }
                fields.append("<option value=\"").append(escape(value)).append('"')
                        .append(selected ? " selected" : "").append('>')
                        .append(escape(option.optString("label", value))).append("</option>");
            }
            fields.append("</select>");
        }
        JSONObject data = new JSONObject();
        put(data, "segments", form);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<script type=\"application/json\" id=\"popinfo_segment_form\">" + data + "</script>"
                + "</head><body><form method=\"post\" action=\"/api/3.0/users/segment/android/"
                + escape(device.appId) + "/" + escape(device.popinfoId) + "/\">"
                + fields + "<input type=\"submit\"></form></body></html>";
    }

    private Reply checkDevice(Device device, String appId) {
        if (device == null) {
            return unknownDevice();
        }
        if (!device.appId.equals(appId)) {
            return forbidden();
        }
        return null;
    }

    private App app(String appId) {
        App app = apps.get(appId);
        if (app == null) {
            app = new App();
            apps.put(appId, app);
        }
        return app;
    }

    /** Whole seconds (HTTP dates have no less), always later than the previous value. */
    private static long nextModified(long previous) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        return Math.max(now, previous + 1000);
    }

    private static long parsePeriodTime(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PERIOD_FORMAT, Locale.US);
        return format.parse(text).getTime();
    }

    private static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TOKYO);
        return format.format(System.currentTimeMillis());
    }

    // ---- envelope

    private static Reply ok(JSONObject result) {
        JSONObject envelope = new JSONObject();
        put(envelope, "status", "OK");
        put(envelope, "result", result);
        return new Reply(200, envelope.toString());
    }

    private static Reply error(int code, String ecode, String en, String ja) {
        JSONObject messages = new JSONObject();
        put(messages, "en", en);
        put(messages, "ja", ja);
        JSONObject result = new JSONObject();
        put(result, "ecode", ecode);
        put(result, "error", messages);
        JSONObject envelope = new JSONObject();
        put(envelope, "status", "NG");
        put(envelope, "result", result);
        return new Reply(code, envelope.toString());
    }

    private static Reply badRequest(String en) {
        return error(200, "E400", en, "リクエストが正しくありません");
    }

    private static Reply unknownDevice() {
        return error(200, "E404", "Unknown popinfo_id", "端末が登録されていません");
    }

    private static Reply forbidden() {
        return error(200, "E403", "The device belongs to another app", "別のアプリの端末です");
    }

    private static Reply notModified() {
        return new Reply(304, null);
    }

    private static Reply lastModified(Reply reply, long modified) {
        if (modified > 0) {
            reply.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
        }
        return reply;
    }

    // ---- helpers

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return object == null ? null : new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    // ---- records

    private static final class Device {
        final String popinfoId;
        final String appId;
        final long registeredAt;
        final List<String> tokens = new ArrayList<>();
        final JSONObject status = new JSONObject();
        JSONObject segments = new JSONObject();
        final List<JSONObject> events = new ArrayList<>();
        final Map<Long, Count> counts = new HashMap<>();
        String token;
        String model;
        String osVersion;
        String appVersion;
        String sdkVersion;
        String userAgent;
        long updatedAt;

        Device(String popinfoId, String appId, long registeredAt) {
            this.popinfoId = popinfoId;
            this.appId = appId;
            this.registeredAt = registeredAt;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            put(json, "popinfo_id", popinfoId);
            put(json, "app_id", appId);
            put(json, "token", token);
            put(json, "tokens", new JSONArray(tokens));
            put(json, "status", copy(status));
            put(json, "segments", copy(segments));
            put(json, "model", model);
            put(json, "os_version", osVersion);
            put(json, "app_version", appVersion);
            put(json, "sdk_version", sdkVersion);
            put(json, "user_agent", userAgent);
            put(json, "registered_at", registeredAt);
            put(json, "updated_at", updatedAt);
            put(json, "event_count", events.size());
            return json;
        }
    }

    private static final class App {
        final Map<Long, JSONObject> conditions = new TreeMap<>();
        long conditionsModified;
        JSONArray whitelist = new JSONArray();
        long whitelistModified;
        JSONArray segmentGroups = new JSONArray();
    }

    private static final class Message {
        final long id;
        final String popinfoId;
        final JSONObject json;

        Message(long id, String popinfoId, JSONObject json) {
            this.id = id;
            this.popinfoId = popinfoId;
            this.json = json;
        }
    }

    private static final class Count {
        int total;
        final Map<String, Integer> daily = new HashMap<>();
    }

    private interface Handler {
        Reply handle(Request request);
    }

    private static final class Route {
        final String methods;
        final Pattern pattern;
        final Handler handler;

        Route(String methods, String regex, Handler handler) {
            this.methods = methods;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static final class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String contentType = "application/json; charset=utf-8";

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** One request: path groups, query, headers and the body (read once, before the lock). */
    private static final class Request {
        private final HttpExchange exchange;
        private final Matcher matcher;
        private final Map<String, List<String>> query;
        private final String body;

        Request(HttpExchange exchange, Matcher matcher) throws IOException {
            this.exchange = exchange;
            this.matcher = matcher;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = read(exchange.getRequestBody());
        }

        String group(int index) {
            return URLDecoder.decode(matcher.group(index), StandardCharsets.UTF_8);
        }

        String method() {
            return exchange.getRequestMethod();
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Null when the body is empty or not a JSON object. */
        JSONObject json() {
            try {
                return body.isEmpty() ? null : new JSONObject(body);
            } catch (JSONException e) {
                return null;
            }
        }

        long ifModifiedSince() {
            String value = header("If-Modified-Since");
            if (value == null) {
                return 0;
            }
            try {
                return ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                return 0;
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
