/*
 * Tints a button yellow while it blinks. start() lights it at once, update() toggles the tint
 * every 0.6 seconds, and draw() applies the tint around the button's normal drawing. stop() ends
 * the blinking and clears the tint at any time.
 */
package app.game2;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.BaseScreen;
import controls.Button;

public class BlinkingPlayerActor extends Button {

    private boolean running = false;
    private float elapsed;
    private boolean highlighted = false;
    /**
     * Counts lit phases that have ended; once it passes 3 the blinking stops with the tint left
     * on.
     */
    private int blinkCount = 0;

    public BlinkingPlayerActor(BaseScreen app, TextureRegion body, TextureRegion pressedBody, TextureRegion icon, Rectangle bounds) {
        super(app, body, pressedBody, icon, bounds);
    }

    public void stop() {

        running = false;
        highlighted = false;
    }

    public void start() {

        // A second start() while blinking is ignored, so the cycle does not restart midway.
        if (running) return;
        elapsed = 0;
        blinkCount = 0;
        running = true;
        highlighted = true;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera, float parentX, float parentY, float parentAlpha) {

        // Read once so the restoring setColor call always pairs with the one above.
        boolean hl = highlighted;
        if (hl) {
            // Flushing on both sides sends this button's sprites as their own draw, between the
            // switch to yellow and the return to white.
            batch.flush();
            batch.setColor(Color.YELLOW);
        }
        super.draw(batch, camera, parentX, parentY, parentAlpha);
        if (hl) {
            batch.flush();
            batch.setColor(Color.WHITE);
        }
    }

    @Override
    public void update(final float delta) {

        super.update(delta);
        if (!running) return;
        elapsed += delta;
        // Trace: lit 0 to 0.6 s, off to 1.2, lit to 1.8, off to 2.4, lit to 3.0, off to 3.6, lit
        // to 4.2. At 4.2 the fourth lit phase ends, blinkCount becomes 4, and running turns false
        // while highlighted stays true. Resetting elapsed to 0 drops any overshoot.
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
