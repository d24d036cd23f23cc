// Stand-in for the Firebase core FirebaseOptions: the settings an app is made with; none are needed here.
package com.google.firebase;

public final class FirebaseOptions {

    FirebaseOptions() {
    }
}
