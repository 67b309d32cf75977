/*
 * Stand-in for the game server (a host that is not rebuilt here): one small HTTP server on
 * 127.0.0.1 with the routes the SDK's web code calls, keeping what it is sent in memory.
 *   POST /actionlog                 a batch of action logs (JSON); kept in ACTION_LOGS
 *   POST /aws/identity              a new identity: identityId, identityToken, identityTokenDuration
 *   POST /aws/credential            credentials for an identity it issued (identity_id, identity_token)
 *   GET  /app_profiles/{guid}       one profile (app_id)
 *   GET  /app_profiles              the profiles of uids, comma-separated (app_id)
 *   PUT  /app_profiles/{guid}       stores the profile sent (app_id, level, nickname, url,
 *                                   avatar_url, birthday, params) and answers it
 * Run: java -cp ... jp.cyriria.server.GameServer [port]   (port 18080 unless given)
 */
package jp.cyriria.server;

import com.google.gson.JsonArray;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    public static final int DEFAULT_PORT = 18080;
    private static final long TOKEN_SECONDS = 3600;

    /** The bodies of the action-log requests received, in order. */
    public static final List<String> ACTION_LOGS = new CopyOnWriteArrayList<String>();
    private static final Map<String, String> IDENTITIES = new ConcurrentHashMap<String, String>();
    private static final Map<String, JsonObject> PROFILES = new ConcurrentHashMap<String, JsonObject>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if (!method.equals("GET")) {
            params.putAll(parseForm(body));
        }
        try {
            if (method.equals("POST") && path.equals("/actionlog")) {
                ACTION_LOGS.add(body);
                JsonObject ok = new JsonObject();
                ok.addProperty("result", "ok");
                send(exchange, 200, ok.toString());
            } else if (method.equals("POST") && path.equals("/aws/identity")) {
                send(exchange, 200, identity().toString());
            } else if (method.equals("POST") && path.equals("/aws/credential")) {
                String token = IDENTITIES.get(String.valueOf(params.get("identity_id")));
                if (token == null || !token.equals(params.get("identity_token"))) {
                    send(exchange, 403, error(403, "unknown identity"));
                } else {
                    send(exchange, 200, credential().toString());
                }
            } else if (path.startsWith("/app_profiles")) {
                appProfiles(exchange, method, path, params);
            } else {
                send(exchange, 404, error(404, "no route " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, e.toString()));
        }
    }

    private static void appProfiles(HttpExchange exchange, String method, String path, Map<String, String> params)
            throws IOException {
        String appId = params.get("app_id");
        String guid = path.startsWith("/app_profiles/") ? path.substring("/app_profiles/".length()) : null;
        if (method.equals("GET") && guid == null) {
            JsonArray list = new JsonArray();
            for (String uid : params.get("uids").split(",")) {
                JsonObject profile = PROFILES.get(appId + "/" + uid);
                if (profile != null) {
                    list.add(profile);
                }
            }
            send(exchange, 200, list.toString());
        } else if (method.equals("GET")) {
            JsonObject profile = PROFILES.get(appId + "/" + guid);
            if (profile == null) {
                send(exchange, 404, error(404, "no profile " + guid));
            } else {
                send(exchange, 200, profile.toString());
            }
        } else if (method.equals("PUT") && guid != null) {
            JsonObject profile = new JsonObject();
            profile.addProperty("guid", guid);
            profile.addProperty("appId", appId);
            profile.addProperty("level", params.get("level"));
            profile.addProperty("nickname", params.get("nickname"));
            profile.addProperty("url", params.get("url"));
            profile.addProperty("avatarUrl", params.get("avatar_url"));
            profile.addProperty("birthday", params.get("birthday"));
            profile.add("params", JsonParser.parseString(params.getOrDefault("params", "[]")));
            PROFILES.put(appId + "/" + guid, profile);
            send(exchange, 200, profile.toString());
        } else {
            send(exchange, 404, error(404, "no route " + method + " " + path));
        }
    }

    private static JsonObject identity() {
        String id = "ap-northeast-1:" + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        IDENTITIES.put(id, token);
        JsonObject json = new JsonObject();
        json.addProperty("identityId", id);
        json.addProperty("identityToken", token);
        json.addProperty("identityTokenDuration", TOKEN_SECONDS);
        return json;
    }

    private static JsonObject credential() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("accessKey", "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        json.addProperty("secretKey", UUID.randomUUID().toString());
        json.addProperty("sessionToken", UUID.randomUUID().toString());
        json.addProperty("keyExpire", format.format(new Date(System.currentTimeMillis() + TOKEN_SECONDS * 1000)));
        return json;
    }

    private static String error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json.toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
