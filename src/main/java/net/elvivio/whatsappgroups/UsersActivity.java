package net.elvivio.whatsappgroups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.elvivio.whatsappgroups.fragments.users.UsersFragment;

/**
 * The admin's users screen. UsersFragment replaces the same container to show a user's groups.
 */
public class UsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.users_admin, new UsersFragment())
                    .commit();
        }
    }
}
