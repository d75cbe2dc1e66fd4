/*
 * Lists the other users page by page, opens a user's groups, and deletes a user after a
 * confirmation dialog. UsersPresenter loads pages and calls back setUsers and removeUser. The
 * adapter's end-of-list bind calls loadMoreData, which asks the presenter for the next page. The
 * dialog's Yes button calls presenter.deleteUser. Going home or to a user's groups replaces the
 * users_admin container and adds the change to the back stack, so Back returns here.
 */
package net.elvivio.whatsappgroups.fragments.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.fragments.category.WhatsAppCategoryFragment;
import net.elvivio.whatsappgroups.fragments.groups.GroupsListFragment;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;
import net.elvivio.whatsappgroups.utils.LoadMoreDataListener;

public class UsersFragment extends BaseFragment implements UsersPresenter.UsersView, LoadMoreDataListener {

    private UsersAdapter usersAdapter;
    private UsersPresenter presenter;
    private RecyclerView usersRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_users, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CardView btnHome = view.findViewById(R.id.btnHome);
        // Going home replaces this screen with WhatsAppCategoryFragment and puts the change on the
        // back stack.
        btnHome.setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(R.id.users_admin, new WhatsAppCategoryFragment())
                .addToBackStack(null)
                .commit());

        usersRecycler = view.findViewById(R.id.usersRecycler);
        usersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        usersAdapter = new UsersAdapter(this);
        usersAdapter.setOnUserGroupsClickListener(user -> {
            openUserGroups(user);
        });

        usersAdapter.setOnUserDeleteClickListener(user -> {
            DeleteUserDialog deleteUserDialog = new DeleteUserDialog();
            Bundle arguments = new Bundle();
            // The user travels in the arguments so that a restored dialog can find out who to
            // delete.
            arguments.putSerializable("USER", user);
            deleteUserDialog.setArguments(arguments);
            // The listener is set before show, because the Yes button calls it with no null check.
            deleteUserDialog.setDeleteUserClickListener(() -> presenter.deleteUser(user));
            // The tag lets the restore step below find this dialog after the screen is recreated.
            deleteUserDialog.show(getFragmentManager(), DeleteUserDialog.TAG);
        });

        usersRecycler.setAdapter(usersAdapter);

        // Loads the first page of 50. Later pages come through loadMoreData. A new presenter per
        // view, so coming back from a user's groups lists the users again from the first page.
        presenter = new UsersPresenter(this);
        presenter.loadUsers();

        // A confirmation shown before the screen was recreated comes back without its listener.
        DeleteUserDialog restoredDialog = (DeleteUserDialog) getFragmentManager().findFragmentByTag(DeleteUserDialog.TAG);
        if (restoredDialog != null) {
            // Reads back the user stored under "USER" when the dialog was first shown.
            restoredDialog.setDeleteUserClickListener(() -> presenter.deleteUser((User) restoredDialog.getArguments().getSerializable("USER")));
        }
    }

    @Override
    public void setUsers(List<User> users) {
        for (User u : users)
            usersAdapter.add(u);
        usersAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeUser(User user) {
        usersAdapter.removeItem(user);
    }

    /**
     * Opens that user's groups, passing the id under GroupsListFragment.USER_ID.
     */
    private void openUserGroups(User user) {
        GroupsListFragment fragment = new GroupsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GroupsListFragment.USER_ID, user.id);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.users_admin, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void loadMoreData() {
        // With fewer than two rows, no next page is asked for. A first page of 50 that includes
        // the current user gives 49 rows, which passes this check. The presenter still stops by
        // itself once a short page has arrived.
        if (usersAdapter.getItemCount() >= 2)
            presenter.loadUsers();
    }
}
