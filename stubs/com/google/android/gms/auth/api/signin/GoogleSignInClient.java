/*
 * Plain stand-in for Google Sign-In: sign-in services are not rebuilt here. The sign-in intent only
 * carries the action ACTION_SIGN_IN; whoever answers it returns an Intent as described in
 * GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
