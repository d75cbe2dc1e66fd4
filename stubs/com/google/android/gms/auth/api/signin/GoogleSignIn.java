/*
 * Plain stand-in for Google Sign-In: sign-in services are not rebuilt here. The result Intent that
 * comes back to onActivityResult carries the chosen account as the string extra EXTRA_ACCOUNT
 * ("google_sign_in_account"), whose value is the account's id token in the plain form
 * "email|Display Name" (see com.google.firebase.auth.FirebaseAuth). A null Intent or one without
 * that extra is a cancelled sign-in: the task fails with an ApiException of status CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "google_sign_in_account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (idToken == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.CANCELED, "Google sign-in was cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
