/*
 * Main screen: a toolbar, a navigation drawer, a banner ad and a ViewPager with two tabs, WhatsApp
 * categories at position 0 and Telegram categories at position 1. onCreate finds the views, loads
 * the ad and wires the tab and drawer listeners. Selecting a tab recolors the tabs, status bar,
 * drawer header and search icon, and records the platform that search later uses. Sign-in state
 * comes from MainActivityPresenter, which calls back through the MainActivityView methods to show
 * the user name, show or hide the logout row and the admin-only drawer items, or restart the
 * activity after logout. The presenter is created before any listener can ask it for the sign-in
 * state, and initUser runs last, once every view it updates has been found.
 */
package net.elvivio.whatsappgroups;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.elvivio.whatsappgroups.adapter.TabAdapter;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.fragments.ContactFragment;
import net.elvivio.whatsappgroups.fragments.category.TelegramCategoryFragment;
import net.elvivio.whatsappgroups.fragments.category.WhatsAppCategoryFragment;
import net.elvivio.whatsappgroups.fragments.groups.GroupsListFragment;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;
import net.elvivio.whatsappgroups.ui.dialogs.user_account.AccountDialog;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * Suppresses the warnings from deprecated calls made here, such as Resources.getColor(int) and
 * ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements MainActivityPresenter.MainActivityView {

    private MainActivityPresenter presenter;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private TextView mUserName;
    private LinearLayout mLogoutLayout;
    private AdView mAdView;
    private AdRequest adRequest;


    /**
     * Either "whatsapp" or "telegram", set by the tab listener. It starts as "whatsapp" because
     * the first tab is the WhatsApp one, and it is read only when the search screen is opened.
     */
    private String provider = "whatsapp";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();


        //ad

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("TAG", "onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each failed load immediately sends a new request.
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        });

        //end ad

        final Window window = this.getWindow();
        // Must be created before the drawer and header listeners below run, because they call
        // isSigIn on it.
        presenter = new MainActivityPresenter(this);
        mLogoutLayout = findViewById(R.id.logout);


        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigationView);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        adapter = new TabAdapter(getSupportFragmentManager());
        // The order of addFragment fixes the tab positions, and the tab listener depends on it: 0
        // is WhatsApp, and any other position is treated as Telegram.
        adapter.addFragment(new WhatsAppCategoryFragment(), "Whats App");
        adapter.addFragment(new TelegramCategoryFragment(), "Telegram");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_drawe, R.string.close_drawer);


        // The drawer toggle gets a black arrow drawable.
        final DrawerArrowDrawable drawArrow = new DrawerArrowDrawable(this);
        drawArrow.setColor(getResources().getColor(android.R.color.black));
        toggle.setDrawerArrowDrawable(drawArrow);
        final View header = mNavigationView.getHeaderView(0);
        // The header starts in the WhatsApp color to match the first tab, which is the one shown
        // on start.
        header.setBackgroundColor(getResources().getColor(R.color.colorWhatsApp));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 selects the WhatsApp colors and provider. Every other position
                // selects the Telegram ones.
                if (tab.getPosition() == 0) {
                    tabLayout.setTabTextColors(ColorStateList.valueOf(getResources().getColor(R.color.colorWhatsApp)));
                    // The status bar color can only be set on API 21 and later. The header recolor
                    // is inside the same check, so on older versions the header keeps its starting
                    // color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(getResources().getColor(R.color.colorWhatsAppDark));
                        header.setBackgroundColor(getResources().getColor(R.color.colorWhatsApp));
                    }
                    // Swaps the toolbar search icon to match the selected platform.
                    styleMenuButton(R.drawable.ic_search_whatsapp);
                    provider = "whatsapp";

                } else {
                    tabLayout.setTabTextColors(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(getResources().getColor(R.color.colorBlueDark));
                        header.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }

                    styleMenuButton(R.drawable.ic_search_telegram);
                    provider = "telegram";
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mNavigationView.setNavigationItemSelectedListener(item -> {
            // The drawer closes before any action, including those that start another screen or
            // show a dialog.
            mDrawerLayout.closeDrawers();

            switch (item.getItemId()) {

                case R.id.allGroups:
                    openAllGroups();
                    break;
                case R.id.myGroups:
                    // My groups and favorites need a signed-in user. A signed-out user gets the
                    // account dialog instead.
                    if (presenter.isSigIn()) {
                        openMyGroups();
                    } else {
                        new AccountDialog().show(getSupportFragmentManager(), AccountDialog.TAG);
                    }
                    break;
                case R.id.favorires:
                    if (presenter.isSigIn()) {
                        openFavoriteGroups();
                    } else {
                        new AccountDialog().show(getSupportFragmentManager(), AccountDialog.TAG);
                    }
                    break;

                case R.id.sendMessage:
                    new ContactFragment().show(getSupportFragmentManager(), "");
                    break;

                case R.id.share:

                    // An analytics "share" event with an empty bundle is logged before the chooser
                    // opens.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                    Bundle b = new Bundle();
                    mFirebaseAnalytics.logEvent("share", b);


                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The shared text is a fixed message followed by the store link built from
                    // APPLICATION_ID, each ending with a blank line.
                    String sAux = "حمل تطبيق القروبات لمشاركة قروباتك الواتساب والتيليقرام\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                    break;

                // This item can only be tapped by admins, because setAdmin hides it from everyone
                // else.
                case R.id.users:
                    openUsers();
                    break;

            }

            // Returning true marks the item as handled, so NavigationView shows it as the selected
            // item.
            return true;
        });

        View view = mNavigationView.getHeaderView(0);
        mUserName = view.findViewById(R.id.userName);
        // Tapping the user name in the header opens the account dialog only when signed out. When
        // signed in, the tap does nothing.
        mUserName.setOnClickListener(view1 -> {
            if (!presenter.isSigIn()) {
                openAccountActivity();
            }
        });


        //telegram tutorial
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("privacy", Context.MODE_PRIVATE);
        int count = prefs.getInt("count", 0);  // 0 is the default value
        if (count == 0) {
           // runs only once, while the stored count is still 0
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", 1); // set to 1 so this block does not run again
            editor.apply();
            // The flag is saved before the guide is shown, so the guide appears on the first
            // launch only, even if that launch ends early.
            telegramTutorial();

        }

        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);

        // Runs after every view has been found, because its callbacks set mUserName, the logout
        // row and the visibility of the drawer items. initLogout then sets the logout row from the
        // sign-in state at this moment.
        presenter.initUser();
        initLogout();

    }


    private void telegramTutorial() {

        // Highlights the tab bar with the Telegram text. It is dismissed by a tap anywhere on the
        // screen.
        new GuideView.Builder(this)

                .setTitle("Telegram")
                .setContentText(getResources().getString(R.string.added_telegram_text))
                .setGravity(Gravity.center)
                .setTargetView(tabLayout)
                .setContentTextSize(20)
                .setDismissType(DismissType.anywhere)
                .build()
                .show();

    }


    private void openAllGroups() {
        // Starts the group list with no user id and no favorites extra, unlike openMyGroups and
        // openFavoriteGroups.
        Intent intent = new Intent(MainActivity.this, GroupListActivity.class);
        startActivity(intent);
    }

    @Override
    public void openMyGroups() {
        PrefsStorage prefs = new PrefsStorage();
        Intent intent = new Intent(MainActivity.this, GroupListActivity.class);
        // The stored user id tells the group list whose groups to show.
        intent.putExtra(GroupsListFragment.USER_ID, prefs.getUserId());
        startActivity(intent);
    }

    public void openFavoriteGroups() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
        Bundle b = new Bundle();
        mFirebaseAnalytics.logEvent("favorites", b);

        PrefsStorage prefs = new PrefsStorage();
        Intent intent = new Intent(MainActivity.this, GroupListActivity.class);
        intent.putExtra(GroupsListFragment.USER_ID, prefs.getUserId());
        // This flag is the only difference from the intent built in openMyGroups.
        intent.putExtra("is_favorites", true);
        startActivity(intent);
    }

    @Override
    public void setAdmin(boolean isAdmin) {
        // The users and all-groups items are shown only when isAdmin is true. initUser passes
        // false for signed-out users and the role's admin flag for verified ones.
        mNavigationView.getMenu().findItem(R.id.users).setVisible(isAdmin);
        mNavigationView.getMenu().findItem(R.id.allGroups).setVisible(isAdmin);
    }

    private void openAccountActivity() {
        mDrawerLayout.closeDrawers();
        new AccountDialog().show(getSupportFragmentManager(), AccountDialog.TAG);
    }


    private void initLogout() {
        // Sets visibility from the sign-in state at call time. Later changes arrive through
        // setSigIn and setLogout.
        mLogoutLayout.setVisibility(presenter.isSigIn() ? View.VISIBLE : View.GONE);
        mLogoutLayout.setOnClickListener(view -> {
            // logOut clears the stored login and then calls setLogout on this activity, which
            // restarts it.
            presenter.logOut();
            mDrawerLayout.closeDrawers();
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon. Its tap reaches onOptionsItemSelected as
            // android.R.id.home and opens the drawer.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchScreen();
                return true;
            case android.R.id.home:
                // Opens the drawer from the start edge, with animation.
                mDrawerLayout.openDrawer(android.view.Gravity.START, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void openSearchScreen() {
        // Search is served by AccountActivity. search_group=true selects search mode, and
        // PROVIDER_EXTRA carries the selected tab's platform.
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra(AccountActivity.PROVIDER_EXTRA, provider);
        intent.putExtra("search_group", true);
        startActivity(intent);
    }

    private void styleMenuButton(int drawableRes) {
        // The item is null until main_menu has been inflated into the toolbar, so a tab selected
        // before onCreateOptionsMenu changes no icon.
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);

        if (item != null) {
            item.setIcon(drawableRes);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setSigIn(String userName) {
        // Called by the presenter once the stored account is confirmed to exist.
        mLogoutLayout.setVisibility(View.VISIBLE);
        mUserName.setText(userName);
    }

    @Override
    public void setLogout() {
        mLogoutLayout.setVisibility(View.GONE);
        // Resets the header label to the sign-in text, then restarts the activity so the screen is
        // rebuilt for a signed-out user.
        setLogoutTextForUserName();
        refreshActivity();

    }

    @Override
    public void setSignInInsteadOfUserName() {
        setLogoutTextForUserName();
    }

    private void setLogoutTextForUserName() {
        // Both signed-out paths, logout and starting with no stored login, show this same sign-in
        // label.
        mUserName.setText(getBaseContext().getResources().getString(R.string.sign_in));
    }

    public void refreshActivity() {
        Intent intent = getIntent();
        // Reuses the launching intent. NEW_TASK together with CLEAR_TASK clears the task, so the
        // restarted instance runs a fresh onCreate, including presenter.initUser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    private void openUsers() {
        // This screen is reachable only from the drawer item that setAdmin shows to admins.
        startActivity(new Intent(this, UsersActivity.class));
    }

}
