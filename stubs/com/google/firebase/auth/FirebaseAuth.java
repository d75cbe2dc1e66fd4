/*
 * Plain stand-in for Firebase Auth: auth services are not rebuilt here and no session is kept.
 * A provider token names the account in the plain form "email|Display Name" (everything before
 * the first '|' is the email, the rest the display name; with no '|' the whole token is the email
 * and there is no name). The uid is a name-based UUID of "provider:email", so the same provider
 * and account always get the same uid. A null or blank token fails the task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.token;
        if (token == null || token.trim().isEmpty()) {
            return Tasks.forException(new FirebaseException("No " + credential.provider + " token to sign in with"));
        }
        int bar = token.indexOf('|');
        String email = bar < 0 ? token : token.substring(0, bar);
        String displayName = bar < 0 ? null : token.substring(bar + 1);
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + email).getBytes(StandardCharsets.UTF_8))
                .toString();
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid, displayName, email)));
    }
}
