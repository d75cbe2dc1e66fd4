/*
 * Builds MainActivity under Robolectric and prints one text summary of the main screen to standard
 * output, asserting nothing. The summary lists the tab titles with the selected one in brackets,
 * the categories of the current tab's grid, the drawer header name, and only the drawer items that
 * are visible.
 */
package net.elvivio.whatsappgroups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import net.elvivio.whatsappgroups.adapter.CategoryAdapter;
import net.elvivio.whatsappgroups.adapter.TabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, as the device would (the App from the manifest,
 * then MainActivity as the launcher), and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the start-up tasks queued on the main looper so tabs, grid and drawer are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // With tab 0 selected, the first line reads like "Tabs: [Whats App] Telegram".
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The grid belongs to the fragment of the current pager page, which is what the user sees
        // first.
        RecyclerView grid = ((TabAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.rvGroups);
        CategoryAdapter categories = (CategoryAdapter) grid.getAdapter();
        screen.append("\nCategories:");
        for (int i = 0; i < categories.getItemCount(); i++) {
            screen.append("\n  ").append(categories.getItemAtPosition(i));
        }
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        screen.append("\nDrawer: ")
                .append(((TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText());
        Menu menu = drawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so a signed-out run omits admin-only entries.
            if (menu.getItem(i).isVisible()) {
                screen.append("\n  ").append(menu.getItem(i).getTitle());
            }
        }
        System.out.println(screen);
    }
}
