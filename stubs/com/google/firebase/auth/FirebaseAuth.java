// Stand-in for Firebase Auth (com.google.firebase.auth), which signs in through Google's servers.
// There is no Apple account here: a provider's sign-in fails unless a test's own call to
// setProviderAccount has named the account that the provider signs in as.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static UserInfo providerAccount;

    public FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public static void setProviderAccount(String uid, String displayName) {
        providerAccount = uid == null ? null : new UserInfo(uid, displayName);
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The signed-in user lists Firebase's own entry first and the provider's second.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        if (providerAccount == null) {
            return new Task<>(null, new Exception("no " + provider.providerId + " account to sign in with"));
        }
        // The Firebase uid is new on every sign-in, so one provider account gets a different uid
        // each time, whereas Firebase keeps one uid per linked account.
        UserInfo firebaseEntry = new UserInfo(UUID.randomUUID().toString(), providerAccount.getDisplayName());
        currentUser = new FirebaseUser(Arrays.asList(firebaseEntry, providerAccount));
        return new Task<>(new AuthResult(currentUser), null);
    }
}
