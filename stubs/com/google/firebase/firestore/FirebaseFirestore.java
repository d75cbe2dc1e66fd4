// In-process stand-in for Cloud Firestore, written for this project: the real client and server
// are not available here. Documents live in memory for the life of the current Application.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseFirestore instance;
    private static Application instanceApplication;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseFirestore() {
    }

    /**
     * One store per Application: a new Application (Robolectric makes one per test) gets a new,
     * empty store.
     */
    public static FirebaseFirestore getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instanceApplication != application) {
            instance = new FirebaseFirestore();
            instanceApplication = application;
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The live documents of a collection, id -> fields. */
    Map<String, Map<String, Object>> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, k -> new HashMap<>());
    }

    String newDocumentId(String collectionPath) {
        Map<String, Map<String, Object>> documents = documents(collectionPath);
        while (true) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            }
            if (!documents.containsKey(id.toString())) {
                return id.toString();
            }
        }
    }

    /** A Map is copied; any other object is read by its public non-static fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) throws IllegalAccessException {
        if (object instanceof Map) {
            return (Map<String, Object>) copyValue(object);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                data.put(field.getName(), copyValue(field.get(object)));
            }
        }
        return data;
    }

    /** Deep copy of maps and lists; whole numbers become Long, as the real store keeps them. */
    static Object copyValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<?>) value) {
                copy.add(copyValue(element));
            }
            return copy;
        }
        return value;
    }
}
