package app.game2;

import d2.o_2;
import f2.k_2;
import q1.b_2;
import r1.a_2;
import r1.m_2;
import ui.scroll.ScrollScreen;
import ui.widget.Button;

public class BlinkingPlayerActor extends Button {

    private boolean running = false;
    private float elapsed;
    private boolean highlighted = false;
    private int blinkCount = 0;

    public BlinkingPlayerActor(ScrollScreen app, m_2 black, m_2 blue, m_2 gray, k_2 bounds) {
        super(app, black, blue, gray, bounds);
    }

    public void stop() {

        running = false;
        highlighted = false;
    }

    /**
     * A start while a blink is running is ignored, so the count never restarts midway.
     */
    public void start() {

        if (running) return;
        elapsed = 0;
        blinkCount = 0;
        running = true;
        highlighted = true;
    }

    @Override
    public void draw(a_2 batch, o_2 camera, float parentX, float parentY, float parentAlpha) {

        // Read once so the restoring D call always pairs with the one above.
        boolean hl = highlighted;
        if (hl) {
            batch.flush();
            batch.D(b_2.x);
        }
        super.draw(batch, camera, parentX, parentY, parentAlpha);
        if (hl) {
            batch.flush();
            batch.D(b_2.e);
        }
    }

    @Override
    public void act(final float delta) {

        super.act(delta);
        if (!running) return;
        elapsed += delta;
        // Toggles every 0.6 s and drops any excess frame time. The run ends after the fourth lit
        // phase, about 4.2 s in, and the button then stays highlighted until stop.
        if (elapsed >= 0.6f) {
            elapsed = 0;
            if (highlighted) {
                blinkCount++;
                if (blinkCount > 3) {
                    running = false;
                }
                else {
                    highlighted = false;
                }
            }
            else {
                highlighted = true;
            }
        }
    }
}
