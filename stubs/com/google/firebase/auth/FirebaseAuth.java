// Stand-in for the Firebase Auth client (a sign-in service): keeps accounts in memory; sign-in
// succeeds only for an account it holds, with that account's password. Each FirebaseApp has its
// own session, and all of them share the accounts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            if (!INSTANCES.containsKey(app)) {
                INSTANCES.put(app, new FirebaseAuth());
            }
            return INSTANCES.get(app);
        }
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a new account and signs it in here; fails for an address already held. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (PASSWORDS) {
            if (PASSWORDS.containsKey(email)) {
                source.setException(new IllegalStateException("The email address is already in use by another account."));
                return source.getTask();
            }
            PASSWORDS.put(email, password);
        }
        synchronized (this) {
            currentUser = new FirebaseUser(email);
        }
        source.setResult(new AuthResult() {});
        return source.getTask();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        synchronized (PASSWORDS) {
            if (password == null || !password.equals(PASSWORDS.get(email))) {
                source.setException(new IllegalArgumentException("The email address or the password is wrong."));
                return source.getTask();
            }
        }
        synchronized (this) {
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
