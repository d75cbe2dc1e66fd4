/*
 * Plain stand-in for Firebase Auth: auth services are not rebuilt here; a sign-in result only
 * holds the signed-in user.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
