/*
 * Stand-in for the reverse geocoding service that the photo event finder (de.obberix.maic,
 * NominatimApi) asks for the place of a photo (the real one can't be had here): a small HTTP
 * server on this machine that answers from a table of places it holds. The app finds it through
 * the system property maic.geocoder.url. Start: java nominatim.ReverseGeocoderServer PORT
 */
package nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GET /nominatim/reverse?format=geojson&lat=LAT&lon=LON answers a GeoJSON FeatureCollection with
 * the nearest place of the table as one Point feature, its properties an address object (as
 * Nominatim's) with country, country_code and locality; a place farther than 50 km gives no
 * feature. A request without lat or lon, or with another format, is a 400.
 */
public final class ReverseGeocoderServer implements Closeable {

    /** name, country, country code, latitude, longitude */
    private static final Object[][] PLACES = {
            {"Berlin", "Deutschland", "de", 52.5200, 13.4050},
            {"Hamburg", "Deutschland", "de", 53.5511, 9.9937},
            {"München", "Deutschland", "de", 48.1351, 11.5820},
            {"Köln", "Deutschland", "de", 50.9375, 6.9603},
            {"Oldenburg", "Deutschland", "de", 53.1435, 8.2146},
            {"Wien", "Österreich", "at", 48.2082, 16.3738},
            {"Zürich", "Schweiz", "ch", 47.3769, 8.5417},
            {"Paris", "France", "fr", 48.8566, 2.3522},
            {"London", "United Kingdom", "gb", 51.5074, -0.1278},
            {"Amsterdam", "Nederland", "nl", 52.3676, 4.9041},
            {"Roma", "Italia", "it", 41.9028, 12.4964},
            {"Madrid", "España", "es", 40.4168, -3.7038},
            {"New York", "United States", "us", 40.7128, -74.0060},
    };
    private static final double MAX_DISTANCE_KM = 50;

    private final HttpServer mServer;

    private ReverseGeocoderServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/nominatim/reverse", this::handle);
        mServer.start();
    }

    /**
     * Starts a server; port 0 takes a free port.
     */
    public static ReverseGeocoderServer start(int port) throws IOException {
        return new ReverseGeocoderServer(port);
    }

    /** @return the base URL to give the app as maic.geocoder.url */
    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/nominatim";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            if (!"geojson".equals(q.get("format")) || q.get("lat") == null || q.get("lon") == null) {
                send(ex, 400, "{\"error\":\"format=geojson, lat and lon are needed\"}");
                return;
            }
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            Object[] nearest = null;
            double best = Double.MAX_VALUE;
            for (Object[] p : PLACES) {
                double d = distanceKm(lat, lon, (Double) p[3], (Double) p[4]);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            StringBuilder json = new StringBuilder("{\"type\":\"FeatureCollection\",\"licence\":\"place table of the stand-in server\",\"features\":[");
            if (nearest != null && best <= MAX_DISTANCE_KM) {
                json.append(String.format(Locale.ROOT,
                        "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[%f,%f]},"
                                + "\"properties\":{\"address\":{\"country\":\"%s\",\"country_code\":\"%s\",\"locality\":\"%s\"}}}",
                        (Double) nearest[4], (Double) nearest[3], nearest[1], nearest[2], nearest[0]));
            }
            json.append("]}");
            send(ex, 200, json.toString());
        } catch (NumberFormatException e) {
            send(ex, 400, "{\"error\":\"lat and lon must be numbers\"}");
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/geo+json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ReverseGeocoderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
    }
}
