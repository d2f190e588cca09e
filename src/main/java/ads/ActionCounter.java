/*
 * Decides when a full-screen ad may show. It compares the time since the last one, held in one
 * static field, with the interval the caller passes.
 */
package ads;

import android.os.SystemClock;

/**
 * Paces full-screen ads. Each user action that may lead to one is recorded with the minimum
 * interval between two such ads, in seconds; one is due only once that long has passed since the
 * last one (or since the app started).
 */
public class ActionCounter {
    public static long lastFullAdAt = SystemClock.elapsedRealtime();

    /**
     * Returns whether a full-screen ad is due now; the interval then starts again.
     */
    public static boolean recordAction(int intervalSeconds) {
        long now = SystemClock.elapsedRealtime();
        // Times come from elapsedRealtime, which changes to the wall clock don't move. For
        // example, with interval 30, last ad at 100000 ms and now 125000 ms: 25000 < 30000, so the
        // result is false.
        if (now - lastFullAdAt < intervalSeconds * 1000L) return false;
        lastFullAdAt = now;
        return true;
    }
}
