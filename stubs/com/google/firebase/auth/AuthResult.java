// Stand-in for Firebase Authentication's sign-in result.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
