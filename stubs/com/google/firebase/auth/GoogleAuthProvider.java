/*
 * Plain stand-in for Firebase Auth: auth services are not rebuilt here. The id token names the
 * Google account in the plain form "email|Display Name"; the access token is not used.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
