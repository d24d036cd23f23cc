// Stand-in for the Firebase Realtime Database ValueEventListener: receives the data at a query.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
