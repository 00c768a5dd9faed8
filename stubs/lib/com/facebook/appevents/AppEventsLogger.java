// Stand-in for Facebook's app-events analytics logger (an outside analytics service that is not
// rebuilt here): it writes each event to the log. Only the members the app calls.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        // Logcat only; the SDK uploads events to its service.
        Log.d("AppEventsLogger", eventName);
    }
}
