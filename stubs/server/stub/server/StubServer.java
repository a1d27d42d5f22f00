// Stand-in for the app's HTTP backend (the real one cannot be had): the HTTP plumbing and routing of
// the stand-in server (com.sun.net.httpserver + Gson). Every answer is HTTP 200 with the JSON
// envelope {result, resultNum, resultMessage, responseTime, response}; /api/server_time answers plain text.
// Tests: StubServer.start(0), then point the system property xzf.api at getBaseUrl().
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class StubServer {

    /** A logical error: answered with HTTP 200 and this resultNum / resultMessage. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int num;

        ApiError(int num, String message) {
            super(message);
            this.num = num;
        }
    }

    /** Request parameters from the query string and an x-www-form-urlencoded body, leniently decoded. */
    static final class Params {
        final Map<String, String> map = new LinkedHashMap<>();

        void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        boolean has(String key) {
            return map.containsKey(key);
        }

        String str(String key) {
            String v = map.get(key);
            return v == null ? "" : v;
        }

        long lng(String key, long def) {
            String v = str(key).trim();
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v);
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        double dbl(String key, double def) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** %XX escapes and raw bytes (seen as chars below 256) are UTF-8; '+' is a space. */
        static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') {
                    out.write(' ');
                } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                        && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (c < 256) {
                    out.write(c);
                } else {
                    int cp = s.codePointAt(i);
                    out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                    i += Character.charCount(cp) - 1;
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final State state = new State();
    private final Map<String, Function<Params, JsonElement>> routes = new LinkedHashMap<>();

    private StubServer(HttpServer server) {
        this.server = server;
        Handlers h = new Handlers(state);
        route("POST", "user_login", h::login);
        route("GET", "user_info", h::userInfo);
        route("POST", "register", h::register);
        route("PUT", "change_user_info", h::changeUserInfo);
        route("PUT", "change_user_phone", h::changeUserPhone);
        route("POST", "password", h::password);
        route("GET", "check_code", h::sendCode);
        route("PUT", "check_code", h::checkCode);
        route("GET", "temp_user_id", h::tempUserId);
        route("GET", "group_info", h::groupInfo);
        route("GET", "group_shop_info", h::groupShopInfo);
        route("GET", "shop_list", h::shopList);
        route("GET", "food_category", h::foodCategory);
        route("GET", "food_in_shop", h::foodInShop);
        route("GET", "shop_time", h::shopTime);
        route("GET", "banner_info", h::banner);
        route("GET", "home_message", h::homeMessage);
        route("POST", "cart", h::addCart);
        route("PUT", "cart", h::changeCart);
        route("GET", "query_cart", h::queryCart);
        route("POST", "create_order", h::createOrder);
        route("PUT", "order_status", h::orderStatus);
        route("GET", "order_info", h::orderInfo);
        route("DELETE", "order", h::cancelOrder);
        route("POST", "charge", h::charge);
        route("PUT", "charge", h::checkCharge);
        route("DELETE", "pay_back", h::payBack);
        route("GET", "user_fanpiao", h::userFanpiao);
        route("PUT", "read_fanpiao", h::readFanpiao);
        route("GET", "user_jifen", h::userJifen);
        route("GET", "jifen_prize", h::jifenPrize);
        route("GET", "user_value", h::userValue);
        route("GET", "user_balance", h::userBalance);
        route("GET", "user_invite", h::userInvite);
        route("POST", "feedback", h::feedback);
        route("GET", "message_record", h::messageRecord);
        route("DELETE", "message", h::changeMsgStatus);
        route("POST", "food_comment", h::foodComment);
        route("GET", "food_comment", h::getFoodComment);
        route("PUT", "food_praise", h::foodPraise);
        route("POST", "recommend_restaurant", h::recommend);
        route("GET", "more_html", h::moreHtml);
        route("GET", "config", h::config);
        server.createContext("/", this::handle);
    }

    private void route(String method, String name, Function<Params, JsonElement> handler) {
        routes.put(method + " /api/" + name, handler);
    }

    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer stub = new StubServer(http);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public State getState() {
        return state;
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("[stub-server] serving on " + stub.getBaseUrl());
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            Params p = new Params();
            p.parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
                p.parse(new String(body, StandardCharsets.ISO_8859_1));

            if (path.equals("/api/server_time")) {
                send(ex, 200, "text/plain; charset=UTF-8", String.valueOf(State.now()));
                return;
            }
            Function<Params, JsonElement> handler = routes.get(method + " " + path);
            if (handler == null) {
                boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
                int code = known ? 405 : 404;
                send(ex, code, "application/json; charset=UTF-8", envelope(code, known ? "method not allowed" : "not found", null).toString());
                return;
            }
            JsonObject env;
            String date = p.str("request_date");
            if (date.isEmpty() || !md5Hex(date).equals(p.str("token"))) {
                env = envelope(40003, "token验证失败", null);
            } else {
                synchronized (state) {
                    try {
                        JsonElement response = handler.apply(p);
                        env = envelope(200, "ok", response);
                        if (path.equals("/api/user_login")) {
                            // the user both at the top level (as LoginTask reads it) and under response.user
                            for (Map.Entry<String, JsonElement> e : response.getAsJsonObject().getAsJsonObject("user").entrySet())
                                if (!env.has(e.getKey())) env.add(e.getKey(), e.getValue());
                        }
                    } catch (ApiError e) {
                        env = envelope(e.num, e.getMessage(), null);
                    }
                }
            }
            System.out.println("[stub-server] " + method + " " + path + " -> " + env.get("resultNum").getAsInt()
                    + (env.get("result").getAsBoolean() ? "" : " " + env.get("resultMessage").getAsString()));
            send(ex, 200, "application/json; charset=UTF-8", State.GSON.toJson(env));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", envelope(50000, "服务器内部错误", null).toString());
        }
    }

    private static JsonObject envelope(int num, String message, JsonElement response) {
        JsonObject env = new JsonObject();
        env.addProperty("result", num == 200);
        env.addProperty("resultNum", num);
        env.addProperty("resultMessage", message);
        env.addProperty("responseTime", State.now());
        if (response != null) env.add("response", response);
        return env;
    }

    private static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
