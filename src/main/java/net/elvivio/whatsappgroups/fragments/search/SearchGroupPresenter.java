/*
 * Records or withdraws the current user's like on a Firestore group document for the search
 * screen, and shows any failure as a toast. Its view contract adds nothing to BaseView.
 */
package net.elvivio.whatsappgroups.fragments.search;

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

public class SearchGroupPresenter extends BasePresenter {

    FirebaseFirestore db;
    private GroupsListView groupsListView;
    private PrefsStorage prefsStorage;

    SearchGroupPresenter(GroupsListView groupsListView) {
        this.groupsListView = groupsListView;
        db = FirebaseFirestore.getInstance();
        prefsStorage = new PrefsStorage();
    }

    public void likeGroup(Group group, Boolean isLike) {
        final DocumentReference groupRef = db.collection("groups").document(group.id);
        Map<String, Object> data = new HashMap<>();
        // The user id is read from PrefsStorage on each call.
        String userId = prefsStorage.getUserId();

        // A null isLike would fail on unboxing here. Liking a group rated 3 sends +1, which gives
        // 4, and adds the id to likers. Unliking sends -1 and removes the id.
        if (!isLike) {
            data.put("rating", FieldValue.increment(-1));
            data.put("likers", FieldValue.arrayRemove(userId));
        } else {
            data.put("rating", FieldValue.increment(1));
            data.put("likers", FieldValue.arrayUnion(userId));
        }

        // One update on one document, with the increment done on the server, so rating and likers
        // move together and concurrent likes are not lost.
        groupRef.update(data).addOnFailureListener(e ->
                Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                        .show());
    }

    public interface GroupsListView extends BaseView {

    }
}
