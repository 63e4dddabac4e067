// Stand-in for the Firebase Analytics client, used because the analytics service is not served here.
package com.google.firebase.analytics;

import android.content.Context;

/** Records nothing: the app only obtains the instance. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
