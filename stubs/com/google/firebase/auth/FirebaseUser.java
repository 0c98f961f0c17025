// Stand-in for Firebase Auth's FirebaseUser: its entries, one for each provider.
package com.google.firebase.auth;

import java.util.List;

public class FirebaseUser {
    private final List<UserInfo> providerData;

    FirebaseUser(List<UserInfo> providerData) {
        this.providerData = providerData;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
