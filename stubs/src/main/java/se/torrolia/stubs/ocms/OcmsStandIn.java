package se.torrolia.stubs.ocms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OCMS, the sign-in service of the peripheral service: a small HTTP server on this
 * machine, not the real service. It serves the two calls that OcmsConnector makes.
 * <ul>
 * <li>POST /v1/registration with the JSON of OcmsRegClientJson. It is refused (400) without a software
 * statement; otherwise it answers a new clientId and clientSecret. The client id is the Base64 of
 * "key: value" lines (buid, tid, iso_cc, wid, dtype) taken from the request's tenant and claims.</li>
 * <li>POST /oauth2/token with grant_type=client_credentials and Basic auth. Only a client id and
 * secret that this server registered get an access_token (else 401): header.payload.signature,
 * signed with HMAC-SHA256 under a key made at start, whose payload carries client_id and exp. The
 * parts are URL-safe Base64 without padding, as in every JWT.</li>
 * </ul>
 * Start: {@code OcmsStandIn [port]} (default 8089); it logs each request on standard output.
 */
public class OcmsStandIn {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final List<String> tokenClients = new ArrayList<>();
    private final byte[] signingKey = new byte[32];

    public OcmsStandIn(int port) throws IOException {
        new SecureRandom().nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/registration", this::register);
        server.createContext("/oauth2/token", this::token);
    }

    public static void main(String[] args) throws IOException {
        OcmsStandIn standIn = new OcmsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        standIn.start();
        System.out.println("OCMS stand-in listening on port " + standIn.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Client ids and secrets registered so far.
     */
    public Map<String, String> getRegisteredClients() {
        return Map.copyOf(secrets);
    }

    /**
     * Client ids of the tokens issued so far, in order.
     */
    public synchronized List<String> getTokenClients() {
        return List.copyOf(tokenClients);
    }

    private void register(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            System.out.println("registration request of tenant " + request.optString("tenantId"));
            if (request.optString("softwareStatement").isEmpty()) {
                reply(exchange, 400, new JSONObject().put("error", "software statement missing"));
                return;
            }
            JSONObject claims = request.getJSONObject("claims");
            JSONArray deviceTypes = claims.optJSONArray("dtypes");
            List<String> types = new ArrayList<>();
            for (int i = 0; deviceTypes != null && i < deviceTypes.length(); i++) {
                types.add(deviceTypes.getString(i));
            }
            StringBuilder lines = new StringBuilder();
            appendLine(lines, "buid", claims.optString("buid"));
            appendLine(lines, "tid", request.optString("tenantId"));
            appendLine(lines, "iso_cc", claims.optString("iso_cc"));
            appendLine(lines, "wid", claims.optString("wid"));
            appendLine(lines, "dtype", String.join(",", types));
            String clientId = Base64.getEncoder().encodeToString(lines.toString().getBytes(StandardCharsets.UTF_8));
            String clientSecret = UUID.randomUUID().toString();
            secrets.put(clientId, clientSecret);
            System.out.println("  registered client " + clientId);
            reply(exchange, 201, new JSONObject().put("clientId", clientId).put("clientSecret", clientSecret));
        } catch (JSONException e) {
            reply(exchange, 400, new JSONObject().put("error", "bad registration: " + e.getMessage()));
        }
    }

    private static void appendLine(StringBuilder lines, String key, String value) {
        if (!value.isEmpty()) {
            lines.append(key).append(": ").append(value).append('\n');
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String[] credentials = authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2)
                : new String[0];
        System.out.println("token request, grant_type " + form.get("grant_type"));
        if (!"client_credentials".equals(form.get("grant_type"))) {
            reply(exchange, 400, new JSONObject().put("error", "unsupported_grant_type"));
        } else if (credentials.length != 2 || !credentials[1].equals(secrets.get(credentials[0]))) {
            reply(exchange, 401, new JSONObject().put("error", "invalid_client"));
        } else {
            synchronized (this) {
                tokenClients.add(credentials[0]);
            }
            System.out.println("  token for client " + credentials[0]);
            reply(exchange, 200, new JSONObject().put("access_token", issueToken(credentials[0]))
                    .put("token_type", "Bearer").put("expires_in", TOKEN_LIFETIME_SECONDS));
        }
    }

    private String issueToken(String clientId) {
        long now = Instant.now().getEpochSecond();
        String header = encode(new JSONObject().put("alg", "HS256").put("typ", "JWT"));
        String payload = encode(new JSONObject().put("client_id", clientId).put("iat", now)
                .put("exp", now + TOKEN_LIFETIME_SECONDS));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.US_ASCII));
            return header + "." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        System.out.println("  -> " + status);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
