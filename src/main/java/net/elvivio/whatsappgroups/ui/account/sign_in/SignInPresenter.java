/*
 * Signs a user in against the users collection in Firestore. sigIn validates the input locally,
 * then looks the account up by email and checks the password and status. On success it stores the
 * user's id, name and role in PrefsStorage and tells the view to open the main screen. Every
 * outcome reaches the user through SignInView callbacks, apart from query failures, which show a
 * toast.
 */
package net.elvivio.whatsappgroups.ui.account.sign_in;

import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.ui.base.BaseView;
import net.elvivio.whatsappgroups.utils.Utils;

class SignInPresenter {

    private FirebaseFirestore db;
    private PrefsStorage prefsStorage;
    private SignInView signInView;

    SignInPresenter(SignInView signInView) {
        this.prefsStorage = new PrefsStorage();
        this.signInView = signInView;
        db = FirebaseFirestore.getInstance();
    }

    void sigIn(String email, String password) {
        if (isValidData(email, password)) {
            checkIsUserExist(email, password);
        }
    }

    private void checkIsUserExist(String email, String password) {
        db.collection("users").whereEqualTo("email", email).get().addOnSuccessListener(queryDocumentSnapshots -> {

            signInView.hideLoading();
            if (queryDocumentSnapshots.isEmpty()) {
                signInView.setEmailDoesNotExistError();
            } else {
                // If several documents share the email, only the first is used.
                DocumentSnapshot snapshot = queryDocumentSnapshots.getDocuments().get(0);
                User user = new User(snapshot);
                // A disabled account (status false) gets the same error as a wrong password.
                if (Utils.isPasswordCorrect(password, user.password) && user.status) {
                    setUserSigIn(user);
                    signInView.startMainActivity();
                } else {
                    signInView.setUserPasswordError();
                }
            }
        }).addOnFailureListener(e ->
                Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
    }

    private boolean isValidData(String email, String password) {

        boolean isValidEmail = true;
        boolean isValidPassword = true;

        // Email and password are checked independently so both errors can show at once; for
        // instance, empty input in both fields calls both empty-field setters and returns false.
        if (email.isEmpty()) {
            isValidEmail = false;
            signInView.setEmailEmptyError();
        } else if (!Utils.isEmailValid(email)) {
            isValidEmail = false;
            signInView.setEmailNotValidError();
        }

        if (password.isEmpty()) {
            isValidPassword = false;
            signInView.setPasswordEmptyError();
        } else if (!Utils.isValidPasswordLength(password)) {
            isValidPassword = false;
            signInView.setPasswordLengthError();
        }

        return isValidEmail && isValidPassword;
    }

    private void setUserSigIn(User user) {
        prefsStorage.setUserInfo(user.id, user.name, user.role);
    }

    /**
     * Implemented by SignInFragment; each setter flags one form field, and hideLoading comes from
     * BaseView.
     */
    interface SignInView extends BaseView {
        void setEmailEmptyError();

        void setEmailNotValidError();

        void setEmailDoesNotExistError();

        void setPasswordEmptyError();

        void setPasswordLengthError();

        void setUserPasswordError();

        void startMainActivity();
    }
}
