// Stand-in for Firebase Realtime Database's error. The local store never cancels a listener, so
// none is ever created.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
