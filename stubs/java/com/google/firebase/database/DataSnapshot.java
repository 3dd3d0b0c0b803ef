// Stand-in for the Firebase Realtime Database SDK's DataSnapshot: holds the value read, as plain Java
// values (Map, List, String, Number, Boolean or null).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    public DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot{value=" + value + "}";
    }
}
