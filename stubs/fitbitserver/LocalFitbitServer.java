/*
 * Serves the Fitbit water-log, profile and revoke calls from memory on a loopback port that the
 * system picks, so a test reads baseUrl() only after construction and calls shutdown() when done.
 * Unlike Fitbit, every bearer token except expiredToken is accepted, and the user segment of each
 * path is never checked.
 */
package fitbitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Fitbit web API, which can't be had: a tiny in-process server on this machine
 * answering the calls of partnerconnections.fitbit.retrofit.FitbitApi (water log add, update,
 * delete and list of a day; profile; revoke) and keeping the water logs it is sent. Point the
 * client at it with the system property hydrocoach.fitbit.baseUrl = {@link #baseUrl()}.
 */
public final class LocalFitbitServer {

    /** A kept water log: amount in the unit it was sent in (ml) and its day (yyyy-MM-dd). */
    public static final class WaterLog {
        public final String logId;
        public volatile float amount;
        public final String date;

        WaterLog(String logId, float amount, String date) {
            this.logId = logId;
            this.amount = amount;
            this.date = date;
        }
    }

    private static final Pattern WATER_ADD = Pattern.compile("/1/user/[^/]+/foods/log/water\\.json");
    private static final Pattern WATER_ONE = Pattern.compile("/1/user/[^/]+/foods/log/water/(\\d+)\\.json");
    private static final Pattern WATER_DAY = Pattern.compile("/1/user/[^/]+/foods/log/water/date/([^/]+)\\.json");
    private static final Pattern PROFILE = Pattern.compile("/1/user/[^/]+/profile\\.json");

    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1000);
    public final Map<String, WaterLog> waterLogs = new LinkedHashMap<>();
    public volatile String offsetFromUTCMillis = "0";
    public volatile Long weight = null;
    /** Requests with this access token are refused with 401, as Fitbit answers an expired token. */
    public volatile String expiredToken = null;

    public LocalFitbitServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A drink already logged at Fitbit (for importing a day). */
    public String addWaterLog(float amount, String date) {
        String id = String.valueOf(nextId.incrementAndGet());
        synchronized (waterLogs) {
            waterLogs.put(id, new WaterLog(id, amount, date));
        }
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> form = form(ex);
        if (expiredToken != null && ("Bearer " + expiredToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "{\"errors\":[{\"errorType\":\"expired_token\"}]}");
            return;
        }
        Matcher m;
        synchronized (waterLogs) {
            if ("POST".equals(method) && WATER_ADD.matcher(path).matches()) {
                String id = String.valueOf(nextId.incrementAndGet());
                // A missing or unreadable amount becomes 0 and a missing date becomes null, while
                // Fitbit answers such a request with a 400 validation error.
                WaterLog log = new WaterLog(id, parse(form.get("amount")), form.get("date"));
                waterLogs.put(id, log);
                send(ex, 201, "{\"waterLog\":" + json(log) + "}");
            } else if ((m = WATER_ONE.matcher(path)).matches() && "POST".equals(method)) {
                WaterLog log = waterLogs.get(m.group(1));
                if (log == null) { send(ex, 404, "{}"); return; }
                log.amount = parse(form.get("amount"));
                send(ex, 200, "{\"waterLog\":" + json(log) + "}");
            } else if ((m = WATER_ONE.matcher(path)).matches() && "DELETE".equals(method)) {
                send(ex, waterLogs.remove(m.group(1)) == null ? 404 : 204, null);
            } else if ((m = WATER_DAY.matcher(path)).matches() && "GET".equals(method)) {
                List<String> items = new ArrayList<>();
                float sum = 0;
                for (WaterLog log : waterLogs.values()) {
                    if (m.group(1).equals(log.date)) { items.add(json(log)); sum += log.amount; }
                }
                send(ex, 200, String.format(Locale.US, "{\"summary\":{\"water\":%.1f},\"water\":[%s]}", sum, String.join(",", items)));
            } else if (PROFILE.matcher(path).matches() && "GET".equals(method)) {
                send(ex, 200, "{\"user\":{\"offsetFromUTCMillis\":\"" + offsetFromUTCMillis + "\""
                        + (weight == null ? "" : ",\"weight\":" + weight) + "}}");
            } else if ("/oauth2/revoke".equals(path)) {
                send(ex, 200, "{}");
            } else {
                send(ex, 404, "{}");
            }
        }
    }

    private static String json(WaterLog log) {
        return String.format(Locale.US, "{\"logId\":\"%s\",\"amount\":%.1f}", log.logId, log.amount);
    }

    private static float parse(String s) {
        try { return s == null ? 0f : Float.parseFloat(s); } catch (NumberFormatException e) { return 0f; }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String p : body.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) out.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void shutdown() {
        server.stop(0);
    }
}
