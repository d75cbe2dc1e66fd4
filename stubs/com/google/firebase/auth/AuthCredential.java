/*
 * Plain stand-in for Firebase Auth: auth services are not rebuilt here. A credential is a provider
 * id and the provider's token, in the plain form described in FirebaseAuth.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
