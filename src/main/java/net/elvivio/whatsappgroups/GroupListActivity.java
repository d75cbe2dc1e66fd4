package net.elvivio.whatsappgroups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.elvivio.whatsappgroups.fragments.groups.GroupsListFragment;

/**
 * Shows GroupsListFragment with this activity's extras (category, provider, USER_ID,
 * is_favorites) as its arguments. Without extras it lists every group.
 */
public class GroupListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        if (savedInstanceState == null) {
            GroupsListFragment fragment = new GroupsListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_list_container, fragment)
                    .commit();
        }
    }
}
