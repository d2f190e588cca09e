package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionCounterTest {
    @Test
    public void aFullScreenAdIsDueOnlyOnceTheIntervalHasPassedSinceTheLast() {
        ActionCounter.lastFullAdAt = SystemClock.elapsedRealtime();
        assertFalse(ActionCounter.recordAction(30));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(ActionCounter.recordAction(30));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ActionCounter.recordAction(30));
        assertFalse(ActionCounter.recordAction(30));
        assertTrue(ActionCounter.recordAction(0));
    }
}
