// Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-process tree;
// writes store a copy of the value and notify the listeners of related paths.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    // Key characters in ascending ASCII order, so keys made later compare greater.
    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime = 0;
    private static long pushSequence = 0;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null, null);
    }

    /** path may hold several segments separated by "/". */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key: 8 characters of time, 4 of sequence within the same millisecond, 8 random. */
    public DatabaseReference push() {
        long time;
        long sequence;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime);
            pushSequence = time == lastPushTime ? pushSequence + 1 : 0;
            lastPushTime = time;
            sequence = pushSequence;
        }
        StringBuilder key = new StringBuilder();
        appendDigits(key, time, 8);
        appendDigits(key, sequence, 4);
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return child(key.toString());
    }

    private static void appendDigits(StringBuilder key, long value, int count) {
        char[] digits = new char[count];
        for (int i = count - 1; i >= 0; i--) {
            digits[i] = KEY_CHARS.charAt((int) (value % KEY_CHARS.length()));
            value /= KEY_CHARS.length();
        }
        key.append(digits);
    }

    /** The last segment of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores a copy of the value's bean properties; null removes the node. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
