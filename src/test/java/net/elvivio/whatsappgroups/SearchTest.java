/*
 * Runs the group search reached from the main screen's Telegram tab. The test selects the tab,
 * takes the intent the search menu item starts and builds AccountActivity from it, then types
 * queries into its field and fires the keyboard search action. Results are read with
 * GroupsTest.names, so the result list shares the group list's row ids. The test checks the
 * provider filter, the name-prefix match, the newest-first order, the empty query and the
 * placeholder.
 */
package net.elvivio.whatsappgroups;

import static java.util.Arrays.asList;
import static net.elvivio.whatsappgroups.GroupsTest.names;
import static net.elvivio.whatsappgroups.TestData.add;
import static net.elvivio.whatsappgroups.TestData.group;
import static net.elvivio.whatsappgroups.TestData.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import net.elvivio.whatsappgroups.ui.account.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Setting text alone does not search; the editor action does. idle then lets the query's
     * listener fill the list.
     */
    private static void search(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    // Job 5: Telegram tab search lists telegram groups by name prefix, newest first; empty query and no match.
    @Test
    public void telegramSearchByNamePrefix() {
        // Three names start with "cars", but cars3 is WhatsApp. Of the Telegram ones, cars2 (date
        // 3) is newer than cars1 (date 1); bikes matches no query used here.
        add(group("cars1", "telegram", "c", 1));
        add(group("cars2", "telegram", "d", 3));
        add(group("cars3", "whatsapp", "c", 5));
        add(group("bikes", "telegram", "c", 4));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The Telegram tab was selected first, so the intent carries "telegram".
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("search_group", false));
        assertEquals("telegram", intent.getStringExtra(AccountActivity.PROVIDER_EXTRA));

        Activity screen = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        idle();
        EditText field = screen.findViewById(R.id.et_search);
        search(field, "cars");
        assertEquals(asList("cars2", "cars1"), names(screen));
        search(field, "");
        // The empty query leaves the previous result in place. Listing every Telegram group would
        // have brought in bikes.
        assertEquals(asList("cars2", "cars1"), names(screen));
        search(field, "boats");
        assertEquals(asList(), names(screen));
        // A query with no match empties the list and shows the placeholder.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.placeholder).getVisibility());
    }
}
