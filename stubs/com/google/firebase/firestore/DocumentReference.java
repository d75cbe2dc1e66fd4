// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A copy of the document as it is now; exists() is false when there is no such document. */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(collectionPath).get(id)));
    }

    /** Applies plain values and FieldValue operations; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = firestore.documents(collectionPath).get(id);
        if (fields == null) {
            return Tasks.forException(new Exception(
                    "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof FieldValue) {
                fields.put(entry.getKey(), ((FieldValue) value).applyTo(fields.get(entry.getKey())));
            } else {
                fields.put(entry.getKey(), FirebaseFirestore.copyValue(value));
            }
        }
        return Tasks.forResult(null);
    }

    /** Removes the document; succeeds also when it is already gone. */
    public Task<Void> delete() {
        firestore.documents(collectionPath).remove(id);
        return Tasks.forResult(null);
    }
}
