/*
 * Plain stand-in for Google Sign-In: sign-in services are not rebuilt here. An account is only its
 * id token, in the plain form read by com.google.firebase.auth.FirebaseAuth ("email|Display Name").
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
