// Stand-in for the SDK's own server (accounts and payments), which can't be had here. It serves
// the SDK_API_* paths over HTTPS on 127.0.0.1:443, keeps its state in memory and computes every
// answer from the request. It checks X-Key, X-Channel-Key and X-Signature against the keys it is
// started with. Its certificate is the keystore that javax.net.ssl.trustStore names (the build
// makes it with keytool); stubs/hosts points the SDK's fixed hosts at this machine.
package stubserver;

import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.utils.SDKConstant;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubSdkServer {
    public static final int ERROR_BAD_SIGNATURE = 10001;
    public static final int ERROR_UNKNOWN_ACCESS_TOKEN = 10002;
    public static final int ERROR_NOT_A_GUEST = 10003;
    public static final int ERROR_SNS_ACCOUNT_BOUND = 10004;
    public static final int ERROR_MIGRATION_LOGIN = 10005;
    public static final int ERROR_UNKNOWN_PATH = 10404;

    private static HttpsServer server;
    private static String appKey;
    private static String appChannelKey;
    private static String appChannelSecret;

    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> guestsByDevice = new HashMap<>();
    private static final Map<String, User> usersBySns = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Set<String> usedPurchaseTokens = new HashSet<>();
    private static int userCount;
    private static int orderCount;

    private static class User {
        final String userId = String.valueOf(100000 + ++userCount);
        final String accessToken = UUID.randomUUID().toString();
        final String migrationId = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        final Map<String, String> roles = new HashMap<>();
        String passwordHash;
        int accountType;
    }

    private static class Order {
        String memo;
    }

    /**
     * Starts the server once; a later call only changes the keys it checks.
     */
    public static synchronized void start(String appKey, String appChannelKey, String appChannelSecret) throws Exception {
        StubSdkServer.appKey = appKey;
        StubSdkServer.appChannelKey = appChannelKey;
        StubSdkServer.appChannelSecret = appChannelSecret;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", StubSdkServer::handle);
        server.start();
    }

    /**
     * The memo that sdk_order_failed recorded for the order, or null.
     */
    public static synchronized String orderMemo(String sdkOrderId) {
        Order order = orders.get(sdkOrderId);
        return order == null ? null : order.memo;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body).toString();
        } catch (JSONException e) {
            reply = "{\"code\":" + SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID + ",\"msg\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set(SDKConstant.SDK_API_HTTP_HEADER_CONTENT_TYPE, SDKConstant.SDK_API_CONTENT_TYPE_JSON);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String path, Headers headers, String body) throws JSONException {
        if (!appKey.equals(headers.getFirst(SDKConstant.SDK_API_X_CA_KEY))
                || !appChannelKey.equals(headers.getFirst(SDKConstant.SDK_API_X_CA_CHANNEL_KEY))
                || !signatureMatches(path, headers, body)) {
            return reply(ERROR_BAD_SIGNATURE, "bad key or signature", null);
        }
        JSONObject request = new JSONObject(body);
        User user = usersByToken.get(headers.getFirst(SDKConstant.SDK_API_X_CA_ACCESS_TOKEN));
        String snsKey = request.optString("thirdPartyType") + ":" + request.optString("thirdPartyUserId");
        switch (path) {
            case SDKConstant.SDK_API_USER_GUEST_LOGIN:
                return userReply(guestsByDevice.computeIfAbsent(request.getString("deviceUpid"), device -> newUser(0)));
            case SDKConstant.SDK_API_USER_THIRD_PARTY_LOGIN:
                int accountType = Integer.parseInt(request.getString("thirdPartyType"));
                return userReply(usersBySns.computeIfAbsent(snsKey, key -> newUser(accountType)));
            case SDKConstant.SDK_API_USER_THIRD_PARTY_BINDING:
                if (user == null || user.accountType != 0) {
                    return reply(ERROR_NOT_A_GUEST, "only a guest account can be bound", null);
                }
                User bound = usersBySns.get(snsKey);
                if (bound != null && bound != user) {
                    return reply(ERROR_SNS_ACCOUNT_BOUND, "the sns account is bound to another user", null);
                }
                usersBySns.put(snsKey, user);
                guestsByDevice.values().remove(user);
                user.accountType = Integer.parseInt(request.getString("thirdPartyType"));
                return userReply(user);
            case SDKConstant.SDK_API_USER_MIGRATION_LOGIN:
                for (User migrated : usersByToken.values()) {
                    if (migrated.migrationId.equals(request.getString("migrationId")) && request.getString("password").equals(migrated.passwordHash)) {
                        return userReply(migrated);
                    }
                }
                return reply(ERROR_MIGRATION_LOGIN, "migration id or password wrong", null);
            case SDKConstant.SDK_API_PAYMENT_FAILED_SDK_ORDER:
            case SDKConstant.SDK_API_PAYMENT_UPDATE_SDK_ORDER_SUCCESS:
                return answerOrder(path, request);
        }
        if (user == null) {
            return reply(ERROR_UNKNOWN_ACCESS_TOKEN, "access token unknown", null);
        }
        switch (path) {
            case SDKConstant.SDK_API_USER_ACCOUNT_LOGIN:
                return userReply(user);
            case SDKConstant.SDK_API_USER_SET_MIGRATION_PASSWORD:
                user.passwordHash = request.getString("password");
                return userReply(user);
            case SDKConstant.SDK_API_USER_GAME_ROLE_REGISTER:
                user.roles.put(request.getString("gameServerId"), request.getString("gameRoleId"));
                return reply(0, "ok", null);
            case SDKConstant.SDK_API_USER_GAME_ACCOUNT_DELETION:
                usersByToken.remove(user.accessToken);
                guestsByDevice.values().remove(user);
                usersBySns.values().removeIf(snsUser -> snsUser == user);
                return reply(0, "ok", null);
            case SDKConstant.SDK_API_PAYMENT_CREATE_SDK_ORDER:
                String sdkOrderId = "SDK" + (++orderCount);
                orders.put(sdkOrderId, new Order());
                return reply(0, "ok", new JSONObject().put("sdkOrderId", sdkOrderId).put("cpOrderId", request.getString("cpOrderId")));
            default:
                return reply(ERROR_UNKNOWN_PATH, "unknown path " + path, null);
        }
    }

    private static JSONObject answerOrder(String path, JSONObject request) throws JSONException {
        Order order = orders.get(request.getString("sdkOrderId"));
        if (order == null) {
            return reply(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_ORDER_NOT_FOUND, "order not found", null);
        }
        if (path.equals(SDKConstant.SDK_API_PAYMENT_FAILED_SDK_ORDER)) {
            order.memo = request.getString("orderMemo");
        } else if (!usedPurchaseTokens.add(request.getString("iabPurchaseToken"))) {
            return reply(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_USED, "purchase token used before", null);
        }
        return reply(0, "ok", null);
    }

    private static boolean signatureMatches(String path, Headers headers, String body) {
        String signedHeaderNames = headers.getFirst(SDKConstant.SDK_API_X_CA_SIGNATURE_HEADERS);
        if (signedHeaderNames == null) {
            return false;
        }
        Map<String, String> signedHeaders = new TreeMap<>();
        for (String name : signedHeaderNames.split(",")) {
            signedHeaders.put(name, headers.getFirst(name));
        }
        return SDKHttpRequestUtil.sign(appChannelSecret, SDKConstant.SDK_API_POST, path, signedHeaders, body)
                .equals(headers.getFirst(SDKConstant.SDK_API_X_CA_SIGNATURE));
    }

    private static User newUser(int accountType) {
        User user = new User();
        user.accountType = accountType;
        usersByToken.put(user.accessToken, user);
        return user;
    }

    private static JSONObject userReply(User user) throws JSONException {
        return reply(0, "ok", new JSONObject()
                .put("accessToken", user.accessToken)
                .put("userId", user.userId)
                .put("migrationId", user.migrationId)
                .put("accountType", user.accountType)
                .put("isSetPassword", user.passwordHash == null ? 0 : 1));
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }
}
