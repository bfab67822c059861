/*
 * Stand-in for Firebase's DatabaseReference: a path into the in-memory FirebaseDatabase of stubs/.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** Replaces the node's value; its value listeners answer again with it. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Answers with the node's value now and again after each setValue of the node. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    /** The listener answers no more, not even with an answer already on its way. */
    public void removeEventListener(ValueEventListener listener) {
        database.forget(path, listener);
    }

    /** Sets the node to what the handler makes of its current value; then tells the handler. */
    public void runTransaction(Transaction.Handler handler) {
        database.transact(path, handler);
    }

    /** Answers once with the node's value; a missing node answers null. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }
}
