/*
 * Plain stand-in for the Facebook SDK: login services are not rebuilt here. A token is the plain
 * string "email|Display Name" read by com.google.firebase.auth.FirebaseAuth.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
