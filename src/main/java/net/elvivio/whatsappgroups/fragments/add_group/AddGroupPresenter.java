/*
 * Saves a Group to the Firestore "groups" collection after checking existing groups with the same
 * link. addGroup queries for matching links; if any match has status false, the add is refused
 * with a fixed toast, and otherwise finalizeAddingGroup writes the document. operationInProcess is
 * set at the start and cleared in each success and failure callback, so calls that arrive
 * meanwhile are dropped. The view's loading indicator follows the same span.
 */
package net.elvivio.whatsappgroups.fragments.add_group;

import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.base.BasePresenter;
import net.elvivio.whatsappgroups.ui.base.BaseView;
import net.elvivio.whatsappgroups.utils.Utils;

class AddGroupPresenter extends BasePresenter {
    AddGroupView addGroupView;
    Boolean operationInProcess = false;
    private FirebaseFirestore db;

    AddGroupPresenter(AddGroupView view) {
        this.addGroupView = view;
        db = FirebaseFirestore.getInstance();
    }

    public void addGroup(Group group) {
        // A second call while a query or write is pending returns without any feedback.
        if (operationInProcess) {
            return;
        }
        operationInProcess = true;
        addGroupView.showLoading();
        db.collection("groups")
                .orderBy("dateAdded", Query.Direction.DESCENDING)
                .whereEqualTo("groupLink", group.groupLink)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // Only a matching group with status false blocks the add; matches whose status
                    // is true do not, so the same link can be saved again while it is active.
                    boolean isCopy = false;
                    for (DocumentSnapshot d : queryDocumentSnapshots.getDocuments()) {
                        Group dGroup = new Group(d);
                        if (!dGroup.status) {
                            isCopy = true;
                        }

                    }
                    if (isCopy) {
                        // Errors from hideLoading are swallowed so the flag reset and toast still
                        // run.
                        try {
                            addGroupView.hideLoading();
                        } catch (Exception ignored) {

                        }
                        operationInProcess = false;
                        Toast.makeText(App.getAppContext(), "تم حجب القروب لمخالفة شروط البرنامج", Toast.LENGTH_SHORT).show();
                    } else {
                        finalizeAddingGroup(group);
                    }
                })
                .addOnFailureListener(e -> {
                    try {
                        addGroupView.hideLoading();
                    } catch (Exception ignored) {

                    }
                    operationInProcess = false;

                    // Shows Firestore's own error text; the group is not written.
                    Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                });

    }

    private void finalizeAddingGroup(Group group) {
        db.collection("groups").add(group)
                .addOnSuccessListener(
                        documentReference ->
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        operationInProcess = false;
                                        try {
                                            addGroupView.hideLoading();
                                        } catch (Exception ignored) {

                                        }
                                        Toast.makeText(App.getAppContext(), R.string.group_added, Toast.LENGTH_SHORT).show();
                                        addGroupView.finishFragment();
                                        // Runs after finishFragment; finishing the activity does
                                        // not stop the rest of this runnable.
                                        Utils.newGroupCreated();
                                    }
                                }, 999)

                )
                .addOnFailureListener(e -> {
                    operationInProcess = false;
                    try {
                        addGroupView.hideLoading();
                    } catch (Exception ignored) {

                    }
                    e.printStackTrace();
                    Toast.makeText(App.getAppContext(), R.string.group_not_added, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * The presenter also calls showLoading and hideLoading, which come through BaseView.
     */
    interface AddGroupView extends BaseView {
        void finishFragment();
    }
}
