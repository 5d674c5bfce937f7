// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served by any
// registry this project reaches): only the members the app calls. No push service is reached; the
// registration token is one random id for this installation of the app (this process). See stubs/README.md.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Task.forResult(token);
    }
}
