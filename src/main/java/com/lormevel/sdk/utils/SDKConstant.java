/*
 * Gathers the SDK's shared constants in one place: server hosts, the keys for locally stored
 * player values, login-type markers, a default HTTP timeout, client error codes and the field
 * names for them, API paths, the header names used in signing, HTTP methods and content types.
 * Every member is public static final, so these values are a contract between the code that writes
 * and the code that reads them. Numeric codes and the timeout are boxed Integer objects and most
 * values lie outside Java's small-integer cache. Compare them with equals or intValue, not ==.
 */
package com.lormevel.sdk.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Declares only static constants. It has no explicit constructor, so the compiler supplies a
 * public one.
 */
public class SDKConstant {
    /**
     * GameSDK Log tag
     */
    public static final String GAME_LOG_TAG = "GameSDK";

    /*##################################################*/
    /*########## SDK Constant ##########*/
    /*##################################################*/

    public static final String GAME_SDK_UNKNOWN_MARK = "Unknown";

    /**
     * The production and sandbox hosts are two different strings. Each is a full URL that starts
     * with the https scheme and has no trailing slash, so the API paths below, which begin with
     * "/", can be appended directly.
     */
    public static final String SDK_HOST_PRODUCTION_JP = "https://sdk-production.example";
    public static final String SDK_HOST_SANDBOX_JP = "https://sdk-sandbox.example";

    /**
     * All four region aliases point at the JP hosts, so picking asia or eur does not change the
     * host string. To give a region its own server, replace its assignment here.
     */
    public static final String SDK_HOST_PRODUCTION_ASIA = SDK_HOST_PRODUCTION_JP;
    public static final String SDK_HOST_PRODUCTION_EUR = SDK_HOST_PRODUCTION_JP;
    public static final String SDK_HOST_SANDBOX_ASIA = SDK_HOST_SANDBOX_JP;
    public static final String SDK_HOST_SANDBOX_EUR = SDK_HOST_SANDBOX_JP;
    
    /**
     * The payment hosts hold the same strings as the SDK hosts but are separate constants. They
     * can be changed without affecting the SDK hosts.
     */
    public static final String PAYMENT_HOST_PRODUCTION_JP = "https://sdk-production.example";
    public static final String PAYMENT_HOST_SANDBOX_JP = "https://sdk-sandbox.example";

    /**
     * All fifteen key values differ and all start with "Sdk". Keep any new key distinct, because
     * two constants with one value would read and write the same stored entry.
     */
    public static final String PLAYER_PREFS_DEVICE_IS_EMULATOR = "SdkDeviceIsEmulator";
    public static final String PLAYER_PREFS_GAME_ACCOUNT_ID = "SdkGameAccountId";
    public static final String PLAYER_PREFS_APP_INSTALL_ID = "SdkAppInstallID";
    public static final String PLAYER_PREFS_REAL_DEVICE_ID = "SdkRealDeviceID";
    public static final String PLAYER_PREFS_MEDIA_NAME = "SdkLocalMedia";
    public static final String PLAYER_PREFS_SDK_ACCESS_TOKEN = "SdkApiAccessToken";
    public static final String PLAYER_PREFS_SDK_USER_EMAIL = "SdkApiUserEmail";
    public static final String PLAYER_PREFS_SDK_MIGRATION_ID = "SdkMigrationId";
    public static final String PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE = "SdkSdkUserAccountType";
    public static final String PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD = "SdkSdkUserIsSetPassword";
    public static final String PLAYER_PREFS_SDK_IAP_ORDER_ID = "SdkApiOrderId";
    public static final String PLAYER_PREFS_SDK_UID = "SdkSdkUserId";
    public static final String PLAYER_PREFS_GAME_SERVER_ID = "SdkGameServerId";
    public static final String PLAYER_PREFS_GAME_ROLE_ID = "SdkGameRoleId";
    public static final String PLAYER_PREFS_GAME_ROLE_LEVEL = "SdkGameRoleLevel";

    /**
     * These login-type markers are strings, "1" and "2", not ints, so compare them as text.
     */
    public static final String THIRD_PARTY_LOGIN_APPLE = "1";
    public static final String THIRD_PARTY_LOGIN_GOOGLE = "2";

    /**
     * 默认超时时长
     */
    public static final Integer GAME_SDK_HTTP_TIMEOUT_TIME_LONG = 15000;

    /*##################################################*/
    /*########## SDK Error ##########*/
    /*##################################################*/

    public static final String SDK_CLIENT_ERROR_CODE = "code";
    /**
     * Key names "code" and "msg" carry an error's number and its text.
     */
    public static final String SDK_CLIENT_ERROR_MSG = "msg";

    /**
     * Client error codes are grouped by leading digits: 1xxx for init and JSON, 3xxx for
     * parameters, HTTP, account and payment service, and 4xxx for payment and store. The three
     * 13xxx codes below fall outside that pattern, so a code's range alone does not tell its
     * group.
     */
    public static final Integer SDK_CLIENT_ERROR_INIT_FAILED = 1001;
    public static final Integer SDK_CLIENT_ERROR_JSON_FORMAT_INVALID = 1002;

    public static final Integer SDK_CLIENT_ERROR_CODE_PARAM_INVALID = 3001;
    public static final Integer SDK_CLIENT_ERROR_CODE_HTTP_FAILURE = 3002;

    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED = 3101;
    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH = 3102;
    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID = 3111;
    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_NOT_SAME = 3112;

    public static final Integer SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE = 3201;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_SERVICE_CREATE_ORDER_FAILED = 3202;

    /**
     * These codes have five digits and are declared out of numeric order: 13026 comes before 13003
     * and 13004.
     */
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_ORDER_NOT_FOUND = 13026;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_RECEIPT_INVALID = 13003;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_RECEIPT_USED = 13004;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_FAILED = 4000;

    public static final Integer SDK_CLIENT_ERROR_FAILED_TO_GET_PRODUCT_FROM_STORE = 4101;
    public static final Integer SDK_CLIENT_ERROR_NEED_LOGIN_BEFORE_BILLING = 4102;

    /*##################################################*/
    /*########## SDK API Constant ##########*/
    /*##################################################*/

    public static final String SDK_API_USER_AGENT = "SDK-ANDROID-UA";

    /**
     * API URL prefix
     */
    public static final String SDK_API_HTTPS = "https://";
    public static final String SDK_API_HTTP = "http://";

    /**
     * Paths are relative: each starts with "/" and has no host. Every user path sits under
     * /api/user/v1, so changing the version means editing each entry.
     */
    public static final String SDK_API_USER_GUEST_LOGIN = "/api/user/v1/guest_login";
    public static final String SDK_API_USER_THIRD_PARTY_LOGIN = "/api/user/v1/sns_login";
    public static final String SDK_API_USER_THIRD_PARTY_BINDING = "/api/user/v1/guest_binding_sns";
    public static final String SDK_API_USER_ACCOUNT_LOGIN = "/api/user/v1/account_login";
    public static final String SDK_API_USER_MIGRATION_LOGIN = "/api/user/v1/migration_login";
    public static final String SDK_API_USER_GAME_ROLE_REGISTER = "/api/user/v1/register_game_account";
    public static final String SDK_API_USER_GAME_ACCOUNT_DELETION = "/api/user/v1/delete_game_account";
    public static final String SDK_API_USER_SET_MIGRATION_PASSWORD = "/api/user/v1/set_migration_password";

    /**
     * Payment paths for creating an SDK order and for reporting its failure or success. They sit
     * under /api/payment/v1 and, like the user paths, carry no host.
     */
    public static final String SDK_API_PAYMENT_CREATE_SDK_ORDER = "/api/payment/v1/create_sdk_order";
    public static final String SDK_API_PAYMENT_FAILED_SDK_ORDER = "/api/payment/v1/sdk_order_failed";
    public static final String SDK_API_PAYMENT_UPDATE_SDK_ORDER_SUCCESS = "/api/payment/v1/sdk_order_success";

    /**
     * SDK API CA Key
     */
    public static final String SDK_API_X_CA_KEY = "X-Key";

    /**
     * SDK API CA Channel Key
     */
    public static final String SDK_API_X_CA_CHANNEL_KEY = "X-Channel-Key";

    /**
     * SDK API CA 签名头信息
     */
    public static final String SDK_API_X_CA_SIGNATURE_HEADERS = "X-Signature-Headers";

    /**
     * SDK API CA 签名信息
     */
    public static final String SDK_API_X_CA_SIGNATURE = "X-Signature";

    /**
     * SDK API CA 版本号
     */
    public static final String SDK_API_X_CA_VERSION = "X-Version";

    /**
     * SDK API CA 请求时间
     */
    public static final String SDK_API_X_CA_TIMESTAMP = "X-Timestamp";

    /**
     * SDK API CA token认证
     */
    public static final String SDK_API_X_CA_ACCESS_TOKEN = "X-AccessToken";

    /**
     * SDK API 唯一请求序列号
     */
    public static final String SDK_API_X_CA_NONCE = "X-Nonce";

    /**
     * SDK API CA 头信息前缀(系统级别)
     */
    public static final String SDK_API_CA_HEADER_TO_SIGN_PREFIX_SYSTEM = "X-";

    /**
     * SDK API HTTP Content-Type
     */
    public static final String SDK_API_HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * SDK API HTTP Content-MD5
     */
    public static final String SDK_API_HTTP_HEADER_CONTENT_MD5 = "Content-MD5";

    /**
     * SDK API HTTP Accept
     */
    public static final String SDK_API_HTTP_HEADER_ACCEPT = "Accept";
    
    /**
     * SDK API HTTP Date
     */
    public static final String SDK_API_HTTP_HEADER_DATE = "Date";

    /**
     * SDK API HTTP User-Agent
     */
    public static final String SDK_API_HTTP_HEADER_USER_AGENT = "Sdk-Agent";

    /**
     * SDK API HTTP Host
     */
    public static final String SDK_API_HTTP_HEADER_HOST = "Host";

    /**
     * SDK API CA版本号 1
     */
    public static final String SDK_API_CA_VERSION_VALUE = "1";

    /**
     * SDK API CA 默认字符编码
     */
    public static final Charset SDK_API_ENCODING = StandardCharsets.UTF_8;

    /**
     * SDK API HTTP Header 编码
     */
    public static final Charset SDK_API_HEADER_ENCODING = StandardCharsets.ISO_8859_1;

    /**
     * SDK API CA 分隔符
     */
    public static final String SDK_API_SEPARATOR = "&";

    /**
     * SDK API GET
     */
    public static final String SDK_API_GET = "GET";

    /**
     * SDK API POST
     */
    public static final String SDK_API_POST = "POST";

    /**
     * SDK API PUT
     */
    public static final String SDK_API_PUT = "PUT";

    /**
     * SDK API DELETE
     */
    public static final String SDK_API_DELETE = "DELETE";

    /**
     * SDK API UTF-8 Content类型
     */
    public static final String SDK_API_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * SDK API UTF-8 Content类型
     */
    public static final String SDK_API_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    /**
     * SDK API UTF-8 Content类型
     */
    public static final String SDK_API_CONTENT_TYPE_TEXT = "application/text; charset=UTF-8";

    /**
     * SDK API UTF-8 Content类型
     */
    public static final String SDK_API_CONTENT_TYPE_XML = "application/xml; charset=UTF-8";

    /**
     * SDK API UTF-8 Content类型
     */
    public static final String SDK_API_CONTENT_TYPE_STREAM = "application/octet-stream; charset=UTF-8";

    /**
     * Guest user
     */
    public static final Integer SDK_GUEST_ACCOUNT = 0;
}
