// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Reads a copied field map by exact key: a dotted name like "a.b" stays one key, while Firestore's
 * get and contains follow it into nested maps.
 */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    /** Takes a copy of the fields, or none (null) for a missing document. */
    @SuppressWarnings("unchecked")
    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.data = fields == null ? null : (Map<String, Object>) FirebaseFirestore.copyValue(fields);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    public Long getLong(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return value == null ? null : ((Number) value).longValue();
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof Boolean)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Boolean");
        }
        return (Boolean) value;
    }
}
