/*
 * Stand-in for the crash reporting class the app calls (com.google.firebase.crash): no reports are
 * collected or sent; the switch is only logged.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    /**
     * SplashActivity turns collection on for live builds and off otherwise.
     */
    public static void setCrashCollectionEnabled(boolean enabled) {
        Log.d("FirebaseCrash", "crash collection enabled: " + enabled);
    }
}
