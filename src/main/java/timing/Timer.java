/*
 * Adds up the time passed to update and calls the listener once the current due time is reached.
 * The first period is firstDelay and later ones are interval; a non-repeating timer stops as it
 * fires. start, reset and trigger all rewind to the first period, and trigger also fires at once.
 */
package timing;

/**
 * Fires its listener after a delay, once or repeatedly. It advances only through update, so it
 * runs on the thread that calls update. A new timer is running.
 */
public class Timer {

    public interface Listener {
        void onFinish(Timer timer);
    }

    private final float firstDelay;
    private final float interval;
    private final Listener listener;
    private final boolean repeat;
    /**
     * elapsed counts toward due, which is firstDelay until the first repeat firing and interval
     * after it.
     */
    private float elapsed;
    private float due;
    private boolean running;

    public Timer(float seconds, Listener listener) {
        this(seconds, seconds, listener, false);
    }

    public Timer(float seconds, Listener listener, boolean repeat) {
        this(seconds, seconds, listener, repeat);
    }

    /**
     * The first firing comes after firstDelay; a repeating timer then fires every interval.
     */
    public Timer(float firstDelay, float interval, Listener listener, boolean repeat) {
        this.firstDelay = firstDelay;
        this.interval = interval;
        this.listener = listener;
        this.repeat = repeat;
        start();
    }

    /** Runs from the beginning. */
    public void start() {
        elapsed = 0;
        due = firstDelay;
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** Same as start: back to the beginning, running. */
    public void reset() {
        start();
    }

    /** Fires now and runs from the beginning. */
    public void trigger() {
        start();
        // The timer is rewound before the listener runs, so a listener that calls stop leaves it
        // stopped.
        listener.onFinish(this);
    }

    public boolean isRunning() {
        return running;
    }

    public void update(float delta) {
        if (!running) return;
        elapsed += delta;
        if (elapsed < due) return;
        if (repeat) {
            // One firing per update; time beyond the due point counts toward the next one.
            elapsed -= due;
            due = interval;
            // The carry is capped at one interval, so a long frame causes at most one extra firing
            // on the next update; e.g. with interval 1, an elapsed 3.5 leaves 2.5, which is capped
            // to 1.
            if (elapsed > due) elapsed = due;
        } else {
            // Cleared before the listener runs, so the listener may call start to run the timer
            // again.
            running = false;
        }
        listener.onFinish(this);
    }
}
