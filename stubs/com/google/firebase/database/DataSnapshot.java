/*
 * Stand-in for Firebase's DataSnapshot: the value of one node of the in-memory FirebaseDatabase of
 * stubs/ at the time of an answer.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
