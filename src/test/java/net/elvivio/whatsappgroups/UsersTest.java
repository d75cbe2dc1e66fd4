/*
 * Robolectric tests of the admin users screen. An admin is signed in, users and their groups are
 * stored directly, and openUsers starts the screen from the drawer without ever making it visible.
 * Because of that, rows bind only when the test calls laidOut, and each such pass may trigger the
 * next page. The tests cover the newest-first order without the signed-in admin, a delete that
 * also removes the user's groups, a delete confirmed across recreation, the switch to one user's
 * groups and back, and paging by 50.
 */
package net.elvivio.whatsappgroups;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.fragments.groups.GroupsListFragment;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /** A user as sign-up stores it, with a chosen dateAdded so the order is known. */
    private static String user(String name, long dateAdded) {
        // No password is set, unlike TestData.addUser.
        User u = new User();
        u.name = name;
        u.email = name.toLowerCase() + "@gmail.com";
        u.role = Role.USER.getValue();
        u.dateAdded = dateAdded;
        return FirebaseFirestore.getInstance().collection("users").add(u).getResult().getId();
    }

    /**
     * The user's groups use category "x" and a fixed date of 1.
     */
    private static String groupOf(String userId, String name) {
        Group g = TestData.group(name, "whatsapp", "x", 1);
        g.userId = userId;
        return TestData.add(g);
    }

    /**
     * At 100000 pixels every row binds in one pass, up to the 51 of the paging test. That includes
     * the last row, which starts the next page.
     */
    private static RecyclerView laidOut(UsersActivity a, int id) {
        return TestData.layout(a.findViewById(id), 100000);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static ActivityController<UsersActivity> openUsers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        NavigationView nav = main.findViewById(R.id.navigationView);
        // The users item is visible only to the admin, so this check also confirms the sign-in
        // took effect.
        assertTrue(nav.getMenu().findItem(R.id.users).isVisible());
        nav.getMenu().performIdentifierAction(R.id.users, 0);
        // Not made visible, so only the test's own layout passes bind rows: a paging fault fails instead of hanging.
        ActivityController<UsersActivity> a = Robolectric.buildActivity(UsersActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().postCreate(null).resume();
        TestData.idle();
        return a;
    }

    // Job 13: the admin lists users newest first without themself, deletes one with its groups, opens another's groups.
    @Test
    public void adminListsDeletesAndOpensUserGroups() {
        // The admin's dateAdded is the current time, and the list leaves the admin out. The
        // others, newest first, are Cat (2), Bob (1) and Dan (0), for 3 rows.
        TestData.signIn("Admin", Role.ADMIN.getValue());
        String bob = user("Bob", 1);
        user("Cat", 2);
        String bobGroup = groupOf(bob, "bobs");
        // Despite its name, catGroup belongs to Dan. It must survive Bob's deletion.
        String catGroup = groupOf(user("Dan", 0), "dans");

        UsersActivity a = openUsers().get();
        RecyclerView rv = laidOut(a, R.id.usersRecycler);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Cat", text(rv, 0, R.id.userName));
        assertEquals("Bob", text(rv, 1, R.id.userName));

        // Row 1 is Bob. The click shows the confirm dialog, and confirmDelete presses its positive
        // button.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        TestData.idle();
        confirmDelete(a);
        assertFalse(FirebaseFirestore.getInstance().collection("users").document(bob).get().getResult().exists());
        // Deleting the user also deleted the group whose userId is Bob's.
        assertFalse(FirebaseFirestore.getInstance().collection("groups").document(bobGroup).get().getResult().exists());
        assertTrue(FirebaseFirestore.getInstance().collection("groups").document(catGroup).get().getResult().exists());
        assertEquals(2, rv.getAdapter().getItemCount());

        // After the removal the rows are laid out again: Cat, then Dan at row 1.
        rv = laidOut(a, R.id.usersRecycler);
        assertEquals("Dan", text(rv, 1, R.id.userName));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnUsersGroups).performClick();
        TestData.idle();
        // The user's groups replace the users list inside the users_admin container, showing Dan's
        // one group.
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.users_admin);
        assertTrue(shown instanceof GroupsListFragment);
        RecyclerView groups = laidOut(a, R.id.rvGroups);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("dans", text(groups, 0, R.id.txtGroupName));

        // btnUsers brings the users list back with the same two users.
        a.findViewById(R.id.btnUsers).performClick();
        TestData.idle();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.usersRecycler)).getAdapter().getItemCount());
    }

    /**
     * The dialog is looked up by tag in whichever activity is current, so the same step works
     * after recreation.
     */
    private static void confirmDelete(UsersActivity a) {
        DialogFragment confirm = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DeleteUserDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
    }

    // A confirmation open while the screen is recreated, as on rotation, still deletes the user.
    @Test
    public void deleteConfirmedAfterRecreation() {
        TestData.signIn("Admin", Role.ADMIN.getValue());
        String bob = user("Bob", 1);
        ActivityController<UsersActivity> controller = openUsers();
        laidOut(controller.get(), R.id.usersRecycler).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btnDelete).performClick();
        TestData.idle();
        // recreate rebuilds the activity, and the restored dialog must act on the new one's list.
        UsersActivity a = controller.recreate().get();
        TestData.idle();
        confirmDelete(a);
        assertFalse(FirebaseFirestore.getInstance().collection("users").document(bob).get().getResult().exists());
        // Bob was the only user besides the admin, so the list ends empty.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.usersRecycler)).getAdapter().getItemCount());
    }

    // Paging: a full page of 50 loads the next when its last row binds; a short page stops loading.
    @Test
    public void fullPageLoadsMoreShortPageStops() {
        TestData.signIn("Admin", Role.ADMIN.getValue());
        // Users get dates 1 to 51. The admin, signed in now, is the newest and is counted in the
        // first page of 50.
        for (int i = 1; i <= 51; i++) {
            user("U" + i, i);
        }
        UsersActivity a = openUsers().get();
        RecyclerView rv = a.findViewById(R.id.usersRecycler);
        // No layout has run yet. The first page of 50 minus the admin leaves U51 to U3, which is
        // 49 rows.
        assertEquals(49, rv.getAdapter().getItemCount());
        laidOut(a, R.id.usersRecycler);
        TestData.idle();
        // Binding the last row loaded the short second page, U2 and U1.
        assertEquals(51, rv.getAdapter().getItemCount());
        // U1 is the oldest and ends the list at position 50.
        assertEquals("U1", text(laidOut(a, R.id.usersRecycler), 50, R.id.userName));
        TestData.idle();
        laidOut(a, R.id.usersRecycler);
        // This extra pass binds the last row again. The latest dialog not showing is taken to mean
        // that no further query started.
        assertFalse("another query after the short page", ShadowDialog.getLatestDialog().isShowing());
    }
}
