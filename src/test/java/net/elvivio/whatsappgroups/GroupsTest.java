/*
 * Robolectric tests that drive the group list screen the way a user reaches it: from a category
 * tap, the drawer or an intent built to match. Each test writes its groups and users straight into
 * Firestore through TestData, opens the screen, acts on rows, and reads the store back with stored
 * to check what a like or delete wrote. The helpers lay the list out 5000 pixels high so its rows
 * bind, read names from the bound rows, and drain the main looper after each step. Without that
 * draining, the asynchronous queries and writes would not have completed when the asserts run.
 */
package net.elvivio.whatsappgroups;

import static java.util.Arrays.asList;
import static net.elvivio.whatsappgroups.TestData.add;
import static net.elvivio.whatsappgroups.TestData.group;
import static net.elvivio.whatsappgroups.TestData.idle;
import static net.elvivio.whatsappgroups.TestData.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.adapter.CategoryAdapter;
import net.elvivio.whatsappgroups.adapter.TabAdapter;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.dialogs.user_account.AccountDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * At 5000 pixels every row these tests create fits, except in the paging test, which only
     * counts items. findViewHolderForAdapterPosition returns null for a row that was not laid out.
     */
    static RecyclerView layout(RecyclerView rv) {
        return TestData.layout(rv, 5000);
    }

    /**
     * The count comes from the adapter but each name comes from a bound row view. Every item must
     * therefore fit in the 5000-pixel pass, or row dereferences a null holder and throws.
     */
    static List<String> names(Activity a) {
        // Laying out again here also rebinds rows after the adapter data changed since the last
        // pass.
        RecyclerView rv = layout(a.findViewById(R.id.rvGroups));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(a, i).findViewById(R.id.txtGroupName)).getText().toString());
        }
        return names;
    }

    /**
     * Lays the list out again on every call, so the holder reflects the current data.
     */
    static View row(Activity a, int i) {
        return layout(a.findViewById(R.id.rvGroups)).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * setup runs the activity through create, start, resume and visible. idle then lets the first
     * query's listeners deliver rows before the caller looks at the list.
     */
    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Builds the same extras a category tap sends, which the first test checks against the real
     * tap, so other tests can skip the main screen.
     */
    private static Intent category(String category) {
        return new Intent().putExtra("category", category).putExtra("provider", "whatsapp");
    }

    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    private static Menu drawer(MainActivity m) {
        return ((NavigationView) m.findViewById(R.id.navigationView)).getMenu();
    }

    /**
     * Returns null when the drawer item starts no activity, which the signed-out test relies on.
     */
    private static Intent tap(MainActivity m, int item) {
        drawer(m).performIdentifierAction(item, 0);
        idle();
        return shadowOf(m).getNextStartedActivity();
    }

    private static DocumentSnapshot stored(String id) {
        return FirebaseFirestore.getInstance().collection("groups").document(id).get().getResult();
    }

    /**
     * The rating is the likes count that the second sort option orders by, so each group gets a
     * distinct value.
     */
    private static Group rated(String name, String category, long date, long rating) {
        Group g = group(name, "whatsapp", category, date);
        g.rating = rating;
        return g;
    }

    // Job 2: category tap -> that provider's active groups of the category, newest first; sort by likes.
    @Test
    public void categoryTapListsGroupsNewestFirstAndSortsByLikes() {
        // Position 1 is tapped, and the category is read from the adapter at that same position,
        // so the test does not depend on the category list's contents.
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewPager);
        RecyclerView grid = layout(((TabAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.rvGroups));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        String cat = ((CategoryAdapter) grid.getAdapter()).getItemAtPosition(1);
        assertEquals(GroupListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cat, intent.getStringExtra("category"));
        assertEquals("whatsapp", intent.getStringExtra("provider"));

        // Of these five groups, only old and new match provider whatsapp, category cat and status
        // true. blocked fails on status, tg on provider and elsewhere on category. Newest first by
        // dateAdded (300, then 100) gives new, old.
        add(rated("old", cat, 100, 5));
        add(rated("new", cat, 300, 1));
        Group blocked = rated("blocked", cat, 200, 9);
        blocked.status = false;
        add(blocked);
        add(group("tg", "telegram", cat, 400));
        add(rated("elsewhere", "other", 500, 7));
        Activity list = open(intent);
        assertEquals(asList("new", "old"), names(list));

        ((Spinner) list.findViewById(R.id.spinner_sort)).setSelection(1);
        idle();
        // Spinner index 1 orders by rating, so old (5) now comes before new (1).
        assertEquals(asList("old", "new"), names(list));
    }

    // Job 2: nothing to show (only a status-false group) -> the placeholder instead of the list.
    @Test
    public void placeholderWhenNoActiveGroup() {
        // The only group matches provider and category, but its status is false, so the query
        // leaves the list empty.
        Group blocked = group("blocked", "whatsapp", "c", 1);
        blocked.status = false;
        add(blocked);
        Activity list = open(category("c"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.placeholder).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.holder_frame).getVisibility());
    }

    // Job 2 paging: a full page of 50 loads more when the last row binds; a short page stops.
    @Test
    public void fullPageLoadsMoreShortPageStops() {
        // The dates run from 1001 to 1060, so the first page of 50 holds g60 down to g11.
        for (int i = 1; i <= 60; i++) add(group("g" + i, "whatsapp", "c", 1000 + i));
        Activity list = open(category("c"));
        RecyclerView rv = list.findViewById(R.id.rvGroups);
        assertEquals(50, rv.getAdapter().getItemCount());
        // Position 49 is the last row of the first page. Binding it starts the next query, and
        // idle lets it deliver the other 10.
        rv.scrollToPosition(49);
        layout(rv);
        idle();
        assertEquals(60, rv.getAdapter().getItemCount());
        // g0 has the oldest date and would fall on a third page. The second page held only 10,
        // fewer than 50, so no query runs and the count stays 60.
        add(group("g0", "whatsapp", "c", 1));
        rv.scrollToPosition(59);
        layout(rv);
        idle();
        assertEquals(60, rv.getAdapter().getItemCount());
    }

    // Paging moves past hidden groups too, so a full page of them does not stop the groups after it.
    @Test
    public void pagingMovesPastAPageOfHiddenGroups() {
        // Dates run from 999 down to 899, so g1 is the newest. g1 to g50 are active, g51 to g100
        // are hidden, and g101 is active.
        for (int i = 1; i <= 101; i++) {
            Group g = group("g" + i, "whatsapp", "c", 1000 - i);
            g.status = i <= 50 || i == 101;
            add(g);
        }
        Activity list = open(category("c"));
        RecyclerView rv = list.findViewById(R.id.rvGroups);
        // The first load brings g51 to g100: a full page, but all hidden, so no rows are added.
        // The second load brings g101, for 50 plus 1 gives 51.
        for (int load = 0; load < 2; load++) {
            rv.scrollToPosition(49);
            // The hidden page adds no row that would bind anew, so this forces row 49 to bind
            // again and trigger the next load.
            rv.getAdapter().notifyDataSetChanged();
            layout(rv);
            idle();
        }
        assertEquals(51, rv.getAdapter().getItemCount());
    }

    // Job 3: join opens the link with ACTION_VIEW; the eighth join opens nothing and restarts the count.
    @Test
    public void joinOpensLinkEveryEighthOpensNothing() {
        // joinClicked is a static counter that outlives a single test. Resetting it makes click 8
        // the one that opens nothing.
        App.joinClicked = 0;
        add(group("fans", "whatsapp", "c", 1));
        Activity list = open(category("c"));
        String link = "https://chat.whatsapp.com/fans";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Main";
        // Registers an app for the view intent of this link, so the link resolves under
        // Robolectric's package manager.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
        View join = row(list, 0).findViewById(R.id.btnJoin);
        // Clicks 1 to 7 and 9 each start the view intent. Click 8 starts none and resets the
        // counter, so click 9 opens the link again.
        for (int i = 1; i <= 9; i++) {
            join.performClick();
            Intent view = shadowOf(list).getNextStartedActivity();
            if (i == 8) {
                assertNull(view);
                assertEquals(0, App.joinClicked);
            } else {
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(link, view.getDataString());
            }
        }
    }

    // Job 4: signed out the heart asks to sign in; signed in like/unlike change heart, count and store.
    @Test
    public void likeAndUnlike() {
        String id = add(group("fans", "whatsapp", "c", 1));
        Activity list = open(category("c"));
        RecyclerView rv = list.findViewById(R.id.rvGroups);
        ImageButton heart = row(list, 0).findViewById(R.id.likeButton);
        TextView count = row(list, 0).findViewById(R.id.likeCount);
        // Signed out, the tap shows a toast and writes nothing: the count stays 0 and the document
        // has no rating field at all.
        heart.performClick();
        idle();
        assertEquals("يتطلب تسجيل الدخول لأضافة القروب بالمفضلة", ShadowToast.getTextOfLatestToast());
        assertEquals("0", count.getText().toString());
        assertNull(stored(id).get("rating"));

        // The same heart view is clicked after sign-in, because signIn only stores the user and
        // the prefs; the list is not reopened.
        String me = signIn("Ann", "user");
        heart.performClick();
        idle();
        assertEquals("1", count.getText().toString());
        // getCreatedFromResId names the drawable resource now shown, filled for liked and bordered
        // for not liked.
        assertEquals(R.drawable.baseline_favorite_black_36, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(1L, (long) stored(id).getLong("rating"));
        // The like stores the user's id in the likers list and adds 1 to rating.
        assertEquals(asList(me), stored(id).get("likers"));

        // A second tap by the same user reverses both: rating goes back to 0 and likers becomes an
        // empty list, not a missing field.
        heart.performClick();
        idle();
        assertEquals("0", count.getText().toString());
        assertEquals(R.drawable.baseline_favorite_border_black_36, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0L, (long) stored(id).getLong("rating"));
        assertEquals(asList(), stored(id).get("likers"));

        // A tap while the list is updating, before its rows are placed again, changes nothing.
        rv.getAdapter().notifyDataSetChanged();
        heart.performClick();
        idle();
        // Without the adapter update the tap would like again and store 1. It stays 0.
        assertEquals(0L, (long) stored(id).getLong("rating"));
    }

    // Job 12: my groups lists only the user's groups; delete after the confirm removes it from store and list.
    @Test
    public void myGroupsDeleteAfterConfirm() {
        String me = signIn("Ann", "user");
        Group mine = group("mine", "whatsapp", "c", 1);
        mine.userId = me;
        String id = add(mine);
        Group theirs = group("theirs", "whatsapp", "c", 2);
        theirs.userId = "someone";
        add(theirs);
        MainActivity main = main();
        // A user with role "user" does not see the admin item for all groups.
        assertFalse(drawer(main).findItem(R.id.allGroups).isVisible());
        Activity list = open(tap(main, R.id.myGroups));
        // theirs carries another userId, so only mine is listed.
        assertEquals(asList("mine"), names(list));
        View delete = row(list, 0).findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        // The delete first shows a confirm dialog; pressing its positive button is what removes
        // the group.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(stored(id).exists());
        assertEquals(asList(), names(list));

        // A confirmation open while the screen is recreated, as on rotation, still deletes.
        Group other = group("other", "whatsapp", "c", 3);
        other.userId = me;
        String otherId = add(other);
        // A second list is opened from the same intent. The dialog fragment is found by tag after
        // recreate, because the fragment manager restores it into the rebuilt activity, whose list
        // must then lose the row.
        ActivityController<GroupListActivity> again = Robolectric.buildActivity(GroupListActivity.class, list.getIntent()).setup();
        idle();
        row(again.get(), 0).findViewById(R.id.btnDelete).performClick();
        idle();
        again.recreate();
        idle();
        ((AlertDialog) ((DialogFragment) again.get().getSupportFragmentManager().findFragmentByTag("DeleteGroupDialog"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(stored(otherId).exists());
        assertEquals(asList(), names(again.get()));
    }

    // Job 12: favourites lists the groups the user liked; all groups (admin) lists every group.
    @Test
    public void favouritesAndAdminAllGroups() {
        String me = signIn("Boss", "admin");
        Group liked = group("liked", "telegram", "c", 1);
        // The liked group is telegram in category c, yet favourites lists it. Favourites selects
        // by likers, not by provider or category.
        liked.likers = asList(me);
        add(liked);
        add(group("plain", "whatsapp", "d", 2));
        MainActivity main = main();
        assertEquals(asList("liked"), names(open(tap(main, R.id.favorires))));
        assertTrue(drawer(main).findItem(R.id.allGroups).isVisible());
        // All groups spans providers and categories, newest first: plain (date 2) before liked
        // (date 1).
        assertEquals(asList("plain", "liked"), names(open(tap(main, R.id.allGroups))));
    }

    // Job 12: signed out, my groups and favourites open the account dialog instead of a list.
    @Test
    public void signedOutDrawerOpensAccountDialog() {
        MainActivity main = main();
        assertFalse(drawer(main).findItem(R.id.allGroups).isVisible());
        for (int item : new int[] {R.id.myGroups, R.id.favorires}) {
            // Each item starts no activity and instead adds the AccountDialog fragment. Dismissing
            // it lets the next item add its own.
            assertNull(tap(main, item));
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AccountDialog.TAG);
            assertNotNull(dialog);
            dialog.dismiss();
            idle();
        }
    }
}
