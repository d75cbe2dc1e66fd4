// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Stores the object under a new random id; the result is the new document's reference. */
    public Task<DocumentReference> add(Object data) {
        Map<String, Object> fields;
        try {
            fields = FirebaseFirestore.toData(data);
        } catch (IllegalAccessException e) {
            return Tasks.forException(e);
        }
        String id = firestore.newDocumentId(path);
        firestore.documents(path).put(id, fields);
        return Tasks.forResult(new DocumentReference(firestore, path, id));
    }
}
