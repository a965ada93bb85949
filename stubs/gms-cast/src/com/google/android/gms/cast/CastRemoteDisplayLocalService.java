/*
 * Stand-in for the remote display service of the cast library (com.google.android.gms.cast):
 * only the two members that zzaa calls, written from that caller. It casts nothing; both members
 * only write to the log.
 */
package com.google.android.gms.cast;

import android.util.Log;

public class CastRemoteDisplayLocalService {

    private static final String TAG = "CastRemoteDisplay";

    /**
     * Writes a status line of the remote display to the log.
     */
    void zzdo(String message) {
        Log.d(TAG, message);
    }

    /**
     * Hands the service the value zzaa passes once a stop task completes (null there); the
     * stand-in only logs it.
     */
    static void access$5500(CastRemoteDisplayLocalService service, Object value) {
        Log.d(TAG, "remote display state cleared: " + value);
    }
}
