package app.files;

import android.util.Log;

/**
 * Stand-in for the app's analytics events, an outside service that can't be had here: each
 * event is written to the log, and goes nowhere else.
 */
public class EventTracker {
    public static void logEvent(String event) {
        Log.d("EventTracker", event);
    }
}
