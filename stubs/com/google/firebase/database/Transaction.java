/*
 * Stand-in for Firebase's Transaction, run by the in-memory FirebaseDatabase of stubs/: the handler
 * changes a node from its current value, with no other write in between.
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        final Object value;

        Result(Object value) {
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.value);
    }
}
