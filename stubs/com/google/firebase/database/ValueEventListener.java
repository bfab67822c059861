/*
 * Stand-in for Firebase's ValueEventListener, answered by the in-memory FirebaseDatabase of stubs/.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
