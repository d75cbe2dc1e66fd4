/*
 * Plain stand-in for Firebase Auth: auth services are not rebuilt here. The access token names
 * the Facebook account in the plain form "email|Display Name".
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String token) {
        return new AuthCredential("facebook.com", token);
    }
}
