/*
 * Robolectric tests of the main screen: tabs, category grid, drawer, banner, first-run guide,
 * search intents, sign-in display and logout. They also cover the share chooser and the push
 * notification service. Each test builds MainActivity through start, which drains the main looper
 * so start-up queries and checks have finished. Sign-in state is set beforehand through TestData
 * and the app's prefs, then read back through the drawer header and menu. Tests that restart the
 * screen build a new activity from the intent the old one started.
 */
package net.elvivio.whatsappgroups;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import net.elvivio.whatsappgroups.adapter.TabAdapter;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.services.MyFirebaseMessagingService;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each call builds a fresh activity. The guide test uses a second call to see what a later
     * start shows.
     */
    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        return a;
    }

    /**
     * The drawer header's userName shows the sign-in prompt when signed out and the stored name
     * when signed in.
     */
    static String header(MainActivity a) {
        return ((TextView) a.findViewById(R.id.userName)).getText().toString();
    }

    static boolean visible(MainActivity a, int item) {
        return ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().findItem(item).isVisible();
    }

    static void drawer(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        TestData.idle();
    }

    /**
     * Shown guides are direct children of the window's decor view, so counting those children
     * counts guides.
     */
    private static int guides(MainActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) n++;
        }
        return n;
    }

    // Job 1: signed-out main screen with tabs, category grid, drawer, banner; guide on first run only.
    @Test
    public void mainScreenOpensWithTabsGridDrawerBannerAndFirstRunGuide() {
        MainActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Whats App", tabs.getTabAt(0).getText().toString());
        assertEquals("Telegram", tabs.getTabAt(1).getText().toString());

        ViewPager pager = a.findViewById(R.id.viewPager);
        RecyclerView grid = ((TabAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.rvGroups);
        // Laid out 5000 high so that row 1 is bound and can be read.
        TestData.layout(grid, 5000);
        String[] categories = a.getResources().getStringArray(R.array.categories);
        assertEquals(categories.length, grid.getAdapter().getItemCount());
        View row = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(categories[1], ((TextView) row.findViewById(R.id.txtCategoryName)).getText().toString());
        ImageView icon = row.findViewById(R.id.imgCategoryImage);
        // Category position 1 shows the cat_sports icon, so the icon follows the category's
        // position.
        assertEquals(R.drawable.cat_sports, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertEquals(a.getString(R.string.sign_in), header(a));
        assertFalse(visible(a, R.id.users));
        assertFalse(visible(a, R.id.allGroups));
        assertTrue(visible(a, R.id.myGroups));
        assertEquals(View.GONE, a.findViewById(R.id.logout).getVisibility());
        assertTrue(a.findViewById(R.id.adView) instanceof AdView);

        assertEquals(1, guides(a));
        // The second start in the same test shows no guide, so the first run is remembered across
        // activities.
        assertEquals(0, guides(start()));
    }

    // Job 1: the Telegram tab changes tab colour, search icon and the provider search uses.
    @Test
    public void telegramTabChangesColourIconAndSearchProvider() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_search);
        // Before any tab change, search passes the WhatsApp provider.
        assertEquals("whatsapp", shadowOf(a).getNextStartedActivity().getStringExtra("provider_extra"));

        TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        TestData.idle();
        // After Telegram is selected, the tab text takes colorPrimary.
        assertEquals(a.getResources().getColor(R.color.colorPrimary), tabs.getTabTextColors().getDefaultColor());
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_search_telegram,
                shadowOf(toolbar.getMenu().findItem(R.id.action_search).getIcon()).getCreatedFromResId());

        shadowOf(a).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(a).getNextStartedActivity();
        // Search opens AccountActivity in search mode, with the current tab's provider.
        assertEquals(AccountActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("telegram", search.getStringExtra("provider_extra"));
        assertTrue(search.getBooleanExtra("search_group", false));
    }

    // Job 10: a stored user shows name and logout; logout clears the sign-in and restarts the screen.
    @Test
    public void storedUserIsShownAndLogoutClearsSignIn() {
        // The sign-in is stored before start, because the header is filled when the screen opens.
        TestData.signIn("Ann", "user");
        MainActivity a = start();
        assertEquals("Ann", header(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.logout).getVisibility());
        assertFalse(visible(a, R.id.users));

        a.findViewById(R.id.logout).performClick();
        // Logout clears the sign-in flag and the user id to an empty string, finishes the screen
        // and starts MainActivity again, which opens signed out.
        assertFalse(new PrefsStorage().getSigIn());
        assertEquals("", new PrefsStorage().getUserId());
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(a.getString(R.string.sign_in),
                header(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
    }

    // Job 10: a stored sign-in whose user was deleted is logged out at start.
    @Test
    public void deletedUserIsLoggedOutAtStart() {
        String id = TestData.signIn("Ann", "admin");
        // The prefs still hold the sign-in, but the user document is gone; start must notice this
        // and log out.
        FirebaseFirestore.getInstance().collection("users").document(id).delete();
        TestData.idle();
        MainActivity a = start();
        assertFalse(new PrefsStorage().getSigIn());
        assertEquals("", new PrefsStorage().getUserName());
        assertTrue(a.isFinishing());
        // The screen built from the restart intent shows the signed-out header, with no users item
        // and no logout.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.sign_in), header(b));
        assertFalse(visible(b, R.id.users));
        assertEquals(View.GONE, b.findViewById(R.id.logout).getVisibility());
    }

    // Job 15: the drawer's share opens the chooser with the store link.
    @Test
    public void shareOpensChooserWithStoreLink() {
        MainActivity a = start();
        drawer(a, R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text carries the store link with
        // this app's id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));
    }

    // Job 16: a push message shows a notification with its title and body.
    @Test
    public void pushMessageShowsNotification() {
        Bundle data = new Bundle();
        // These are the notification keys of the messaging library's payload. RemoteMessage reads
        // title and body from them as it would for a real push.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New groups");
        data.putString("gcm.n.body", "Come and see");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, with the payload's title and body.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New groups", shadowOf(n).getContentTitle().toString());
        assertEquals("Come and see", shadowOf(n).getContentText().toString());
    }
}
