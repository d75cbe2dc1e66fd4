/*
 * Hosts one of several account-related screens in a single container, chosen from the launching
 * intent's extras: adding a Telegram or WhatsApp group, searching groups for a provider, or
 * signing in or up. onCreate sets the status bar colour to match the provider, builds the fragment
 * with its arguments and replaces the container's content. The toolbar's navigation button closes
 * the activity.
 */
package net.elvivio.whatsappgroups.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.fragments.add_group.AddGroupFragment;
import net.elvivio.whatsappgroups.fragments.search.SearchGroupFragment;
import net.elvivio.whatsappgroups.ui.account.sign_in.SignInFragment;
import net.elvivio.whatsappgroups.ui.account.sing_up.SignUpFragment;

public class AccountActivity extends AppCompatActivity {

    /**
     * Extra key holding the provider for a group search; the search branch passes its value to
     * SearchGroupFragment under "provider".
     */
    public static final String PROVIDER_EXTRA = "provider_extra";
    /**
     * Extra key whose value, SIGN_IN or SIGN_UP, picks the fragment when none of the other known
     * extras is present.
     */
    public static final String ACCOUNT_EXTRA = "account_extra";
    public static final String SIGN_IN = "sign_in";
    public static final String SIGN_UP = "sign_up";
    /**
     * Set only when the intent asks to add a group; otherwise it stays null.
     */
    AddGroupFragment addGroupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // WhatsApp dark is the default colour; the branches below repaint it for Telegram.
            window.setStatusBarColor(getResources().getColor(R.color.colorWhatsAppDark));
        }

        Intent intent = getIntent();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The extras are tested in this order and the first one present wins, so an intent with
        // both from_telegram and search_group opens the add-group screen for Telegram.
        if (intent.hasExtra("from_telegram")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorBlueDark));
            }

            Bundle args = new Bundle();
            // The same fragment class serves both services; only this "from" argument differs
            // between the two branches.
            args.putString("from", "telegram");
            addGroupFragment = new AddGroupFragment();
            addGroupFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.accountContainer, addGroupFragment).commit();
        } else if (intent.hasExtra("from_whatsapp")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorWhatsAppDark));
            }
            Bundle args = new Bundle();
            args.putString("from", "whatsapp");
            addGroupFragment = new AddGroupFragment();
            addGroupFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.accountContainer, addGroupFragment).commit();
        } else if (intent.hasExtra("search_group")) {
            // The search screen runs without this toolbar, though its navigation listener is still
            // set below.
            toolbar.setVisibility(View.GONE);
            String provider = intent.getStringExtra(PROVIDER_EXTRA);

            // A provider other than these two, or none at all, keeps the default WhatsApp colour
            // and is still passed on unchanged.
            if ("whatsapp".equals(provider)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorWhatsAppDark));
                }
            } else if ("telegram".equals(provider)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorBlueDark));
                }
            }

            Bundle args = new Bundle();
            args.putString("provider", provider);
            SearchGroupFragment searchGroupFragment = new SearchGroupFragment();
            searchGroupFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.accountContainer, searchGroupFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.accountContainer, getFragment()).commit();
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private Fragment getFragment() {
        String fragmentName = getIntent().getStringExtra(ACCOUNT_EXTRA);
        // ACCOUNT_EXTRA must be present, since a null value fails here; any value other than
        // SIGN_IN, not only SIGN_UP, opens sign-up.
        if (fragmentName.equals(SIGN_IN)) {
            return new SignInFragment();
        }
        return new SignUpFragment();
    }
}
