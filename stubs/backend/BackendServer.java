/*
 * Stand-in for the plug-in's backend server (the app's configuration.json "baseUrl"), which can't be
 * had here: a small HTTP server on 127.0.0.1.
 *   GET  /sdkconfig                  {"redeem": redeem, "thresholds": thresholds}
 *   GET  /google_pay?action=okstate  the okState text
 *   POST /orderpay?action=create     makes and keeps an order: {"code":200,"data":{"order_id":..}}
 *   POST /orderpay?action=verify     {"code":200,"data":{"order_id":..,"product_id":..}} for a kept order;
 *                                    40009 for a cancelled one, 40004 for an unknown one
 *   POST /orderpay?action=verify_list  body: JSON array of {token,product_id,order_id,uid,order_type};
 *                                    {"code":200,"data":[the items whose order is kept and not cancelled]}
 *   POST /orderpay?action=cancel     marks the order cancelled
 * Test hooks: start(port) / stop(), the settings redeem, thresholds (a JSON object's text, or null to
 * leave it out) and okState, requests() (each request's path and query, in order) and reset().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class BackendServer {
    public static final String DEFAULT_THRESHOLDS =
            "{\"top50\":0.01,\"top40\":0.02,\"top30\":0.03,\"top20\":0.05,\"top10\":0.1}";

    public static volatile String redeem = "default";
    public static volatile String thresholds = DEFAULT_THRESHOLDS;
    public static volatile String okState = "0";

    private static final List<String> requests = new ArrayList<>();
    /** Kept orders: order id to the product id it was made for. */
    private static final Map<String, String> orders = new HashMap<>();
    private static final Set<String> cancelled = new HashSet<>();
    private static int lastOrder;
    private static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets requests and orders and puts the settings back to their defaults. */
    public static synchronized void reset() {
        requests.clear();
        orders.clear();
        cancelled.clear();
        redeem = "default";
        thresholds = DEFAULT_THRESHOLDS;
        okState = "0";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        int status = 200;
        String answer;
        try {
            synchronized (BackendServer.class) {
                requests.add(query == null ? path : path + "?" + query);
                if ("/sdkconfig".equals(path)) {
                    answer = new JSONObject().put("redeem", redeem)
                            .putOpt("thresholds", thresholds == null ? null : new JSONObject(thresholds)).toString();
                } else if ("/google_pay".equals(path) && "okstate".equals(params.get("action"))) {
                    answer = okState;
                } else if ("/orderpay".equals(path)) {
                    answer = order(params, body).toString();
                } else {
                    status = 404;
                    answer = "not found";
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject order(Map<String, String> params, String body) throws JSONException {
        String action = params.get("action");
        String orderId = params.get("order_id");
        if ("create".equals(action)) {
            orderId = "order" + (++lastOrder);
            orders.put(orderId, params.get("product_id"));
            return ok(new JSONObject().put("order_id", orderId));
        } else if ("verify".equals(action)) {
            JSONObject refused = refusal(orderId);
            return refused != null ? refused
                    : ok(new JSONObject().put("order_id", orderId).put("product_id", orders.get(orderId)));
        } else if ("verify_list".equals(action)) {
            JSONArray items = new JSONArray(body);
            JSONArray accepted = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                if (refusal(items.getJSONObject(i).optString("order_id")) == null) {
                    accepted.put(items.getJSONObject(i));
                }
            }
            return ok(accepted);
        } else if ("cancel".equals(action)) {
            if (!orders.containsKey(orderId)) {
                return refusal(orderId);
            }
            cancelled.add(orderId);
            return ok(new JSONObject().put("order_id", orderId));
        }
        return new JSONObject().put("code", 40000).put("message", "unknown action");
    }

    /** Null for a kept, uncancelled order; else the answer refusing it. */
    private static JSONObject refusal(String orderId) throws JSONException {
        if (!orders.containsKey(orderId)) {
            return new JSONObject().put("code", 40004).put("message", "unknown order");
        }
        if (cancelled.contains(orderId)) {
            return new JSONObject().put("code", 40009).put("message", "order cancelled");
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("data", data);
    }
}
