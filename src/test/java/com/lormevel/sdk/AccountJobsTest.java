/*
 * Drives GameSDK through the SdkTestBase helpers against the local server. Each test starts from
 * an initialised SDK. next(...) expects the given callback line next, and lastUser holds the user
 * from the latest login. The tests cover guest, stored-session, migration, Apple and Google logins
 * and bindings, logout, deletion, roles, Adjust events and the support mail, and they check both
 * the callback lines and what is stored afterwards.
 */
package com.lormevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.google.firebase.auth.FirebaseAuth;
import com.lormevel.sdk.utils.SDKLocalStorage;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4-13, 17 and 18: accounts, roles, Adjust events and the support mail. */
public class AccountJobsTest extends SdkTestBase {
    @Before
    public void setUpSdk() throws Exception {
        initSdk();
    }

    @Test
    public void guestLoginStoresTheUser() throws Exception {
        guestLogin();
        // After a guest login, the token and account type 0 must be stored.
        assertEquals(lastUser.getAccessToken(), sdk.getSdkAccessToken());
        assertEquals(0, sdk.getSdkUserAccountType());
    }

    @Test
    public void accountLoginResumesTheStoredSession() throws Exception {
        // With no stored session this ends in "logout". After a guest login and an app restart,
        // the same call resumes the saved user.
        sdk.accountLogin();
        next("logout");
        guestLogin();
        String userId = lastUser.getUserId();
        restartApp();
        initSdk();
        sdk.accountLogin();
        next("login 0");
        assertEquals(userId, lastUser.getUserId());
    }

    @Test
    public void accountLoginWithATokenTheServerForgotFails() throws Exception {
        // The token is saved directly, so login sends a token that the server never issued and
        // gets 10002.
        SDKLocalStorage.saveAccessToken(activity, "forgotten-token");
        restartApp();
        initSdk();
        sdk.accountLogin();
        next("failed 10002 2");
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        guestLogin();
        sdk.accountLogout();
        next("logout");
        // Logout leaves "" rather than null for the token and the user id.
        assertEquals("", sdk.getSdkAccessToken());
        assertEquals("", sdk.getSdkUserId());
    }

    @Test
    public void migrationPasswordThenMigrationLogin() throws Exception {
        guestLogin();
        String userId = lastUser.getUserId();
        String migrationId = sdk.getSdkUserMigrationId();
        // Once a password is set, a wrong password fails with 10005 and the right one brings back
        // the same user id.
        sdk.setMigrationPassword("secret123", "secret123");
        next("success 4");
        assertTrue(sdk.getSdkUserIsSetMigrationPassword());
        sdk.accountLogout();
        next("logout");
        sdk.migrationLogin(migrationId, "secret999");
        next("failed 10005 2");
        sdk.migrationLogin(migrationId, "secret123");
        next("login 0");
        assertEquals(userId, sdk.getSdkUserId());
    }

    @Test
    public void migrationPasswordRules() throws Exception {
        // Empty inputs give 3001, unequal inputs give 3112, and a password that fails
        // isPasswordInValid gives 3111, whether it is set or used to log in.
        sdk.setMigrationPassword("", "");
        next("failed 3001 4");
        sdk.setMigrationPassword("secret123", "secret124");
        next("failed 3112 4");
        sdk.setMigrationPassword("abc", "abc");
        next("failed 3111 4");
        sdk.migrationLogin("ABCD1234", "a b c d");
        next("failed 3111 2");
    }

    @Test
    public void appleLoginAndBinding() throws Exception {
        // setProviderAccount chooses the account that the next Apple sign-in returns.
        FirebaseAuth.setProviderAccount("apple-1", "Taro");
        sdk.appleLogin(activity);
        next("login 1");
        String appleUserId = lastUser.getUserId();
        sdk.accountLogout();
        next("logout");
        guestLogin();
        // apple-1 already belongs to another user, so binding it fails with 10004. A fresh account
        // binds, and the type becomes 1.
        sdk.appleBinding(activity);
        next("failed 10004 3");
        FirebaseAuth.setProviderAccount("apple-2", "Hanako");
        sdk.appleBinding(activity);
        next("success 3");
        assertEquals(1, sdk.getSdkUserAccountType());
        assertTrue(!appleUserId.equals(sdk.getSdkUserId()));
    }

    @Test
    public void googleLoginAndBindingThroughActivityResult() throws Exception {
        guestLogin();
        sdk.googleBinding(activity);
        // googleBinding opens a sign-in screen with code 9001. The result, carrying an "id" extra,
        // completes it through onActivityResult.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "google-1").putExtra("givenName", "Jiro"));
        next("success 3");
        assertEquals(2, sdk.getSdkUserAccountType());
        String userId = sdk.getSdkUserId();
        sdk.accountLogout();
        next("logout");
        sdk.googleLogin(activity);
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "google-1"));
        next("login 2");
        assertEquals(userId, lastUser.getUserId());
    }

    @Test
    public void signInsThatFailOrDontMatch() throws Exception {
        // Apple sign-in with no account set, and a cancelled Google result, both end in 3101.
        sdk.appleLogin(activity);
        next("failed 3101 2");
        sdk.googleLogin(activity);
        sdk.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        next("failed 3101 2");
        // Binding with no user signed in, and binding Apple for a user who signed in with Apple,
        // both end in 3102.
        sdk.googleBinding(activity);
        next("failed 3102 3");
        FirebaseAuth.setProviderAccount("apple-3", "Saburo");
        sdk.appleLogin(activity);
        next("login 1");
        sdk.appleBinding(activity);
        next("failed 3102 3");
    }

    @Test
    public void storedUserGetters() throws Exception {
        guestLogin();
        sdk.setMigrationPassword("secret123", "secret123");
        next("success 4");
        assertEquals(lastUser.getUserId(), sdk.getSdkUserId());
        assertEquals(lastUser.getAccessToken(), sdk.getSdkAccessToken());
        assertEquals(lastUser.getMigrationId(), sdk.getSdkUserMigrationId());
        assertEquals(0, sdk.getSdkUserAccountType());
        assertTrue(sdk.getSdkUserIsSetMigrationPassword());
    }

    @Test
    public void gameRole() throws Exception {
        guestLogin();
        sdk.createOrUpdateRoleSuccess("s1", "Server 1", "r1", "Hero");
        next("success 5");
        // An empty server name gives 3001, and after logout a role update gives 10002.
        sdk.createOrUpdateRoleSuccess("s1", "", "r1", "Hero");
        next("failed 3001 5");
        sdk.accountLogout();
        next("logout");
        sdk.createOrUpdateRoleSuccess("s1", "Server 1", "r1", "Hero");
        next("failed 10002 5");
    }

    @Test
    public void accountDeletionEndsTheUser() throws Exception {
        guestLogin();
        String userId = lastUser.getUserId();
        sdk.accountDeletion();
        next("deleted");
        // Deletion clears the token, and the next guest login creates a different user.
        assertEquals("", sdk.getSdkAccessToken());
        guestLogin();
        assertTrue(!userId.equals(lastUser.getUserId()));
    }

    @Test
    public void adjustEventIsTracked() throws Exception {
        sdk.adjustTrackEvent("levelup");
        // The event token reaches Adjust's tracked events unchanged.
        assertEquals("levelup", Adjust.trackedEvents.get(0).eventToken);
    }

    @Test
    public void supportMailCarriesTheSettingAndUserLines() throws Exception {
        sdk.openCSMail(activity, "player-9", "Server 1", "s1");
        // The mail is wrapped in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body has to carry "serverName:serverId", the player id and the app version.
        assertTrue(text, text.contains("Server 1:s1") && text.contains("player-9") && text.contains("1.0.0"));
    }
}
