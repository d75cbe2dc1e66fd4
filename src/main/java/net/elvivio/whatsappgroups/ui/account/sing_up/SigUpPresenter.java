/*
 * Runs email sign-up: sigUpUser validates the four fields, pushing one error per failing field to
 * the SignUpView, then queries the users collection for the email and, only if none matches, adds
 * a new user document. On success the new document id and name are saved to PrefsStorage and the
 * view opens the main screen; failures show a toast. The operationInProcess flag spans the whole
 * query-then-add chain, so repeated taps cannot start a second chain before the first ends.
 */
package net.elvivio.whatsappgroups.ui.account.sing_up;

import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.Role;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.ui.base.BaseView;
import net.elvivio.whatsappgroups.utils.Utils;

class SigUpPresenter {
    private SignUpView signUpView;
    private PrefsStorage prefsStorage = new PrefsStorage();
    FirebaseFirestore db;
    /**
     * True from the start of the email lookup until the chain ends; each final branch (lookup
     * failure, email taken, add success, add failure) resets it so a new attempt can start.
     */
    boolean operationInProcess = false;

    SigUpPresenter(SignUpView signUpView) {
        this.signUpView = signUpView;
        db = FirebaseFirestore.getInstance();
    }

    void sigUpUser(String name, String email, String password, String confirmPassword) {

        // Validation runs before the busy flag is checked, so field errors still show while a
        // request is pending.
        if (isFieldsValid(name, email, password, confirmPassword)) {
            checkIsUserAlreadyExist(name, email, password);
        }
    }

    private void sigUp(String name, String email, String password) {
        User user = new User();
        user.name = name;
        user.email = email;
        // Only the hash is stored, never the plain password.
        user.password = Utils.hashPassword(password);
        user.role = Role.USER.getValue();
        user.dateAdded = System.currentTimeMillis();


        db.collection("users").add(user)
                .addOnSuccessListener(documentReference -> {
                    operationInProcess = false;
                    // The generated document id must be set before setUserSigIn, which saves it as
                    // the user id.
                    user.id = documentReference.getId();
                    Toast.makeText(App.getAppContext(), Utils.getString(R.string.sign_up_successful), Toast.LENGTH_LONG).show();
                    setUserSigIn(user);
                    signUpView.openMainActivity();
                })
                .addOnFailureListener(e -> {
                    operationInProcess = false;
                    e.printStackTrace();
                    Toast.makeText(App.getAppContext(), Utils.getString(R.string.sign_up_error), Toast.LENGTH_SHORT).show();
                });
    }

    private void checkIsUserAlreadyExist(String name, String email, String password) {
        // A tap while a lookup or add is pending is ignored.
        if (operationInProcess) {
            return;
        }

        operationInProcess = true;

        db.collection("users").whereEqualTo("email", email).get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // No document with this email means the address is free; the flag stays true
                    // through the add that follows.
                    if (queryDocumentSnapshots.isEmpty()) {
                        sigUp(name, email, password);
                    } else {
                        operationInProcess = false;
                        signUpView.setEmailAlreadyExistError();
                        signUpView.hideLoading();
                    }
                })
                .addOnFailureListener(e -> {
                    operationInProcess = false;
                    e.printStackTrace();
                    Toast.makeText(App.getAppContext(), Utils.getString(R.string.sign_up_error), Toast.LENGTH_SHORT).show();
                });

    }

    private boolean isFieldsValid(String name, String email, String password, String confirmPassword) {
        // Every check runs without returning early, so all failing fields get their errors in one
        // pass.
        boolean isValid = true;
        // Tracks only empty and length failures of the two password fields; the match test is
        // skipped when either failed, so a short confirmation shows a length error rather than a
        // mismatch.
        boolean isPasswordValid = true;

        email = email.toLowerCase();

        if (name.isEmpty()) {
            signUpView.setNameEmptyError();
            isValid = false;
        }

        if (email.isEmpty()) {
            isValid = false;
            signUpView.setEmailEmptyError();
        } else {
            if (!Utils.isEmailValid(email)) {
                signUpView.setEmailNotValidError();
                isValid = false;
            } else if (!(email.endsWith("@gmail.com") || email.endsWith("@hotmail.com"))) {
                signUpView.setEmailNotValidError();
                isValid = false;
            }
        }

        if (password.isEmpty()) {
            isValid = false;
            isPasswordValid = false;
            signUpView.setPasswordEmptyError();
        } else {
            if (!Utils.isValidPasswordLength(password)) {
                isValid = false;
                isPasswordValid = false;
                signUpView.setPasswordLengthError();
            }
        }

        if (confirmPassword.isEmpty()) {
            isValid = false;
            isPasswordValid = false;
            signUpView.setConfirmPasswordEmptyError();
        } else {
            if (!Utils.isValidPasswordLength(confirmPassword)) {
                isValid = false;
                isPasswordValid = false;
                signUpView.setConfirmPasswordLengthError();
            }
        }

        if (isPasswordValid && !password.equals(confirmPassword)) {
            isValid = false;
            signUpView.setConfirmPasswordDoesNotMuch();
        }

        return isValid;
    }

    private void setUserSigIn(User user) {
        // Records the role by its enum constant name rather than its stored value.
        prefsStorage.setUserInfo(user.id, user.name, Role.USER.name());
    }

    /**
     * Callbacks the presenter uses to show field errors and to leave the screen; SignUpFragment
     * implements them.
     */
    interface SignUpView extends BaseView {
        void setNameEmptyError();
        void setEmailEmptyError();
        void setEmailNotValidError();
        void setEmailAlreadyExistError();
        void setPasswordEmptyError();
        void setPasswordLengthError();
        void setConfirmPasswordEmptyError();
        void setConfirmPasswordLengthError();
        void setConfirmPasswordDoesNotMuch();
        void openMainActivity();
    }
}
