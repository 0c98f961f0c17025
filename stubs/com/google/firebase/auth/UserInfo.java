// Stand-in for Firebase Auth's UserInfo: one provider's user id and display name.
package com.google.firebase.auth;

public class UserInfo {
    private final String uid;
    private final String displayName;

    UserInfo(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
