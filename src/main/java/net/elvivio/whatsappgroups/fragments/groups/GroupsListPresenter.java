/*
 * Lets the current user like or unlike a group and delete a group, working on the Firestore
 * "groups" collection and reporting back to a GroupsListView. likeGroup changes the group's rating
 * counter and likers array in a single document update. deleteGroup first runs the inherited
 * checkIsUserExist: if the user exists it deletes the document and has the view drop the row, and
 * otherwise it logs the user out. Failures show as short toasts.
 */
package net.elvivio.whatsappgroups.fragments.groups;

import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.base.BasePresenter;
import net.elvivio.whatsappgroups.ui.base.BaseView;

public class GroupsListPresenter extends BasePresenter {

    FirebaseFirestore db;
    private GroupsListView groupsListView;
    private PrefsStorage prefsStorage;

    GroupsListPresenter(GroupsListView groupsListView) {
        this.groupsListView = groupsListView;
        db = FirebaseFirestore.getInstance();
        prefsStorage = new PrefsStorage();
    }

    public void likeGroup(Group group, Boolean isLike) {
        final DocumentReference groupRef = db.collection("groups").document(group.id);
        Map<String, Object> data = new HashMap<>();
        String userId = prefsStorage.getUserId();

        // isLike is unboxed here, so it must not be null. Unliking takes the rating down by one
        // and removes the user id from likers, and liking does the reverse.
        if (!isLike) {
            data.put("rating", FieldValue.increment(-1));
            data.put("likers", FieldValue.arrayRemove(userId));
        } else {
            data.put("rating", FieldValue.increment(1));
            data.put("likers", FieldValue.arrayUnion(userId));
        }

        // Both field changes go in one update of one document, so rating and likers change
        // together. The increments are applied on the server, so likes made at the same time by
        // others are not lost.
        groupRef.update(data).addOnFailureListener(e ->
                Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                        .show());
    }

    /**
     * Deletes a group.
     */
    public void deleteGroup(Group group) {
        // The delete only runs in onExist, so a user who no longer exists is logged out and
        // nothing is deleted.
        checkIsUserExist(new CheckIsUserExistCallback() {
            @Override
            public void onExist() {
                db.collection("groups").document(group.id).delete().addOnSuccessListener(aVoid -> {
                    groupsListView.hideLoading();
                    groupsListView.removeGroup(group);
                }).addOnFailureListener(e ->
                        Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                                .show());
            }

            @Override
            public void onNotExist() {
                groupsListView.logOut();
            }
        });
    }

    /**
     * Adds removeGroup to the BaseView calls this presenter uses.
     */
    public interface GroupsListView extends BaseView {

        void removeGroup(Group group);

    }
}
