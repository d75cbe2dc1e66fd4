/*
 * Robolectric tests for adding a group. They cover the add button on the main screen's first page
 * and the AccountActivity form that a from_whatsapp or from_telegram extra opens. They also cover
 * the two-per-24-hours creation limit kept through Utils and PrefsStorage, and the
 * CustomSpinnerAdapter picker behind the country, category and language rows. Form tests type into
 * EditTexts, choose rows through the picker dialog, submit, and then read the latest toast and the
 * groups collection.
 */
package net.elvivio.whatsappgroups;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.elvivio.whatsappgroups.adapter.CustomSpinnerAdapter;
import net.elvivio.whatsappgroups.adapter.TabAdapter;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.model.GroupCreatedLimit;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;
import net.elvivio.whatsappgroups.utils.TimeUtils;
import net.elvivio.whatsappgroups.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddGroupTest {

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so every list
     * is laid out before its rows are clicked or read.
     */
    private static void layout(RecyclerView rv) {
        TestData.layout(rv, 20000);
    }

    private static View addButton(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // getItem returns the very fragment instance that was added to the TabAdapter, so this
        // view is the page on screen that holds btnAddGroup.
        return ((TabAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.btnAddGroup);
    }

    private static Activity addGroupScreen(String extra) {
        // The extra's name is passed with the value true. Its name decides the provider the added
        // group is stored with, "whatsapp" or "telegram".
        return Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra(extra, true)).setup().get();
    }

    /**
     * Opens the picker dialog for a row, lays out its list, clicks the row at the given index and
     * confirms. The submitted group then stores the string-array entry at that index.
     */
    private static void pick(Activity a, int rowId, int index) {
        a.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rv = dialog.findViewById(R.id.custom_spinner_rv);
        layout(rv);
        rv.findViewHolderForAdapterPosition(index).itemView.performClick();
        dialog.findViewById(R.id.custom_spinner_btn).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String submit(Activity a) {
        // Resetting the toast shadow first makes the returned text null when this submit shows no
        // toast, instead of an older toast's text.
        ShadowToast.reset();
        a.findViewById(R.id.btnAdd).performClick();
        TestData.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<DocumentSnapshot> groups() {
        return FirebaseFirestore.getInstance().collection("groups").get().getResult().getDocuments();
    }

    // Job 11: signed out the add button opens the account dialog; signed in it adds the group and closes.
    @Test
    public void addButtonOpensAccountDialogOrAddsGroup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        addButton(main).performClick();
        TestData.idle();
        // Signed out, the button adds a WhatsAppCategoryFragment and starts no activity.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WhatsAppCategoryFragment"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Signing in between clicks, without rebuilding MainActivity, is enough for the same
        // button to start the form with from_whatsapp set.
        String userId = TestData.signIn("Ann", "user");
        addButton(main).performClick();
        TestData.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("from_whatsapp", false));
        Activity form = Robolectric.buildActivity(AccountActivity.class, started).setup().get();
        type(form, R.id.mEt_groupName, "Cooks");
        type(form, R.id.mEt_Link, "https://chat.whatsapp.com/cooks");
        type(form, R.id.mEt_Desc, "Recipes");
        pick(form, R.id.country, 2);
        pick(form, R.id.category, 1);
        pick(form, R.id.language, 1);
        submit(form);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, groups().size());
        DocumentSnapshot g = groups().get(0);
        assertEquals("Cooks", g.getString("groupName"));
        assertEquals("whatsapp", g.getString("provider"));
        // The picked indices 2, 1 and 1 come back as the entries at the same positions in the
        // countries, categories and languages arrays.
        assertEquals(form.getResources().getStringArray(R.array.countries)[2], g.getString("country"));
        assertEquals(form.getResources().getStringArray(R.array.categories)[1], g.getString("category"));
        assertEquals(form.getResources().getStringArray(R.array.languages)[1], g.getString("language"));
        // The group is stored with the signed-in user's id and status true, and the form finishes
        // after submit.
        assertEquals(userId, g.getString("userId"));
        assertTrue(g.getBoolean("status"));
        assertTrue(form.isFinishing());
    }

    // Job 11: after two creations within 24 hours the add button shows the timer dialog instead.
    @Test
    public void thirdGroupWithin24HoursShowsTimerDialog() {
        TestData.signIn("Ann", "user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        // Recording two creations reaches the limit without adding any group.
        Utils.newGroupCreated();
        Utils.newGroupCreated();
        addButton(main).performClick();
        TestData.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView content = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content);
        String text = content.getText().toString();
        String limit = main.getString(R.string.reach_limit_group_created);
        // The dialog text is the limit message followed by the remaining time. Just after the
        // limit is reached, that time starts at 23:59:, just under the full 24 hours.
        assertTrue(text, text.startsWith(limit + "23:59:"));

        // OK closes the dialog and stops the countdown with it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of clock would have changed a running countdown's seconds, so unchanged
        // text shows the countdown stopped.
        assertEquals(text, content.getText().toString());
    }

    // Each field check in order, the WhatsApp link format, and a link blocked earlier.
    @Test
    public void whatsAppFormChecksAndBlockedLink() {
        TestData.signIn("Ann", "user");
        Activity a = addGroupScreen("from_whatsapp");
        // Each submit reports only the first failing check. Filling one field at a time therefore
        // walks the checks in this order: name, link, description, country, category, then link
        // format.
        assertEquals(a.getString(R.string.group_name_can_not_empty), submit(a));
        type(a, R.id.mEt_groupName, "Cooks");
        assertEquals(a.getString(R.string.group_link_can_not_empty), submit(a));
        // A t.me link passes the empty check, but on this WhatsApp form it fails the format check
        // that runs after country and category.
        type(a, R.id.mEt_Link, "https://t.me/cooks");
        assertEquals(a.getString(R.string.no_group_desc), submit(a));
        type(a, R.id.mEt_Desc, "Recipes");
        assertEquals(a.getString(R.string.please_select_country), submit(a));
        pick(a, R.id.country, 0);
        assertEquals(a.getString(R.string.please_select_category), submit(a));
        pick(a, R.id.category, 0);
        assertEquals(a.getString(R.string.provide_a_valid_link), submit(a));

        // A stored group with status false marks its link as blocked. Submitting that link shows
        // this fixed message and adds no group, so only the blocked group remains.
        Group blocked = TestData.group("cooks", "whatsapp", "x", 1);
        blocked.status = false;
        TestData.add(blocked);
        type(a, R.id.mEt_Link, blocked.groupLink);
        assertEquals("تم حجب القروب لمخالفة شروط البرنامج", submit(a));
        assertEquals(1, groups().size());
    }

    // Telegram links must be t.me or telegram.me; a WhatsApp link is refused there.
    @Test
    public void telegramLinkFormat() {
        TestData.signIn("Ann", "user");
        Activity a = addGroupScreen("from_telegram");
        type(a, R.id.mEt_groupName, "Cooks");
        type(a, R.id.mEt_Link, "https://chat.whatsapp.com/cooks");
        type(a, R.id.mEt_Desc, "Recipes");
        pick(a, R.id.country, 0);
        pick(a, R.id.category, 0);
        // On the Telegram form a chat.whatsapp.com link fails the format check. The same fields
        // with a telegram.me link store a group whose provider is "telegram".
        assertEquals(a.getString(R.string.provide_a_valid_link), submit(a));
        type(a, R.id.mEt_Link, "https://telegram.me/cooks");
        submit(a);
        assertEquals("telegram", groups().get(0).getString("provider"));
    }

    // Two groups per 24 hours, the reset after 24 hours, and the time helpers.
    @Test
    public void groupCreatedLimitRules() {
        // Null means a new group may be created. Once the limit is reached, the result is a date
        // string that getRemainTimeTo24After can parse.
        assertNull(Utils.checkAllowCreateNewGroup());
        Utils.newGroupCreated();
        assertNull(Utils.checkAllowCreateNewGroup());
        Utils.newGroupCreated();
        String reached = Utils.checkAllowCreateNewGroup();
        assertNotNull(reached);
        long remain = TimeUtils.getRemainTimeTo24After(reached);
        // The remaining time is in milliseconds and just under a day: more than 23 * 3600000 and
        // at most 24 * 3600000.
        assertTrue(remain > 23 * 3600_000L && remain <= 24 * 3600_000L);

        // A limit reached in 2000 is more than 24 hours old, so creating is allowed again. One
        // further creation still leaves it allowed, so the count started over.
        new PrefsStorage().setGroupCreatedLimit(new Gson().fromJson(
                "{\"groupCreated\":2,\"dateReachLimited\":\"2000-01-01T00:00:00+0000\"}", GroupCreatedLimit.class));
        assertNull(Utils.checkAllowCreateNewGroup());
        Utils.newGroupCreated();
        assertNull(Utils.checkAllowCreateNewGroup());

        // 90061000 ms is 25 h, 1 min and 1 s, and the hours are not wrapped at 24.
        assertEquals("25:01:01", TimeUtils.getTimeStringFromDuration(90061000));
        // An unparsable date gives 0 remaining instead of throwing.
        assertEquals(0, TimeUtils.getRemainTimeTo24After("not a date"));
    }

    // The picker keeps its choice in "your_prefs" per type, and a new adapter shows it checked.
    @Test
    public void spinnerAdapterKeepsChoice() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> items = Arrays.asList("a", "b", "c");
        // The third argument picks the picker type. For type 1, clicking row 1 checks it and saves
        // 1 under checked_country in "your_prefs".
        RecyclerView rv = list(ctx, new CustomSpinnerAdapter(ctx, items, 1));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(rv);
        assertChecked(rv, 1);
        assertEquals(1, ctx.getSharedPreferences("your_prefs", 0).getInt("checked_country", -1));

        // A new adapter of the same type reads the saved choice back and shows it checked. Type 0
        // uses its own key and starts with no choice, -1.
        CustomSpinnerAdapter again = new CustomSpinnerAdapter(ctx, items, 1);
        assertChecked(list(ctx, again), 1);
        assertEquals(1, again.getSelectCountry());
        CustomSpinnerAdapter categories = new CustomSpinnerAdapter(ctx, items, 0);
        assertChecked(list(ctx, categories), -1);
        assertEquals(-1, categories.getSelectedCategory());
    }

    private static RecyclerView list(Context ctx, CustomSpinnerAdapter adapter) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        layout(rv);
        return rv;
    }

    private static void assertChecked(RecyclerView rv, int checked) {
        // Asserts that exactly the given row of the three is checked; -1 means none is.
        for (int i = 0; i < 3; i++) {
            CheckBox box = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selectedItem);
            assertEquals("row " + i, i == checked, box.isChecked());
        }
    }
}
