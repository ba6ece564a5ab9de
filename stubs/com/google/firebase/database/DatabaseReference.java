// Part of the in-memory replacement for the Firebase Realtime Database: a path in its tree.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(database, childPath);
    }

    /** Stores the value here, making the nodes above it as needed. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Map<String, Object> node = database.root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = node.get(path[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(path[i], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(path[path.length - 1], value);
    }

    /** Hands the listener what is stored at this path now, or null where nothing is. */
    @SuppressWarnings("unchecked")
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = database.root;
        for (String name : path) {
            value = value instanceof Map ? ((Map<String, Object>) value).get(name) : null;
        }
        listener.onDataChange(new DataSnapshot(value));
    }
}
