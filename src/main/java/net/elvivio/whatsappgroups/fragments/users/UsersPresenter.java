/*
 * Loads users from Firestore, newest dateAdded first, in pages of 50, and deletes a user along
 * with every group whose userId matches. The paging state is lastDocument plus shouldLoadMore:
 * each successful page stores its last snapshot as the cursor for the next call. Deletion runs in
 * order: the user document first, then removal from the view, then a query for the user's groups,
 * then one delete per group.
 */
package net.elvivio.whatsappgroups.fragments.users;

import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.ui.base.BasePresenter;
import net.elvivio.whatsappgroups.ui.base.BaseView;

class UsersPresenter extends BasePresenter {

    FirebaseFirestore db;
    private UsersView usersView;
    /**
     * This is the paging cursor. Null means the next load starts from the first page.
     */
    private DocumentSnapshot lastDocument;
    /**
     * False once a page returns fewer than 50 users: there is nothing after it to load.
     */
    private boolean shouldLoadMore = true;

    UsersPresenter(UsersView usersView) {
        this.usersView = usersView;
        db = FirebaseFirestore.getInstance();
    }

    void loadUsers() {
        if (!shouldLoadMore)
            return;
        usersView.showLoading();

        Query usersQuery = db.collection("users")
                .orderBy("dateAdded", Query.Direction.DESCENDING)
                .limit(50);

        // Continues right after the last document of the previous page.
        if (lastDocument != null)
            usersQuery = usersQuery.startAfter(lastDocument);

        usersQuery.get().addOnSuccessListener(queryDocumentSnapshots -> {
            usersView.hideLoading();
            // A full page of 50 keeps paging on. If the final page happens to hold exactly 50, one
            // more call runs, gets nothing back, and then stops.
            shouldLoadMore = queryDocumentSnapshots.getDocuments().size() == 50;
            List<User> users = new ArrayList<>();
            if (!queryDocumentSnapshots.isEmpty()) {
                for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                    User user = new User(documentSnapshot);
                    // The signed-in user's own document is left out, but it still counts toward
                    // the 50 and still moves the cursor, so a page can show 49 rows.
                    if (!user.id.equals(getUserId()))
                        users.add(user);
                    lastDocument = documentSnapshot;
                }
            }
            // Called even with an empty list, so the view always gets a response to a load.
            usersView.setUsers(users);
        }).addOnFailureListener(e -> {
            Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            usersView.hideLoading();
        });
    }

    /**
     * The groups are only deleted after the user document is deleted. If that first delete fails,
     * the groups stay and only a toast is shown.
     */
    void deleteUser(User user) {
        db.collection("users")
                .document(user.id)
                .delete()
                .addOnSuccessListener(aVoid -> {
                    usersView.removeUser(user);
                    deleteUserGroups(user);
                }).addOnFailureListener(e -> {
            e.printStackTrace();
            Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            usersView.hideLoading();
        });
    }

    private void deleteUserGroups(User user) {
        db.collection("groups").whereEqualTo("userId", user.id).get().addOnSuccessListener(queryDocumentSnapshots -> {
            usersView.hideLoading();
            if (!queryDocumentSnapshots.isEmpty()) {
                for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                    // Each group is deleted in its own call, not in a batch. One failure shows a
                    // toast, and the other deletes still go ahead.
                    deleteUserGroup(new Group(documentSnapshot));
                }
            }
        }).addOnFailureListener(e -> {
            Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            usersView.hideLoading();
        });
    }

    private void deleteUserGroup(Group group) {
        db.collection("groups")
                .document(group.id)
                .delete()
                .addOnFailureListener(e -> {
                    Toast.makeText(App.getAppContext(), e.getLocalizedMessage(),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                });
    }

    /**
     * Callbacks the presenter uses to hand over a page of users and to remove a deleted user.
     */
    interface UsersView extends BaseView {

        void setUsers(List<User> users);

        void removeUser(User user);
    }
}
