// Stand-in for the Firebase Auth client (a sign-in service): keeps accounts in memory; sign-in
// succeeds only for an account it holds, with that account's password.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a new account; fails for an address already held. Does not sign in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (passwords.containsKey(email)) {
                source.setException(new IllegalStateException("The email address is already in use by another account."));
                return source.getTask();
            }
            passwords.put(email, password);
        }
        source.setResult(new AuthResult() {});
        return source.getTask();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (password == null || !password.equals(passwords.get(email))) {
                source.setException(new IllegalArgumentException("The email address or the password is wrong."));
                return source.getTask();
            }
            currentUser = new FirebaseUser(email);
        }
        source.setResult(new AuthResult() {});
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** There is no mail server here: the request simply completes. */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
