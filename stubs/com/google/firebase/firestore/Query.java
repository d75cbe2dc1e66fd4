// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here. A Query is an immutable description; get() computes the answer from
// the stored documents, whatever order its methods were called in.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;

    private List<String> filterFields = new ArrayList<>();
    private List<Object> filterValues = new ArrayList<>();
    private List<Boolean> filterArrayContains = new ArrayList<>();
    private List<String> orderFields = new ArrayList<>();
    private List<Direction> orderDirections = new ArrayList<>();
    private Object[] startValues;
    private DocumentSnapshot startAfterDocument;
    private Object[] endValues;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filterFields = new ArrayList<>(filterFields);
        query.filterValues = new ArrayList<>(filterValues);
        query.filterArrayContains = new ArrayList<>(filterArrayContains);
        query.orderFields = new ArrayList<>(orderFields);
        query.orderDirections = new ArrayList<>(orderDirections);
        query.startValues = startValues;
        query.startAfterDocument = startAfterDocument;
        query.endValues = endValues;
        query.limit = limit;
        return query;
    }

    private Query withFilter(String field, Object value, boolean arrayContains) {
        Query query = copy();
        // Several array-contains filters can be stacked here, whereas Firestore rejects a second
        // whereArrayContains in one query with an IllegalArgumentException.
        query.filterFields.add(field);
        query.filterValues.add(FirebaseFirestore.copyValue(value));
        query.filterArrayContains.add(arrayContains);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, value, false);
    }

    public Query whereArrayContains(String field, Object value) {
        return withFilter(field, value, true);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Any limit is taken here: a negative one means no limit and zero gives an empty result,
        // whereas Firestore throws IllegalArgumentException for a limit that is not positive.
        query.limit = limit;
        return query;
    }

    /** Starts at the documents whose ordered fields equal or follow these values. */
    public Query startAt(Object... fieldValues) {
        Query query = copy();
        query.startValues = copyValues(fieldValues);
        query.startAfterDocument = null;
        return query;
    }

    /** Starts just after the snapshot's position in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfterDocument = snapshot;
        query.startValues = null;
        return query;
    }

    /** Ends at the documents whose ordered fields equal or precede these values. */
    public Query endAt(Object... fieldValues) {
        Query query = copy();
        query.endValues = copyValues(fieldValues);
        return query;
    }

    public Task<QuerySnapshot> get() {
        if ((startValues != null && startValues.length > orderFields.size())
                || (endValues != null && endValues.length > orderFields.size())) {
            // Too many cursor values only fail the task here, at get(); Firestore throws
            // IllegalArgumentException straight from startAt() or endAt().
            return Tasks.forException(new IllegalArgumentException(
                    "Too many arguments provided to startAt()/endAt(): more than the orderBy() fields"));
        }
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents(path).entrySet()) {
            if (matches(entry.getValue())) {
                matches.add(new DocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        matches.sort(this::compareDocuments);

        List<DocumentSnapshot> results = new ArrayList<>();
        for (DocumentSnapshot document : matches) {
            if (limit >= 0 && results.size() >= limit) {
                break;
            }
            if (startValues != null && compareToValues(document, startValues) < 0) {
                continue;
            }
            if (startAfterDocument != null && compareDocuments(document, startAfterDocument) <= 0) {
                continue;
            }
            if (endValues != null && compareToValues(document, endValues) > 0) {
                continue;
            }
            results.add(document);
        }
        // The returned task is already complete when get() returns, whereas Firestore's get()
        // completes later, once the store has answered.
        return Tasks.forResult(new QuerySnapshot(results));
    }

    /** Filters, and presence of every ordered field (a null value counts as present). */
    private boolean matches(Map<String, Object> fields) {
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            if (!fields.containsKey(field)) {
                return false;
            }
            Object value = fields.get(field);
            if (filterArrayContains.get(i)) {
                if (!(value instanceof List) || !listContains((List<?>) value, filterValues.get(i))) {
                    return false;
                }
            } else if (!valuesEqual(value, filterValues.get(i))) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!fields.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    /** Order of the orderBy fields with their directions, then the id in the last direction. */
    private int compareDocuments(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int result = compareValues(a.get(orderFields.get(i)), b.get(orderFields.get(i)));
            if (result != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
            }
        }
        int result = compareStrings(a.getId(), b.getId());
        return lastDirection() == Direction.DESCENDING ? -result : result;
    }

    /** Compares the document's first ordered fields with cursor values, in query order. */
    private int compareToValues(DocumentSnapshot document, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            int result = compareValues(document.get(orderFields.get(i)), values[i]);
            if (result != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
            }
        }
        return 0;
    }

    private Direction lastDirection() {
        return orderDirections.isEmpty()
                ? Direction.ASCENDING : orderDirections.get(orderDirections.size() - 1);
    }

    private static Object[] copyValues(Object[] values) {
        Object[] copy = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            copy[i] = FirebaseFirestore.copyValue(values[i]);
        }
        return copy;
    }

    private static boolean listContains(List<?> list, Object value) {
        for (Object element : list) {
            if (valuesEqual(element, value)) {
                return true;
            }
        }
        return false;
    }

    /** Equality as the store sees it: numbers by value, everything else by equals. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Type order null < Boolean < Number < String < others, then by value within a type. */
    static int compareValues(Object a, Object b) {
        int rankA = typeRank(a);
        int rankB = typeRank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof String) {
            return compareStrings((String) a, (String) b);
        }
        // Lists, maps and every other type of rank 4 compare equal to one another here, while
        // Firestore orders them by type and then by content, arrays element by element for
        // instance.
        return 0;
    }

    private static int typeRank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Long && b instanceof Long) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    /** By Unicode code point, so "\uf8ff" sorts after every character the app uses. */
    private static int compareStrings(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length()) {
            int codePointA = a.codePointAt(i);
            int codePointB = b.codePointAt(i);
            if (codePointA != codePointB) {
                return Integer.compare(codePointA, codePointB);
            }
            i += Character.charCount(codePointA);
        }
        return Integer.compare(a.length() - i, b.length() - i);
    }
}
