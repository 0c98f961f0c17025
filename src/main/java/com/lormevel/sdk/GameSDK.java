/*
 * Exposes one shared entry point through which a game starts the SDK, forwards its Activity
 * lifecycle, signs users in as guest, by migration code or through Google or Apple, links a guest
 * to a social account, starts purchases, reports roles and events, and opens a support email.
 * Calls must come in order: init stores the setting, callback and logger that every other method
 * uses, and onCreate builds the Firebase and Google clients that the social sign-in methods need.
 * Every server call posts a parameter map to a path under getSdkHost. On success the response data
 * goes to GameSDKCache.updateSdkUserInfo, and the result reaches the game only through the
 * GameSDKCallback methods.
 */
package com.lormevel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.GameSDKCallback;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.core.SdkUserModel;
import com.lormevel.sdk.network.SDKHttpErrorModel;
import com.lormevel.sdk.network.SDKHttpRequestCallback;
import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.network.SDKHttpResponseModel;
import com.lormevel.sdk.utils.ILogger;
import com.lormevel.sdk.utils.LogLevel;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKDeviceInfoUtil;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state sits in instance fields of the one object returned by getInstance. The one exception
 * is pendingGoogleAction, which is static and links the Google sign-in launchers to
 * onActivityResult.
 */
public class GameSDK {
    /**
     * Receives every success and failure report, including the ones from asynchronous HTTP,
     * Firebase and Google callbacks. It stays null until init runs, so calling any reporting
     * method before init throws.
     */
    public GameSDKCallback callback = null;
    public GameSDKSetting setting;
    public ILogger logger;
    /**
     * Becomes true only after every check in init passes. An init that fails leaves it false, so a
     * later init call runs the whole sequence again.
     */
    public boolean initialized = false;
    /**
     * Set by onCreate so that Firebase and the Google client are built only once, however many
     * times the host Activity is created.
     */
    public boolean created = false;

    // -------------------------
    //   Apple / Google 社交账号
    // -------------------------
    public FirebaseAuth firebaseAuth;
    /**
     * Built in onCreate. googleLogin and googleBinding read it without a null check, so both need
     * onCreate to have run first.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * The same request code is passed to startActivityForResult and checked in onActivityResult.
     * Results with any other request code are ignored.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_BINDING = 2;
    /**
     * Set just before the Google sign-in Intent is launched and read when the result comes back.
     * Its starting value is 0, which matches neither action, so a result that arrives without a
     * prior googleLogin or googleBinding is dropped with no callback.
     */
    public static int pendingGoogleAction;

    public static GameSDK instance;
    /**
     * The singleton is created lazily on the first call, and synchronized keeps concurrent first
     * calls from building two objects. The instance field is public and static, so code outside
     * this class can still replace it.
     */
    public synchronized static GameSDK getInstance() {
        if(instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }


    /**
     * Runs at most once successfully, and the order of its steps matters. The cache is set up,
     * logging is configured, Adjust is started, and only then is the setting validated. Every exit
     * reports through the callback, with onSDKInitSuccess or onSDKRequestFailed.
     */
    public void init(Activity activity, GameSDKSetting gameSetting, GameSDKCallback gameCallback) {
        if(initialized) {
            return;
        }
        callback = gameCallback;
        setting = gameSetting;

        // GameSDKCache must be initialised first, because the logger used by the rest of this
        // method comes from it.
        GameSDKCache.getInstance().init(activity, gameSetting, gameCallback);
        this.logger = GameSDKCache.getInstance().getLogger();
        String environment = gameSetting.getEnvironment();
        // Only the exact string "production" selects the Adjust production environment. Any other
        // value, including null, "Production" or "prod", runs Adjust in sandbox and turns on
        // verbose logging.
        String env = "production".equals(environment)
                ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        if("production".equals(environment)) {
            this.logger.setLogLevel(LogLevel.SUPRESS, true);
        }
        else {
            this.logger.setLogLevel(LogLevel.VERBOSE, false);
            this.logger.warnInProduction("SANDBOX: GameSDK is running in Sandbox mode. Use this setting for testing. Don't forget to set environment to `production` before publishing!");
        }


        // The Adjust app token is read from the application's manifest meta-data. If it is missing
        // or empty, init fails before the setting is validated and initialized stays false.
        String adjustAppToken = SDKDeviceInfoUtil.getMetaDataVal(activity, "adjust_app_token");
        this.logger.info("adjustAppToken=%s", adjustAppToken);

        if(!SDKStringUtil.isNullOrEmpty(adjustAppToken)) {
            AdjustConfig adjustConfig = new AdjustConfig(activity, adjustAppToken, env);
            Adjust.onCreate(adjustConfig);
        }
        else {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_INIT_FAILED, "adjust params missing", "1");
            return;
        }
        // This check runs after Adjust.onCreate. An invalid setting therefore fails init while
        // Adjust has already been started with this Activity.
        if(!gameSetting.isGameSDKConfigValid() || !GameSDKCache.initSuccess()) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_INIT_FAILED, "setting params invalid, init failed", "1");
            return;
        }
        // The flag is set before onSDKInitSuccess, so a callback that calls back into the SDK
        // already sees it as initialized.
        initialized = true;
        callback.onSDKInitSuccess();

    }


    /**
     * Needs init to have run first, because logger is only assigned there. Later calls return at
     * once because of the created flag.
     */
    public void onCreate(Activity activity) {
        if(created) {
            return;
        }
        logger.debug("GameSDK GameSDK onCreate");

        // Apple / Google 社交平台登录
        firebaseAuth = FirebaseAuth.getInstance();

        // ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);




        // The flag is set only after both clients exist. If building either one throws, a later
        // onCreate call tries again.
        created = true;
    }


    public void onStart() {
        logger.debug("GameSDK GameSDK onStart");
    }

    public void onResume() {
        logger.debug("GameSDK GameSDK onResume");
        // Adjust and BillingWrapper are both resumed here, but onPause pauses only Adjust.
        Adjust.onResume();
        BillingWrapper.getInstance().onResume();
    }

    /**
     * Must be forwarded from the host Activity's own onActivityResult, because googleLogin and
     * googleBinding launch sign-in with that Activity. Other request codes pass through untouched.
     */
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when Google sign-in is cancelled or fails. The
                // catch below turns that into a third-party login failure tagged "2", even when
                // the flow was a binding.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                logger.info("googleSignIn, userId=%s,userDisplayName=%s", account.getId(), account.getDisplayName());

                String googleUserId = account.getId();
                // Picks a display name, using the first rule that applies: the display name, then
                // "given family", then either name on its own, and otherwise "". For example, with
                // no display name, given "Taro" and family "Yamada", the result is "Taro Yamada".
                // With only the family name "Yamada", the result is "Yamada".
                String googleDisplayName = "";
                if(!SDKStringUtil.isNullOrEmpty(account.getDisplayName())) {
                    googleDisplayName = account.getDisplayName();
                }
                else if(!SDKStringUtil.isNullOrEmpty(account.getFamilyName()) && !SDKStringUtil.isNullOrEmpty(account.getGivenName())) {
                    googleDisplayName = account.getGivenName() + " " + account.getFamilyName();
                }
                else if(!SDKStringUtil.isNullOrEmpty(account.getFamilyName())) {
                    googleDisplayName =  account.getFamilyName();
                }
                else if(!SDKStringUtil.isNullOrEmpty(account.getGivenName())) {
                    googleDisplayName =  account.getGivenName();
                }

                // A null Google id fails here. An empty id passes this check but is rejected by
                // the isNullOrEmpty check inside thirdPartyLogin or thirdPartyBinding.
                if(googleUserId != null) {
                    if(pendingGoogleAction == ACTION_LOGIN) {
                        thirdPartyLogin(SDKConstant.THIRD_PARTY_LOGIN_GOOGLE, account.getId(), googleDisplayName);
                    }
                    else if(pendingGoogleAction == ACTION_BINDING) {
                        thirdPartyBinding(SDKConstant.THIRD_PARTY_LOGIN_GOOGLE, account.getId(), googleDisplayName);
                    }
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get googleUserId failed", "2");
                }
            } catch (ApiException e) {
                callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "googleSignIn failed, err=" + e.getLocalizedMessage(), "2");
            }
        }
    }

    public void onPause() {
        logger.debug("GameSDK GameSDK onPause");
        // Only Adjust is paused; BillingWrapper receives no pause call.
        Adjust.onPause();
    }

    public void onStop() {
        logger.debug("GameSDK GameSDK onStop");
    }

    public void onDestroy() {
        logger.debug("GameSDK GameSDK onDestroy");
    }

    //获取版本
    public String getSdkVersion(){
        return GameSDKCache.getGameSDKVersion();
    }

    // 游客登录
    public void guestLogin() {
        // Signs in by device alone: the only parameter is the app install id. The response is
        // cached and reported through onSDKLoginSuccess.
        String sdkHost = getSdkHost();
        logger.info("GameSDK sdkHost=%s", sdkHost);

        Map<String, String> params = new HashMap<>();

        String appInstallId = SDKDeviceInfoUtil.getAppInstallId(setting.context);
        params.put("deviceUpid", appInstallId);

        logger.info("GameSDK guestLogin=%s", params);
        // Logs only whether a cached access token exists, as "***" or empty, and never the token
        // itself.
        logger.info("登录前, accessToken=%s", SDKStringUtil.isNullOrEmpty(GameSDKCache.getInstance().getAccessToken()) ? "" : "***");

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/guest_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                // A null result from updateSdkUserInfo means the response data could not be turned
                // into a user. It is reported as a JSON format error instead of a login.
                SdkUserModel sdkUser = GameSDKCache.getInstance()
                        .updateSdkUserInfo(responseModel.getDataObject());
                if (sdkUser != null) {
                    callback.onSDKLoginSuccess(sdkUser);
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "2");
            }
        });
    }



    // 账号活跃
    public void accountLogin() {
        // With no stored access token, this reports onSDKLogout without making a request.
        // Otherwise it re-activates the stored session for this device and refreshes the cached
        // user from the response.
        String accessToken = getSdkAccessToken();
        if(SDKStringUtil.isNullOrEmpty(accessToken)) {
            callback.onSDKLogout();
            return;
        }
        String sdkHost = getSdkHost();

        Map<String, String> params = new HashMap<>();
        String appInstallId = SDKDeviceInfoUtil.getAppInstallId(setting.context);
        params.put("deviceUpid", appInstallId);
        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/account_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                SdkUserModel sdkUser = GameSDKCache.getInstance()
                        .updateSdkUserInfo(responseModel.getDataObject());
                if (sdkUser != null) {
                    callback.onSDKLoginSuccess(sdkUser);
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "2");
            }
        });
    }

    // 账号登出
    public void accountLogout() {
        // Clears the local storage and notifies the game without any server request. Getters such
        // as getSdkAccessToken read from that storage, so they are affected afterwards.
        SDKLocalStorage.clearLocalStorage(setting.context);
        callback.onSDKLogout();
    }

    // 迁移账号登录
    public void migrationLogin(String migrationCode, String password) {
        // Checks run in this order: both values present, then the password passes
        // isPasswordInValid. Only a password that passes both is encrypted and sent along with the
        // migration id and device id.
        if(SDKStringUtil.isNullOrEmpty(migrationCode) || SDKStringUtil.isNullOrEmpty(password)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "migrationCode or password missing", "2");
            return;
        }

        if(SDKStringUtil.isPasswordInValid(password)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID, "password invalid", "2");
            return;
        }

        String encryptedPassword = SDKStringUtil.encryptPassword(password);
        String sdkHost = getSdkHost();
        logger.info("GameSDK sdkHost=%s", sdkHost);

        Map<String, String> params = new HashMap<>();

        params.put("migrationId", migrationCode);
        params.put("password", encryptedPassword);
        String appInstallId = SDKDeviceInfoUtil.getAppInstallId(setting.context);
        params.put("deviceUpid", appInstallId);

        // The log uses a copy of the map with the password replaced by "***". The map that is sent
        // still holds the encrypted password.
        Map<String, String> logParams = new HashMap<>(params);
        logParams.put("password", "***");
        logger.info("GameSDK migrationLogin=%s", logParams);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/migration_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                SdkUserModel sdkUser = GameSDKCache.getInstance()
                        .updateSdkUserInfo(responseModel.getDataObject());
                if (sdkUser != null) {
                    callback.onSDKLoginSuccess(sdkUser);
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "2");
            }
        });
    }

    // Apple 登录
    public void appleLogin(Activity activity) {
        // Signs out any current Firebase user before starting the Apple provider flow, so a
        // session left from earlier is not reused. On success, the Apple id and name are passed on
        // to thirdPartyLogin.
        firebaseAuth.signOut();
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        // Double-brace initialisation creates an anonymous ArrayList subclass holding the two
        // requested scopes.
        List<String> scopes = new ArrayList<String>() {
            {
                add("email");
                add("name");
            }
        };
        provider.setScopes(scopes);
        firebaseAuth.startActivityForSignInWithProvider(activity, provider.build())
        .addOnSuccessListener(
                authResult -> {

                    // Requires at least two provider entries and reads the Apple uid and name from
                    // the entry at index 1. With zero or one entry, or no user, this reports a
                    // failure instead.
                    if(authResult.getUser() != null && authResult.getUser().getProviderData().size() > 1) {
                        String appleUserId = authResult.getUser().getProviderData().get(1).getUid();
                        String appleDisplayName = authResult.getUser().getProviderData().get(1).getDisplayName();
                        logger.info("GameSDK appleUserId = %s, appleDisplayName=%s", appleUserId,appleDisplayName);
                        thirdPartyLogin(SDKConstant.THIRD_PARTY_LOGIN_APPLE, appleUserId, appleDisplayName);
                    }
                    else {
                        callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get apple UserId failed", "2");
                    }
                })
        .addOnFailureListener(
                e -> {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "appleSignIn failed, err=" + e.getLocalizedMessage(), "2");
                });

    }

    // Apple 绑定登录
    public void appleBinding(Activity activity) {
        // The Firebase sign-out happens before the guest check. A call rejected for a non-guest
        // account has therefore still ended any Firebase session.
        firebaseAuth.signOut();
        // Linking is allowed only while the stored account type is SDK_GUEST_ACCOUNT. Any other
        // type fails with "3" and no sign-in screen is shown.
        if(getSdkUserAccountType() != SDKConstant.SDK_GUEST_ACCOUNT){
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH, "require guest account for binding", "3");
            return;
        }

        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        List<String> scopes = new ArrayList<String>() {
            {
                add("email");
                add("name");
            }
        };
        provider.setScopes(scopes);
        firebaseAuth.startActivityForSignInWithProvider(activity, provider.build())
                .addOnSuccessListener(
                        authResult -> {

                            if(authResult.getUser() != null && authResult.getUser().getProviderData().size() > 1) {
                                String appleUserId = authResult.getUser().getProviderData().get(1).getUid();
                                String appleDisplayName = authResult.getUser().getProviderData().get(1).getDisplayName();
                                logger.info("GameSDK appleAccountBinding - appleUserId = %s, appleDisplayName=%s", appleUserId,appleDisplayName);
                                thirdPartyBinding(SDKConstant.THIRD_PARTY_LOGIN_APPLE, appleUserId, appleDisplayName);
                            }
                            else {
                                callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get apple UserId failed", "3");
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "appleSignIn failed, err=" + e.getLocalizedMessage(), "3");
                        });

    }

    // googlePlay登录
    public void googleLogin(Activity activity){
        // Records the pending action before launching the Intent. The result comes back
        // asynchronously through onActivityResult, which uses this value to choose login.
        pendingGoogleAction = ACTION_LOGIN;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    // googlePlay绑定登录
    public void googleBinding(Activity activity){
        // Same guest-only rule as appleBinding. The pending action is recorded only after the
        // check passes, so a rejected call leaves the previous value in place.
        if(getSdkUserAccountType() != SDKConstant.SDK_GUEST_ACCOUNT){
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH, "require guest account for binding", "3");
            return;
        }
        pendingGoogleAction = ACTION_BINDING;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Shared by the Apple flow and the Google flow. It sends the provider type, the provider user
     * id and the nickname to the social login endpoint, then caches the returned user and reports
     * a login.
     */
    public final void thirdPartyLogin(String thirdPartyType, String thirdPartyUserId, String thirdPartyNickname) {
        if (SDKStringUtil.isNullOrEmpty(thirdPartyUserId)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get third-party userId failed", "2");
            return;
        }

        String sdkHost = getSdkHost();
        logger.info("GameSDK sdkHost=%s", sdkHost);
        Map<String, String> params = new HashMap<>();

        String appInstallId = SDKDeviceInfoUtil.getAppInstallId(setting.context);
        params.put("deviceUpid", appInstallId);
        params.put("thirdPartyType", thirdPartyType);
        params.put("thirdPartyUserId", thirdPartyUserId);
        // A null or empty nickname is sent as an empty string, so the thirdPartyNickname key is
        // always present in the request.
        if(!SDKStringUtil.isNullOrEmpty(thirdPartyNickname)) {
            params.put("thirdPartyNickname", thirdPartyNickname);
        }
        else {
            params.put("thirdPartyNickname", "");
        }


        logger.info("GameSDK thirdPartyLogin=%s", params);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/sns_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                SdkUserModel sdkUser = GameSDKCache.getInstance()
                        .updateSdkUserInfo(responseModel.getDataObject());
                if (sdkUser != null) {
                    callback.onSDKLoginSuccess(sdkUser);
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "2");
            }
        });
    }

    /**
     * Builds the same request as thirdPartyLogin but posts it to the guest-binding endpoint. On
     * success it reports onSDKRequestSuccess("3") instead of a login, though the cached user is
     * still refreshed from the response.
     */
    public final void thirdPartyBinding(String thirdPartyType, String thirdPartyUserId, String thirdPartyNickname) {
        if (SDKStringUtil.isNullOrEmpty(thirdPartyUserId)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get third-party userId failed", "3");
            return;
        }

        String sdkHost = getSdkHost();
        logger.info("GameSDK sdkHost=%s", sdkHost);
        Map<String, String> params = new HashMap<>();

        String appInstallId = SDKDeviceInfoUtil.getAppInstallId(setting.context);
        params.put("deviceUpid", appInstallId);
        params.put("thirdPartyType", thirdPartyType);
        params.put("thirdPartyUserId", thirdPartyUserId);
        if(!SDKStringUtil.isNullOrEmpty(thirdPartyNickname)) {
            params.put("thirdPartyNickname", thirdPartyNickname);
        }
        else {
            params.put("thirdPartyNickname", "");
        }


        logger.info("GameSDK thirdPartyBinding=%s", params);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/guest_binding_sns", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                SdkUserModel sdkUser = GameSDKCache.getInstance()
                        .updateSdkUserInfo(responseModel.getDataObject());
                if (sdkUser != null) {
                    callback.onSDKRequestSuccess("3");
                }
                else {
                    callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "3");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "3");
            }
        });
    }

    // 获取userId
    public String getSdkUserId() {
        // This getter and the ones below read local storage through setting.context. They throw if
        // called before init, and after accountLogout or accountDeletion they show the cleared
        // state.
        return SDKLocalStorage.getSdkUserID(setting.context);
    }

    // 获取用户类型
    public int getSdkUserAccountType() {
        return SDKLocalStorage.getSdkUserAccountType(setting.context);
    }

    // 获取AccessToken
    public String getSdkAccessToken() {
        return SDKLocalStorage.getAccessToken(setting.context);
    }

    // 获取迁移码
    public String getSdkUserMigrationId(){
        return SDKLocalStorage.getSdkUserMigrationID(setting.context);
    }

    // 获取迁移码密码设置状态
    public boolean getSdkUserIsSetMigrationPassword(){
        // Only a stored flag of exactly 1 counts as set. Values such as 0 or 2 return false.
        return SDKLocalStorage.getSdkUserIsSetPassword(setting.context) == 1;
    }


    // 支付
    public void purchaseItem(
            String cpAccountId,
            String cpServerId,
            String productId,
            String productName,
            String productDescription,
            String cpRoleId,
            String cpRoleName,
            String cpServerName,
            String cpOrderId,
            String extraInfo,
            String orderAmountUsd,
            String orderAmountCurrency
    ) {
        // These eight values must be non-empty. productName, productDescription, orderAmountUsd
        // and orderAmountCurrency may be null or empty.
        if (
                SDKStringUtil.isNullOrEmpty(cpAccountId)
                || SDKStringUtil.isNullOrEmpty(productId)
                        || SDKStringUtil.isNullOrEmpty(cpRoleId)
                        || SDKStringUtil.isNullOrEmpty(cpRoleName)
                        || SDKStringUtil.isNullOrEmpty(cpServerName)
                        || SDKStringUtil.isNullOrEmpty(cpServerId)
                        || SDKStringUtil.isNullOrEmpty(cpOrderId)
                        || SDKStringUtil.isNullOrEmpty(extraInfo)
        ) {
            callback.onSDKPayFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "required param empty");
            return;
        }

        // A productId of 255 characters passes this check, while one of 256 characters is
        // rejected.
        if(productId.length() > 255) {
            callback.onSDKPayFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "required param empty");
            return;
        }

        // Checked after the parameter checks, so a missing parameter is reported even when the
        // user is also logged out.
        String sdkAccessToken = getSdkAccessToken();
        if(SDKStringUtil.isNullOrEmpty(sdkAccessToken)) {
            callback.onSDKPayFailed(SDKConstant.SDK_CLIENT_ERROR_NEED_LOGIN_BEFORE_BILLING, "please login before purchase");
            return;
        }

        // Purchasing is handed to BillingWrapper with a fixed "inapp" product type and null as the
        // fourth argument. No result is reported from this method after the hand-off.
        BillingWrapper.getInstance().purchaseProduct(
                productId,
                productName,
                cpOrderId,
                null,
                extraInfo,
                cpAccountId,
                cpServerId,
                cpRoleId,
                orderAmountUsd,
                orderAmountCurrency,
                "inapp"
        );
    }


    // adjust事件上报
    public void adjustTrackEvent(String eventToken) {
        // The event token is passed on without any check, and nothing is reported back to the
        // callback.
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    // 设置游戏服务器
    public void createOrUpdateRoleSuccess(String gameServerId, String gameServerName, String gameRoleId, String gameRoleName) {
        // All four values are required. The request carries only these four, and the success path
        // ignores the response body and reports "5".
        if (
                SDKStringUtil.isNullOrEmpty(gameServerId)
                || SDKStringUtil.isNullOrEmpty(gameServerName)
                || SDKStringUtil.isNullOrEmpty(gameRoleId)
                || SDKStringUtil.isNullOrEmpty(gameRoleName)
        ) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "required param missing", "5");
            return;
        }
        String sdkHost = getSdkHost();

        Map<String, String> params = new HashMap<>();

        params.put("gameServerId", gameServerId);
        params.put("gameServerName", gameServerName);
        params.put("gameRoleId", gameRoleId);
        params.put("gameRoleName", gameRoleName);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/register_game_account", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                callback.onSDKRequestSuccess("5");
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "5");
            }
        });
    }

    // 账号注销
    public void accountDeletion() {
        // Posts an empty parameter map. The local session is cleared and
        // onSDKAccountDeletionSuccess is fired only on success; a failed request leaves the stored
        // session untouched.
        String sdkHost = getSdkHost();

        Map<String, String> params = new HashMap<>();

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/delete_game_account", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {

                SDKLocalStorage.clearLocalStorage(setting.context);

                callback.onSDKAccountDeletionSuccess();
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "6");
            }
        });
    }

    // 迁移账号设置密码
    public void setMigrationPassword(String password, String confirmPassword) {
        // Checks run in this order: both values present, then equal, then valid. For example,
        // "abc" against "abd" fails as not the same, before the validity rule is even checked.
        if(SDKStringUtil.isNullOrEmpty(password)||SDKStringUtil.isNullOrEmpty(confirmPassword)){
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "password required", "4");
            return;
        }

        if(!password.equals(confirmPassword)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_NOT_SAME, "passwords are not same", "4");
            return;
        }

        if(SDKStringUtil.isPasswordInValid(password)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID, "password invalid", "4");
            return;
        }

        String encryptedPassword = SDKStringUtil.encryptPassword(password);
        String sdkHost = getSdkHost();
        logger.info("GameSDK sdkHost=%s", sdkHost);

        Map<String, String> params = new HashMap<>();
        params.put("password", encryptedPassword);

        Map<String, String> logParams = new HashMap<>(params);
        logParams.put("password", "***");
        logger.info("GameSDK setMigrationPassword=%s", logParams);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/set_migration_password", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel responseModel) {
                // The return value of updateSdkUserInfo is not checked here. Success "4" is
                // reported even when the response could not be turned into a user.
                GameSDKCache.getInstance().updateSdkUserInfo(responseModel.getDataObject());
                callback.onSDKRequestSuccess("4");
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                callback.onSDKRequestFailed(errorModel.getErrorCode(), errorModel.getErrorMsg(), "4");
            }
        });
    }

    // 客服邮箱的打开
    public void openCSMail(Activity activity, String cpAccountId, String gameServerName, String gameServerId){
        // A null activity is only logged. The callback hears nothing in that case.
        if(activity == null) {
            logger.error("openCustomerSupportCenter - current activity is missing");
            return;
        }

        // Setting the mailto ACTION_SENDTO Intent as the selector limits the chooser to apps that
        // handle email. The ACTION_SEND Intent still carries the recipient, subject and body.
        Intent targetEmailIntent = new Intent(Intent.ACTION_SENDTO);
        targetEmailIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{setting.getCsEmail()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, setting.getCsEmailSubject());

        String deviceBrand = SDKDeviceInfoUtil.getDeviceBrand();
        String deviceModel = SDKDeviceInfoUtil.getDeviceModel();
        String deviceInfo = deviceBrand + " " + deviceModel;

        String deviceOsVersion = SDKDeviceInfoUtil.getDeviceOsVersion();
        String appVer = SDKDeviceInfoUtil.getAppVersion(activity);

        // The body is written as HTML so it can have line breaks, then turned into plain text
        // below. The Japanese template is followed by device, OS, server, user id and app version
        // lines.
        StringBuilder mailText = new StringBuilder();

        mailText.append(
                        "<html><body>" +
                                "下記の入力スペースにお問い合わせの内容をご記入の上、ご送信してください。" +
                                "<br/>" +
                                "<br/>" +
                                "※課金の反映に関するお問い合わせの場合は、ご注文番号が確認できるメールまたは購入履歴画面のスクリーンショットを添付してください。（添付方法は端末によって異なります）"+
                                "<br/>" +
                                "ーーーーーーーーーーーーーーーー" +
                                "<br/>" +
                                "・問題が発生した日時：" +
                                "<br/>" +
                                "・お問い合わせ内容：" +
                                "<br/><br/><br/><br/><br/>"+
                                "<br/>" +
                                "ーーーーーーーーーーーーーーーー" +
                                "<br/>" +
                                "ユーザー情報");
        mailText.append("<br/>【端末】");
        mailText.append(deviceInfo);
        mailText.append("<br/>【OS】");
        mailText.append(deviceOsVersion);
        mailText.append("<br/>【所属サーバー】");
        // The server name and id are joined with a colon. For example, "Alpha" and "101" become
        // "Alpha:101", and null arguments appear as the text "null".
        mailText.append(gameServerName + ":" + gameServerId);
        mailText.append("<br/>【ユーザーID】");
        mailText.append(cpAccountId);
        mailText.append("<br/>【アプリバージョン】");
        mailText.append(appVer);
        mailText.append("<br/>" +
                "ーーーーーーーーーーーーーーーーー" +
                "</body></html>");

        String strMailText;

        // From API 24 (N) onward the call with an explicit flag is used. Older versions fall back
        // to the one-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strMailText = Html.fromHtml(mailText.toString(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            strMailText = Html.fromHtml(mailText.toString()).toString();
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, strMailText);
        emailIntent.setSelector(targetEmailIntent);
        // The chooser always appears, even when only one email app is installed.
        activity.startActivity(Intent.createChooser(emailIntent, "CustomerSupport"));
    }


    /**
     * Picks the production host only when the environment is exactly "production", and the sandbox
     * host otherwise. Unlike init, it calls equals on the environment value itself, so a null
     * environment throws here.
     */
    public final String getSdkHost() {
        if(setting.getEnvironment().equals("production")) {
            return "https://sdk-production.gamesdk.example";
        }

        return "https://sdk-sandbox.gamesdk.example";
    }
}
