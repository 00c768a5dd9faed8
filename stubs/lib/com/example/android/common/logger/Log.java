// Replacement for the logger facade of the Android samples' common library (not served by a
// registry): it hands on to android.util.Log. Only the members the app calls.
package com.example.android.common.logger;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
