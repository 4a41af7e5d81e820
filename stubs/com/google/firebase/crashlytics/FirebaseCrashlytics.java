// Stand-in for Firebase Crashlytics, whose client needs the maker's project files and Google's
// servers: each non-fatal is written to the Android log under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal: " + throwable, throwable);
    }
}
