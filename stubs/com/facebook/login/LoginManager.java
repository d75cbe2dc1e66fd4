/*
 * Plain stand-in for the Facebook SDK: login services are not rebuilt here, and no session is
 * kept, so logOut() has nothing to clear. logInWithReadPermissions starts an Intent with action
 * ACTION_LOGIN (the permissions in the string-list extra EXTRA_PERMISSIONS) for result from the
 * fragment, with request code REQUEST_CODE (0xFACE). The result routed back through the
 * registered CallbackManager gives:
 *  - RESULT_OK with the string extra EXTRA_TOKEN ("facebook_access_token"): onSuccess, the token
 *    in the plain form "email|Display Name" read by com.google.firebase.auth.FirebaseAuth;
 *  - the string extra EXTRA_ERROR ("facebook_error"): onError with that message;
 *  - anything else (a cancelled login): onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFACE;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "facebook_permissions";
    public static final String EXTRA_TOKEN = "facebook_access_token";
    public static final String EXTRA_ERROR = "facebook_error";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logOut() {
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
