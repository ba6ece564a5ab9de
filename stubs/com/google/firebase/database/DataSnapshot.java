// Part of the in-memory replacement for the Firebase Realtime Database: a value read from it.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The stored value as the given class; a stored number reads as a Long. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Long.class) {
            return valueType.cast(((Number) value).longValue());
        }
        return value == null ? null : valueType.cast(value);
    }
}
