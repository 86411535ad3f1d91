/*
 * Drives Timer with set frame deltas and counts onFinish calls, checking when a one-shot and a
 * repeating timer fire and that neither fires again once finished or stopped.
 */
package timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {
    /**
     * JUnit builds a fresh instance for each test, so the count starts at 0 in both.
     */
    private int fired;
    private final Timer.Listener count = new Timer.Listener() {
        @Override
        public void onFinish(Timer timer) {
            fired++;
        }
    };

    @Test
    public void aOneShotTimerFiresOnceAndStops() {
        Timer timer = new Timer(1.0f, count);
        timer.update(0.6f);
        assertEquals(0, fired);
        timer.update(0.6f);
        assertEquals(1, fired);
        assertFalse(timer.isRunning());
        timer.update(5f);
        assertEquals(1, fired);
    }

    @Test
    public void aRepeatingTimerFiresEveryIntervalAfterItsFirstDelay() {
        Timer timer = new Timer(2.0f, 0.5f, count, true);
        timer.update(1.9f);
        assertEquals(0, fired);
        // 1.9 + 0.1 lands exactly on the 2.0 first delay, and reaching it already fires.
        timer.update(0.1f);
        assertEquals(1, fired);
        timer.update(0.5f);
        timer.update(0.5f);
        assertEquals(3, fired);
        assertTrue(timer.isRunning());
        timer.stop();
        timer.update(1f);
        assertEquals(3, fired);
    }
}
