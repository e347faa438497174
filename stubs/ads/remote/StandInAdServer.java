// Stand-in for the ad config, ad price and algorithm config servers that the loaders in
// ads.remote call: one small HTTP server on 127.0.0.1 answering from the data it holds.
package ads.remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves, under the loaders' paths:
 * <ul>
 * <li>GET /adconfig/v6/production/{productId}/strategies?versionCode=N: the stored config of the
 * product as {"data": config}, or 304 when N is not older than its versionCode;</li>
 * <li>GET /adconfig/v6.2/adprice/production/{productId}?adUnitIds=["a","b"]: {"data": [{"adUnitId",
 * "ecpm"}, ...]} for the asked ids that have a price;</li>
 * <li>POST /v1/ibm/ads/config/query with a JSON body naming needAdType: {"status": {"code": 0},
 * "data": config} for that ad type.</li>
 * </ul>
 * A config request for an unknown product, and an algorithm query for an unknown ad type, get 404.
 */
public final class StandInAdServer {

    /** The setting the loaders read for their host. */
    public static final String PROPERTY = "adsdk.server";

    private static final Map<String, JsonObject> CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, Double> PRICES = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> ALGORITHM_CONFIGS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandInAdServer() {
    }

    /**
     * Starts the server once on a free port of 127.0.0.1, points the loaders at it through the
     * adsdk.server property and returns the port.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/adconfig/v6/production/", StandInAdServer::config);
            server.createContext("/adconfig/v6.2/adprice/production/", StandInAdServer::prices);
            server.createContext("/v1/ibm/ads/config/query", StandInAdServer::algorithm);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + port);
        return port;
    }

    /** Stores the config served for a product; its versionCode decides the 304 answer. */
    public static void putConfig(String productId, String configJson) {
        CONFIGS.put(productId, JsonParser.parseString(configJson).getAsJsonObject());
    }

    public static void putPrice(String adUnitId, double ecpm) {
        PRICES.put(adUnitId, ecpm);
    }

    /** Stores the algorithm config served for an ad type label (banner, interstitial, reward, all). */
    public static void putAlgorithmConfig(String adType, String configJson) {
        ALGORITHM_CONFIGS.put(adType, JsonParser.parseString(configJson).getAsJsonObject());
    }

    private static void config(HttpExchange exchange) throws IOException {
        // path: /adconfig/v6/production/{productId}/strategies
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonObject config = parts.length > 4 ? CONFIGS.get(parts[4]) : null;
        if (config == null) {
            send(exchange, 404, null);
            return;
        }
        long asked = Long.parseLong(query(exchange).getOrDefault("versionCode", "0"));
        if (asked >= config.get("versionCode").getAsLong()) {
            send(exchange, 304, null);
            return;
        }
        send(exchange, 200, data(config));
    }

    private static void prices(HttpExchange exchange) throws IOException {
        JsonArray asked = JsonParser.parseString(query(exchange).getOrDefault("adUnitIds", "[]")).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (int i = 0; i < asked.size(); i++) {
            Double ecpm = PRICES.get(asked.get(i).getAsString());
            if (ecpm != null) {
                JsonObject price = new JsonObject();
                price.addProperty("adUnitId", asked.get(i).getAsString());
                price.addProperty("ecpm", ecpm);
                data.add(price);
            }
        }
        send(exchange, 200, data(data));
    }

    private static void algorithm(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, null);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject config = ALGORITHM_CONFIGS.get(JsonParser.parseString(body).getAsJsonObject().get("needAdType").getAsString());
        if (config == null) {
            send(exchange, 404, null);
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("message", "success");
        JsonObject resp = data(config);
        resp.add("status", status);
        send(exchange, 200, resp);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject resp = new JsonObject();
        resp.add("data", data);
        return resp;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
