// Stand-in for Firebase Authentication: signs in locally with a custom token and keeps the user in
// memory; nothing is sent to a server.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds for any non-empty token. The uid is the "uid" claim when the token is a JWT,
     * otherwise the token text itself.
     */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given custom token is empty"));
        }
        currentUser = new FirebaseUser(uidFromToken(token));
        final FirebaseUser user = currentUser;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String uidFromToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                String uid = new JSONObject(new String(payload, "UTF-8")).optString("uid");
                if (!uid.isEmpty()) {
                    return uid;
                }
            } catch (Exception ignored) {
            }
        }
        return token;
    }
}
