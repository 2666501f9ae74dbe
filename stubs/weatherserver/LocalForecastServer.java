/*
 * Answers the daily-forecast path from places set by putPlace, matched on coordinates rounded to
 * four decimals, with one day of maximum, humidity and a fixed icon. Unlike OpenWeather, it checks
 * no API key, ignores cnt, and answers 404 for other coordinates rather than forecasting the
 * nearest place.
 */
package weatherserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the weather web API (OpenWeather daily forecast), which can't be had: a tiny
 * in-process server on this machine that answers GET data/2.5/forecast/daily?lat=..&lon=..
 * from the places it holds (see {@link #putPlace}); an unknown place gets 404. Point the client
 * at it with the system property hydrocoach.weather.baseUrl = {@link #baseUrl()}.
 */
public final class LocalForecastServer {

    private final HttpServer server;
    private final Map<String, double[]> places = new HashMap<>();

    public LocalForecastServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/forecast/daily", exchange -> {
            Map<String, String> q = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), p.substring(i + 1));
            }
            double[] day;
            synchronized (places) {
                day = places.get(key(parse(q.get("lat")), parse(q.get("lon"))));
            }
            byte[] body;
            int code;
            if (day == null) {
                code = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                code = 200;
                body = String.format(Locale.US,
                        "{\"cod\":\"200\",\"cnt\":1,\"list\":[{\"temp\":{\"max\":%.1f},\"humidity\":%d,\"weather\":[{\"icon\":\"01d\"}]}]}",
                        day[0], (int) day[1]).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    private static double parse(String s) {
        try { return s == null ? Double.NaN : Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static String key(double lat, double lon) {
        return String.format(Locale.US, "%.4f,%.4f", lat, lon);
    }

    /** The forecast the server gives for a place: today's maximum in Celsius and the humidity. */
    public void putPlace(double latitude, double longitude, double maxCelsius, int humidity) {
        synchronized (places) {
            places.put(key(latitude, longitude), new double[]{maxCelsius, humidity});
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void shutdown() {
        server.stop(0);
    }
}
