/*
 * Builds and sends one signed JSON POST per call. On the calling thread, post turns the params
 * into a body and gathers the signed headers in a name-sorted map: keys, version, timestamp, nonce
 * and, if one is stored, the access token. A new thread then signs the request with the channel
 * secret, sends it, and reads the whole reply. Every outcome is posted to the main looper, where
 * handleReply splits on the reply's code and an IOException becomes an HTTP failure. sign is
 * public so that the server side can rebuild the same signature.
 */
package com.lormevel.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POSTs JSON to the SDK's server off the main thread, and calls back on the main looper.
 */
public class SDKHttpRequestUtil {

    public static void post(String url, Map<String, String> params, SDKHttpRequestCallback callback) {
        GameSDKCache cache = GameSDKCache.getInstance();
        // Param values are sent as JSON strings. The same body string is both signed and written,
        // so the two can't drift apart.
        String body = new JSONObject(params).toString();

        // A TreeMap keeps the header names sorted. The signature header list then lists them in
        // the same order that sign uses.
        Map<String, String> signedHeaders = new TreeMap<>();
        signedHeaders.put(SDKConstant.SDK_API_X_CA_KEY, cache.getAppKey());
        signedHeaders.put(SDKConstant.SDK_API_X_CA_CHANNEL_KEY, cache.getAppChannelKey());
        signedHeaders.put(SDKConstant.SDK_API_X_CA_VERSION, SDKConstant.SDK_API_CA_VERSION_VALUE);
        // A fresh timestamp and nonce make each request's signature unique, even when the body
        // repeats.
        signedHeaders.put(SDKConstant.SDK_API_X_CA_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        signedHeaders.put(SDKConstant.SDK_API_X_CA_NONCE, UUID.randomUUID().toString());
        // Before login the stored token is "", so the header is left out entirely and is neither
        // signed nor sent.
        String accessToken = SDKLocalStorage.getAccessToken(cache.mApplicationContext);
        if (!SDKStringUtil.isNullOrEmpty(accessToken)) {
            signedHeaders.put(SDKConstant.SDK_API_X_CA_ACCESS_TOKEN, accessToken);
        }

        new Thread(() -> {
            // The handler makes sure that every callback runs on the main thread, whatever the
            // outcome. Under Robolectric these callbacks run only when the main looper is idled.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            try {
                URL requestUrl = new URL(url);
                // Only the URL path is signed; the host and any query string are not.
                String signature = sign(cache.getAppChannelSecret(), SDKConstant.SDK_API_POST, requestUrl.getPath(), signedHeaders, body);
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setRequestMethod(SDKConstant.SDK_API_POST);
                connection.setConnectTimeout(SDKConstant.GAME_SDK_HTTP_TIMEOUT_TIME_LONG);
                connection.setReadTimeout(SDKConstant.GAME_SDK_HTTP_TIMEOUT_TIME_LONG);
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : signedHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // The header names are joined in sorted order, for example "a,b". This tells the
                // server which headers, and in what order, to feed back into the signature.
                connection.setRequestProperty(SDKConstant.SDK_API_X_CA_SIGNATURE_HEADERS, String.join(",", signedHeaders.keySet()));
                connection.setRequestProperty(SDKConstant.SDK_API_X_CA_SIGNATURE, signature);
                // The user agent and content type are sent after the signature header and are not
                // part of the signed headers.
                connection.setRequestProperty(SDKConstant.SDK_API_HTTP_HEADER_USER_AGENT, SDKConstant.SDK_API_USER_AGENT);
                connection.setRequestProperty(SDKConstant.SDK_API_HTTP_HEADER_CONTENT_TYPE, SDKConstant.SDK_API_CONTENT_TYPE_JSON);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(SDKConstant.SDK_API_ENCODING));
                }
                String reply;
                // HttpURLConnection throws an IOException here for HTTP error statuses (400 and
                // above). Such replies go to the HTTP failure branch, never to handleReply.
                try (InputStream in = connection.getInputStream()) {
                    reply = new String(in.readAllBytes(), SDKConstant.SDK_API_ENCODING);
                }
                mainHandler.post(() -> handleReply(reply, callback));
            } catch (IOException e) {
                // Timeouts, unreachable hosts, malformed URLs and error statuses all become this
                // one client code, with the exception text as the message.
                mainHandler.post(() -> callback.onFail(new SDKHttpErrorModel(SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE, "http failure: " + e)));
            }
        }).start();
    }

    /**
     * A reply {code, msg, data} with code 0 is a success; any other code is the server's error.
     */
    static void handleReply(String reply, SDKHttpRequestCallback callback) {
        // Runs on the main thread, so it calls the callback directly.
        JSONObject json;
        int code;
        try {
            json = new JSONObject(reply);
            // The reply must be a JSON object with an integer code. If it isn't JSON, or the code
            // is missing, it fails with the raw reply in the message.
            code = json.getInt(SDKConstant.SDK_CLIENT_ERROR_CODE);
        } catch (JSONException e) {
            callback.onFail(new SDKHttpErrorModel(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "reply is not json: " + reply));
            return;
        }
        // When msg is missing, optString gives "".
        String msg = json.optString(SDKConstant.SDK_CLIENT_ERROR_MSG);
        if (code == 0) {
            // data is null when the reply has no object under "data", so callers must check it.
            callback.onSuccess(new SDKHttpResponseModel(code, msg, json.optJSONObject("data")));
        } else {
            callback.onFail(new SDKHttpErrorModel(code, msg));
        }
    }

    /**
     * Base64 HMAC-SHA256, keyed with the channel secret, of the method, the path, each signed
     * header as name:value in name order, and the body, joined by SDK_API_SEPARATOR.
     */
    public static String sign(String secret, String method, String path, Map<String, String> signedHeaders, String body) {
        // Example: POST, path /v1/x, headers {b=2, a=1} and body {} give POST SEP /v1/x SEP a:1
        // SEP b:2 SEP {}, where SEP is SDK_API_SEPARATOR.
        StringBuilder stringToSign = new StringBuilder(method).append(SDKConstant.SDK_API_SEPARATOR).append(path);
        // The headers are re-sorted here, so any map the caller passes yields the same string.
        for (Map.Entry<String, String> header : new TreeMap<>(signedHeaders).entrySet()) {
            stringToSign.append(SDKConstant.SDK_API_SEPARATOR).append(header.getKey()).append(':').append(header.getValue());
        }
        stringToSign.append(SDKConstant.SDK_API_SEPARATOR).append(body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the secret's bytes in SDK_API_ENCODING, the same encoding the string to
            // sign uses.
            mac.init(new SecretKeySpec(secret.getBytes(SDKConstant.SDK_API_ENCODING), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.toString().getBytes(SDKConstant.SDK_API_ENCODING)));
        } catch (GeneralSecurityException e) {
            // post catches only IOException, so this exception leaves the request thread without
            // any callback.
            throw new IllegalStateException(e);
        }
    }
}
