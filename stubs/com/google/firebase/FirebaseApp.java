// Stand-in for the Firebase core FirebaseApp: a named app; each app has its own FirebaseAuth session,
// while all of them reach the same accounts and database.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static final String DEFAULT_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            if (!APPS.containsKey(DEFAULT_NAME)) {
                APPS.put(DEFAULT_NAME, new FirebaseApp(new FirebaseOptions()));
            }
        }
        return getInstance(DEFAULT_NAME);
    }

    /** Throws IllegalStateException when no app has that name. */
    public static FirebaseApp getInstance(String name) {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    /** Throws IllegalStateException when an app of that name exists already. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(options);
            APPS.put(name, app);
            return app;
        }
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
