/*
 * Robolectric tests for the contact dialog opened from the drawer's sendMessage item, and for the
 * role kept in PrefsStorage. The contact tests fill the name, email and details fields, submit,
 * and check the field errors, the messages collection and the switch from the message view to the
 * success view.
 */
package net.elvivio.whatsappgroups;

import static org.junit.Assert.*;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cdflynn.android.library.checkview.CheckView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.List;

import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.fragments.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private MainActivity main;

    /**
     * Builds a fresh MainActivity on each call and keeps it in main, which contact() uses to look
     * the dialog up.
     */
    private View openContact() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.sendMessage, 0);
        TestData.idle();
        return contact().getView();
    }

    private DialogFragment contact() {
        // Returns null once the dialog has been dismissed, which the success test relies on after
        // OK.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
    }

    private static EditText field(View form, int id, String text) {
        EditText e = form.findViewById(id);
        e.setText(text);
        return e;
    }

    private static List<DocumentSnapshot> messages() {
        return FirebaseFirestore.getInstance().collection("messages").get().getResult().getDocuments();
    }

    // Job 14: a valid message is stored, the success card shows its check, OK closes the dialog.
    @Test
    public void sendsMessageAndShowsSuccess() {
        View form = openContact();
        assertTrue(contact() instanceof ContactFragment);
        field(form, R.id.name, "Ann");
        field(form, R.id.email, "ann@gmail.com");
        field(form, R.id.details, "Hello");
        form.findViewById(R.id.submitBtn).performClick();
        TestData.idle();
        assertEquals(1, messages().size());
        DocumentSnapshot m = messages().get(0);
        assertEquals("Ann", m.getString("name"));
        assertEquals("ann@gmail.com", m.getString("email"));
        assertEquals("Hello", m.getString("message"));
        // dateAdded is stored as a positive long.
        assertTrue(m.getLong("dateAdded") > 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.successView).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.messageView).getVisibility());
        // The check reads as checked only after the main looper's clock has advanced a second.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckView) form.findViewById(R.id.check)).isChecked());
        form.findViewById(R.id.okBtn).performClick();
        TestData.idle();
        assertNull(contact());
    }

    // Name, e-mail and message checks show their errors in order and store nothing.
    @Test
    public void formChecks() {
        View form = openContact();
        form.findViewById(R.id.submitBtn).performClick();
        // With every field empty, only the name error is read here. The e-mail and message checks
        // are then reached one at a time by filling the earlier fields.
        assertEquals(main.getString(R.string.error_name_empty), ((EditText) form.findViewById(R.id.name)).getError());
        field(form, R.id.name, "Ann");
        EditText email = field(form, R.id.email, "ann@gmail");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(main.getString(R.string.error_email_not_valid), email.getError());
        field(form, R.id.email, "ann@gmail.com");
        // A message of spaces only counts as empty and gets the empty-message error.
        EditText message = field(form, R.id.details, "   ");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals(main.getString(R.string.error_message_empty), message.getError());
        TestData.idle();
        // No refused submit stored a message.
        assertEquals(0, messages().size());
    }

    // Only the stored text "admin" is ADMIN; "user", "USER", "ADMIN" and a logout are USER.
    @Test
    public void prefsRoles() {
        PrefsStorage prefs = new PrefsStorage();
        // setUserInfo stores the role text with the id and name. The loop below shows that the
        // match is case-sensitive.
        prefs.setUserInfo("id", "Ann", Role.ADMIN.getValue());
        assertEquals(Role.ADMIN, prefs.getRole());
        for (String role : new String[] {"user", "USER", "ADMIN"}) {
            prefs.setRole(role);
            assertEquals(role, Role.USER, prefs.getRole());
        }
        prefs.setRole("admin");
        // Logging out resets the stored role, so it reads USER even after "admin" was set.
        prefs.setLogOut();
        assertEquals(Role.USER, prefs.getRole());
    }
}
