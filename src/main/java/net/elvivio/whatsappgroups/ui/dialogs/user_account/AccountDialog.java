/*
 * Offers Google, Facebook and email sign-in in one dialog. A Google or Facebook login yields a
 * credential that finishFirebaseSignin exchanges with Firebase Auth; checkIfUserExist then
 * searches the users collection by the Firebase uid, creating a document through sigUp on first
 * login, and setUserSigIn saves id, name and role to PrefsStorage and restarts the host activity.
 * The progress overlay opened in finishFirebaseSignin is closed by setUserSigIn or by whichever
 * later step fails. The email links instead close the dialog and open AccountActivity with the
 * chosen form.
 */
package net.elvivio.whatsappgroups.ui.dialogs.user_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.Role;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;
import net.elvivio.whatsappgroups.utils.Utils;

public class AccountDialog extends DialogFragment {
    public static final String TAG = AccountDialog.class.getSimpleName();
    /**
     * Request code that marks the Google result in onActivityResult; any other code is passed to
     * Facebook's callback manager.
     */
    private final int RC_SIGN_IN = 999;
    private GoogleSignInClient googleSignInClient;
    private FirebaseFirestore db;
    private CallbackManager callbackManager;
    /**
     * Progress overlay created in onCreate, so showLoading and hideLoading only work after that.
     */
    private SweetAlertDialog mSweetAlertDialog;
    private PrefsStorage prefsStorage = new PrefsStorage();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both providers are prepared in onCreate so the buttons wired in onCreateView can use
        // them right away.
        setupGoogle();
        setupFacebook();
        db = FirebaseFirestore.getInstance();
        mSweetAlertDialog = new SweetAlertDialog(getContext());
    }

    private void setupGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getActivity().getString(R.string.default_web_client_id)) // web client id, needed for the Firebase credential
                .build();
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    private void setupFacebook() {
        // Register the Facebook login callback
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager; it only fires if onActivityResult
        // forwards the Facebook result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                finishFirebaseSignin(credential);
            }

            // Cancelling leaves the dialog open with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(App.getAppContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google's sign-in screen was started with RC_SIGN_IN; everything else belongs to
        // Facebook's login flow.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when Google sign-in fails or is cancelled, which is reported
                // as a toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Firebase needs only the Google id token here, so the access token is passed as
                // null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                finishFirebaseSignin(credential);
            } catch (ApiException e) {
                Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishFirebaseSignin(AuthCredential credential) {
        showLoading();
        // The listener is tied to the activity, so it is removed if the activity stops before auth
        // completes.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(getActivity(), task -> {
                    if (task.isSuccessful()) {
                        // Success goes on to the users lookup; the overlay stays up until
                        // setUserSigIn or a failure closes it.
                        checkIfUserExist((task.getResult().getUser()));
                    } else {
                        hideLoading();
                        Toast.makeText(App.getAppContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Creates the users document for a first-time provider login; no password is stored, and
     * provider_id keeps the Firebase uid so later logins find it.
     */
    private void sigUp(FirebaseUser firebaseUser) {
        User user = new User();
        user.name = firebaseUser.getDisplayName();
        user.provider_id = firebaseUser.getUid();
        user.email = firebaseUser.getEmail();
        user.role = Role.USER.getValue();
        user.dateAdded = System.currentTimeMillis();

        db.collection("users").add(user)
                .addOnSuccessListener(documentReference -> {
                    // The generated document id becomes the saved user id, so it is set before
                    // setUserSigIn.
                    user.id = documentReference.getId();
                    setUserSigIn(user);
                })
                .addOnFailureListener(e -> {
                    hideLoading();
                    Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private void checkIfUserExist(FirebaseUser firebaseUser) {
        // Matches on the Firebase uid that sigUp saved as provider_id.
        db.collection("users").whereEqualTo("provider_id", firebaseUser.getUid()).get()
                .addOnSuccessListener(queryDocumentSnapshots -> {

                    // this is first login for user so create new account
                    if (queryDocumentSnapshots.isEmpty()) {
                        sigUp(firebaseUser);
                    } else {
                        // If several documents share the uid, the first one returned is used.
                        DocumentSnapshot snapshot = queryDocumentSnapshots.getDocuments().get(0);
                        setUserSigIn(new User(snapshot));
                    }
                })
                .addOnFailureListener(e -> {
                    hideLoading();
                    Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private void setUserSigIn(User user) {
        hideLoading();
        // Stores the role as read from the document, or Role.USER's value for a new account.
        prefsStorage.setUserInfo(user.id, user.name, user.role);
        refreshActivity();
    }

    private void refreshActivity() {
        Activity activity = getActivity();
        // Null once the dialog is detached; then nothing is restarted.
        if (activity == null) {
            return;
        }

        Toast.makeText(activity, "تم تسجيل الدخول", Toast.LENGTH_SHORT).show();
        // Reuses the host's own launch intent so the same activity restarts after the sign-in has
        // been saved.
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The current instance is finished before its replacement is started; NEW_TASK with
        // CLEAR_TASK also clears the rest of the task.
        activity.finish();
        activity.startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in, container, false);
        // A transparent window lets the layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches cannot dismiss it; within the dialog only the close
        // button and the email links cancel it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.facebook_signup).setOnClickListener(v -> {
            // Logging out first clears any earlier Facebook session before a new login starts.
            LoginManager.getInstance().logOut();
            // Passing the fragment routes the login result to this fragment's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });

        view.findViewById(R.id.google_signup).setOnClickListener(v -> {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });

        view.findViewById(R.id.close).setOnClickListener(v -> getDialog().cancel());
        // Both email links close this dialog and open AccountActivity, whose extra picks the
        // sign-up or sign-in form.
        view.findViewById(R.id.sigUp).setOnClickListener(v -> openAccountActivity(AccountActivity.SIGN_UP));
        view.findViewById(R.id.sigIn).setOnClickListener(v -> openAccountActivity(AccountActivity.SIGN_IN));

        view.findViewById(R.id.privacy).setOnClickListener(v -> {
            // A plain dialog showing the privacy text, justified by Utils.justify and closed by
            // its OK button.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.custom);
            TextView textView = dialog.findViewById(R.id.textView);
            Utils.justify(textView);
            dialog.setTitle("Privacy Policy");
            Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(v1 -> {
                dialog.dismiss();
            });

            dialog.show();
        });

        return view;
    }

    private void openAccountActivity(String accountExtra) {
        getDialog().cancel();
        Intent intent = new Intent(getContext(), AccountActivity.class);
        intent.putExtra(AccountActivity.ACCOUNT_EXTRA, accountExtra);
        startActivity(intent);
    }

    private void showLoading() {
        // Same guard as BaseFragment.showLoading: only one overlay is shown at a time.
        if (!mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
            mSweetAlertDialog.setCancelable(false);
            mSweetAlertDialog.showContentText(true);
            mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
            mSweetAlertDialog.show();
        }
    }

    private void hideLoading() {
        // Dismissal errors are swallowed, so failure paths can call this whatever the overlay's
        // state.
        try {
            if (mSweetAlertDialog != null) {
                mSweetAlertDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
