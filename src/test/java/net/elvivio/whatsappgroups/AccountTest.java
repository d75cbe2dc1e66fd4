/*
 * Robolectric tests for signing up and signing in. Each test reaches AccountActivity either
 * through the signed-out drawer's account dialog or directly by extra, fills the form and submits.
 * It then checks the stored "users" documents, the PrefsStorage sign-in state and the MainActivity
 * started next. Google and Facebook sign-ins are driven by answering the intent the dialog started
 * with a result intent. The MainScreenTest helpers start, drawer, header and visible open and read
 * the main screen, and TestData seeds users between steps.
 */
package net.elvivio.whatsappgroups;

import static net.elvivio.whatsappgroups.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rengwuxian.materialedittext.MaterialEditText;

import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;
import net.elvivio.whatsappgroups.ui.dialogs.user_account.AccountDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Opening the myGroups drawer item while signed out shows the account dialog, found here by
     * its tag. The cast throws if another fragment holds that tag, and a null result makes the
     * caller's getView fail.
     */
    private static AccountDialog dialog(MainActivity a) {
        drawer(a, R.id.myGroups);
        return (AccountDialog) a.getSupportFragmentManager().findFragmentByTag(AccountDialog.TAG);
    }

    // From the signed-out drawer's account dialog to AccountActivity on the given form.
    private static AccountActivity form(int button) {
        MainActivity a = start();
        dialog(a).getView().findViewById(button).performClick();
        // The dialog button starts AccountActivity through an intent. Replaying that intent with
        // buildActivity and setup brings the activity up so its form fields exist to be filled.
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the form directly, without the dialog. The extra names the form to show, such as
     * AccountActivity.SIGN_UP or AccountActivity.SIGN_IN.
     */
    private static AccountActivity form(String extra) {
        Intent i = new Intent(Intent.ACTION_MAIN).putExtra(AccountActivity.ACCOUNT_EXTRA, extra);
        return Robolectric.buildActivity(AccountActivity.class, i).setup().get();
    }

    private static MaterialEditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    // Fills the shown form's fields (ids in order), clears old errors and submits.
    private static void submit(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            field(a, ids[i]).setText(values[i]);
            // Clearing the error before each submit means that any error read afterwards was set
            // by this submit, not left over from an earlier one in the same test.
            field(a, ids[i]).setError(null);
        }
        ((TextView) a.findViewById(ids.length == 2 ? R.id.sigIn : R.id.sigUp)).performClick();
        TestData.idle();
    }

    private static final int[] SIGN_UP = {R.id.name, R.id.email, R.id.password, R.id.confirmPassword};
    private static final int[] SIGN_IN = {R.id.email, R.id.password};

    private static String error(Activity a, int id) {
        CharSequence e = field(a, id).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Queries users by a single field. The task's getResult is read at once, so the query must
     * already be complete when this runs, or getResult throws.
     */
    private static List<DocumentSnapshot> users(String field, Object value) {
        return FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo(field, value).get().getResult().getDocuments();
    }

    /**
     * Takes the intent that the finished screen started and asserts that it targets MainActivity.
     * It then builds that activity so its header and menu reflect the new sign-in state.
     */
    private static MainActivity next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        TestData.idle();
        return m;
    }

    // Job 6: sign up from the account dialog stores the user, signs in and shows the name.
    @Test
    public void signUpFromAccountDialogStoresUserAndShowsName() {
        AccountActivity acc = form(R.id.sigUp);
        submit(acc, SIGN_UP, "Ann", "ann@gmail.com", "secret1", "secret1");
        List<DocumentSnapshot> stored = users("email", "ann@gmail.com");
        assertEquals(1, stored.size());
        assertEquals("Ann", stored.get(0).getString("name"));
        assertEquals("user", stored.get(0).getString("role"));
        // The stored password must not contain the typed text, so it is never kept as typed.
        assertFalse(stored.get(0).getString("password").contains("secret1"));
        PrefsStorage prefs = new PrefsStorage();
        assertTrue(prefs.getSigIn());
        // The prefs user id is the Firestore document id of the new user, not the e-mail.
        assertEquals(stored.get(0).getId(), prefs.getUserId());
        assertEquals("Ann", header(next(acc)));
    }

    // Job 6: each sign-up check shows its message; a used e-mail is refused.
    @Test
    public void signUpChecksFieldsAndRefusesUsedEmail() {
        AccountActivity a = form(AccountActivity.SIGN_UP);
        submit(a, SIGN_UP, "", "", "", "");
        // A single submit with all four fields empty sets all four empty-field errors at once, not
        // just the first.
        assertEquals(a.getString(R.string.error_name_empty), error(a, R.id.name));
        assertEquals(a.getString(R.string.error_email_empty), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_password_empty), error(a, R.id.password));
        assertEquals(a.getString(R.string.error_confirm_password_empty), error(a, R.id.confirmPassword));
        // "ann@gmail" has no domain suffix and "12345" is refused for length, while the
        // seven-character "secret1" passes elsewhere.
        submit(a, SIGN_UP, "Ann", "ann@gmail", "12345", "secret1");
        assertEquals(a.getString(R.string.error_email_not_valid), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_password_length), error(a, R.id.password));
        submit(a, SIGN_UP, "Ann", "ann@yahoo.com", "secret1", "secret2");
        assertEquals(a.getString(R.string.error_email_not_valid), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_passwords_do_not_much), error(a, R.id.confirmPassword));
        // None of the three refused submits stored a user.
        assertTrue(users("role", "user").isEmpty());

        // Bob already owns this e-mail. The sign-up must fail on the e-mail alone and leave his
        // single document, signed-out prefs and no started activity.
        TestData.addUser("Bob", "ann@hotmail.com", "secret1", "user");
        submit(a, SIGN_UP, "Ann", "ann@hotmail.com", "secret1", "secret1");
        assertEquals(a.getString(R.string.error_email_already_exist), error(a, R.id.email));
        assertEquals(1, users("email", "ann@hotmail.com").size());
        assertFalse(new PrefsStorage().getSigIn());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 7: an admin signs in with e-mail and the new main screen shows the admin items.
    @Test
    public void adminSignsInAndSeesAdminItems() {
        // Seeded with role "admin", so the role read back after sign-in makes the users and
        // allGroups drawer items visible.
        TestData.addUser("Boss", "boss@gmail.com", "secret1", "admin");
        AccountActivity acc = form(R.id.sigIn);
        submit(acc, SIGN_IN, "boss@gmail.com", "secret1");
        assertTrue(new PrefsStorage().getSigIn());
        MainActivity m = next(acc);
        assertEquals("Boss", header(m));
        assertTrue(visible(m, R.id.users));
        assertTrue(visible(m, R.id.allGroups));
    }

    // Job 7: sign-in field checks; unknown e-mail, wrong password and disabled user refused.
    @Test
    public void signInChecksAndRefusals() {
        AccountActivity a = form(AccountActivity.SIGN_IN);
        submit(a, SIGN_IN, "", "");
        assertEquals(a.getString(R.string.error_email_empty), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_password_empty), error(a, R.id.password));
        submit(a, SIGN_IN, "ann@", "12345");
        assertEquals(a.getString(R.string.error_email_not_valid), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_password_length), error(a, R.id.password));
        submit(a, SIGN_IN, "ann@gmail.com", "secret1");
        // With no users stored yet, a well-formed address fails on lookup as not existing.
        assertEquals(a.getString(R.string.error_email_does_not_exist), error(a, R.id.email));

        String id = TestData.addUser("Ann", "ann@gmail.com", "secret1", "user");
        submit(a, SIGN_IN, "ann@gmail.com", "secret2");
        // A wrong password reports its error on the email field, not the password field.
        assertEquals(a.getString(R.string.error_wrong_password), error(a, R.id.email));
        // Setting status to false disables the user. Sign-in then shows the same wrong-password
        // message on the email field as a bad password does.
        FirebaseFirestore.getInstance().collection("users").document(id)
                .update(Collections.singletonMap("status", false));
        submit(a, SIGN_IN, "ann@gmail.com", "secret1");
        assertEquals(a.getString(R.string.error_wrong_password), error(a, R.id.email));
        assertFalse(new PrefsStorage().getSigIn());
        assertNull(shadowOf(a).getNextStartedActivity());

        // An account stored before passwords were hashed still signs in.
        FirebaseFirestore.getInstance().collection("users").add(Map.of("name", "Old", "email", "old@gmail.com", "password", "secret1", "role", "user"));
        // This document has no status field and a password stored as typed, and it still signs in,
        // so a missing status does not block sign-in.
        submit(a, SIGN_IN, "old@gmail.com", "secret1");
        assertTrue(new PrefsStorage().getSigIn());
    }

    // Google's result, delivered to the dialog, signs in and restarts MainActivity.
    private static MainActivity google(MainActivity a) {
        // google_signup starts an activity for result. That intent is answered with RESULT_OK and
        // an account extra holding the e-mail and the name joined by a pipe.
        dialog(a).getView().findViewById(R.id.google_signup).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "ann@gmail.com|Ann"));
        TestData.idle();
        // A successful social sign-in finishes the current MainActivity and starts a new one,
        // which next builds and returns.
        assertTrue(a.isFinishing());
        return next(a);
    }

    // Job 8: Google sign-in creates the user once, signs in and restarts signed in.
    @Test
    public void googleSignInCreatesUserOnceAndRestarts() {
        MainActivity m = google(start());
        List<DocumentSnapshot> stored = users("email", "ann@gmail.com");
        assertEquals(1, stored.size());
        assertEquals("Ann", stored.get(0).getString("name"));
        assertNotNull(stored.get(0).getString("provider_id"));
        assertEquals(stored.get(0).getId(), new PrefsStorage().getUserId());
        assertEquals("Ann", header(m));

        // Logging out and signing in with the same Google account again must reuse the first
        // document, leaving one user and the same id in prefs.
        m.findViewById(R.id.logout).performClick();
        google(start());
        assertEquals(1, users("email", "ann@gmail.com").size());
        assertEquals(stored.get(0).getId(), new PrefsStorage().getUserId());
    }

    // Job 8: Facebook sign-in creates the user with its provider id and restarts signed in.
    @Test
    public void facebookSignInCreatesUserAndRestarts() {
        MainActivity a = start();
        dialog(a).getView().findViewById(R.id.facebook_signup).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Facebook login is started with LoginManager.ACTION_LOGIN, and its result carries the
        // token extra.
        assertEquals(LoginManager.ACTION_LOGIN, started.getAction());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "ann@hotmail.com|Ann"));
        TestData.idle();
        List<DocumentSnapshot> stored = users("email", "ann@hotmail.com");
        assertEquals(1, stored.size());
        assertNotNull(stored.get(0).getString("provider_id"));
        assertTrue(a.isFinishing());
        assertEquals("Ann", header(next(a)));
    }

    // Job 8: cancelled Google and Facebook sign-ins leave the user signed out.
    @Test
    public void cancelledSignInsLeaveUserSignedOut() {
        MainActivity a = start();
        AccountDialog d = dialog(a);
        // Cancelled results are handed straight to the dialog's onActivityResult, without starting
        // anything. The first, with request code 999, must show a toast.
        d.onActivityResult(999, Activity.RESULT_CANCELED, null);
        TestData.idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        d.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        TestData.idle();
        // Neither cancel signs in, stores a user, finishes the activity or starts a new one.
        assertFalse(new PrefsStorage().getSigIn());
        assertTrue(users("role", "user").isEmpty());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 9: the privacy dialog shows the policy text and OK closes it; close shuts the account dialog.
    @Test
    public void privacyDialogAndCloseButton() {
        MainActivity a = start();
        AccountDialog d = dialog(a);
        d.getView().findViewById(R.id.privacy).performClick();
        // The privacy dialog is a plain Dialog, read here as the latest one shown.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(a.getString(R.string.privacy_policy_text),
                ((TextView) privacy.findViewById(R.id.textView)).getText().toString());
        privacy.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(privacy.isShowing());
        // OK closes only the privacy dialog; the account dialog beneath it stays showing.
        assertTrue(d.getDialog().isShowing());

        d.getView().findViewById(R.id.close).performClick();
        TestData.idle();
        // Close removes the account dialog fragment instead of just hiding it, so its tag lookup
        // returns null.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(AccountDialog.TAG));
    }
}
