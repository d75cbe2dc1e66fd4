/*
 * Base for presenters: it reads sign-in state, role and user id from PrefsStorage, and
 * checkIsUserExist confirms that the stored user id still has a document in the users collection.
 */
package net.elvivio.whatsappgroups.ui.base;

import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.Role;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;

public class BasePresenter {
    private PrefsStorage prefsStorage = new PrefsStorage();

    // static so the flag is shared by all presenters
    protected static boolean isEntered = true;

    protected boolean isSignedIn() {
        return prefsStorage.getSigIn();
    }

    protected Role getRole() {
        return prefsStorage.getRole();
    }

    protected String getUserId() {
        return prefsStorage.getUserId();
    }

    protected void checkIsUserExist(CheckIsUserExistCallback callback) {

        // Looks up the document keyed by the id saved at sign-in; the callback fires once when the
        // read completes.
        FirebaseFirestore.getInstance().collection("users").document(getUserId()).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (task.getResult().exists()) {
                    callback.onExist();
                } else {
                    callback.onNotExist();
                }
            } else {
                // A failed read is shown as a toast and then reported as onNotExist, so callers
                // cannot tell a read failure from a missing user.
                Toast.makeText(App.getAppContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                task.getException().printStackTrace();
                callback.onNotExist();
            }
        });

    }

    public interface CheckIsUserExistCallback {
        void onExist();
        void onNotExist();
    }
}
