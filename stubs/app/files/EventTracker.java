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

    /** An event about an item at a position of a list of count-photo frames. */
    public static void logEvent(String event, int position, int count) {
        Log.d("EventTracker", event + " " + position + " " + count);
    }
}
