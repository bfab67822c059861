/*
 * Stand-in for Firebase's DatabaseError. The in-memory FirebaseDatabase of stubs/ has no permissions
 * or network to fail, so it never cancels a listener with one.
 */
package com.google.firebase.database;

public class DatabaseError {

    public RuntimeException toException() {
        return new RuntimeException("database error");
    }
}
