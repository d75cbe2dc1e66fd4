// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/** An update operation applied to a field's current value by DocumentReference.update. */
public final class FieldValue {

    private static final int INCREMENT = 0;
    private static final int ARRAY_UNION = 1;
    private static final int ARRAY_REMOVE = 2;

    private final int operation;
    private final long amount;
    private final List<Object> elements;

    private FieldValue(int operation, long amount, Object[] elements) {
        this.operation = operation;
        this.amount = amount;
        this.elements = new ArrayList<>();
        for (Object element : elements) {
            this.elements.add(FirebaseFirestore.copyValue(element));
        }
    }

    /**
     * Only a long amount is accepted in this stub, while Firestore's FieldValue also has
     * increment(double), delete() and serverTimestamp(), none of which exist here.
     */
    public static FieldValue increment(long l) {
        return new FieldValue(INCREMENT, l, new Object[0]);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(ARRAY_UNION, 0, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(ARRAY_REMOVE, 0, elements);
    }

    /** The field's new value given its current one (null when missing). */
    Object applyTo(Object current) {
        if (operation == INCREMENT) {
            if (current instanceof Double || current instanceof Float) {
                return ((Number) current).doubleValue() + amount;
            }
            return (current instanceof Number ? ((Number) current).longValue() : 0L) + amount;
        }
        List<Object> result = new ArrayList<>();
        if (current instanceof List) {
            result.addAll((List<?>) current);
        }
        for (Object element : elements) {
            if (operation == ARRAY_UNION) {
                if (!containsValue(result, element)) {
                    result.add(FirebaseFirestore.copyValue(element));
                }
            } else {
                result.removeIf(existing -> Query.valuesEqual(existing, element));
            }
        }
        return result;
    }

    private static boolean containsValue(List<Object> list, Object value) {
        for (Object existing : list) {
            if (Query.valuesEqual(existing, value)) {
                return true;
            }
        }
        return false;
    }
}
