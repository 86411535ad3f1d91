/*
 * Draws a shrinking pie-shaped timer that counts a move's time down and calls a listener once when
 * it runs out. start() only shows a full arc in a paused state, and reset() refills the arc and
 * makes it count. tick() advances the arc each frame and render() draws it; both do nothing until
 * start() or reset() has been called, and again after stop(). While pulsing is on, the arc slides
 * upward while KeyboardState reports enabled and slides back down when it does not.
 */
package app.game2;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import game.manager.KeyboardState;
import game.screen.BaseScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class CountdownArc {
    private int centerX;
    private int centerY;
    private int radius;
    private float duration;
    /**
     * Seconds left. start() and reset() overwrite this initial 30 with duration.
     */
    private float remaining = 30f;
    private boolean running = false;
    private boolean paused = false;
    /**
     * Set once time reaches zero or stop() is called; it keeps the listener from firing again on
     * later ticks.
     */
    private boolean expired = false;
    private Color arcColor;
    private Color savedColor;
    private long lastTick = 0L;
    private TimeoutListener listener;
    // Pulsación
    private boolean pulsing = false;
    /**
     * Distance in pixels the arc rises when pulsing: 55 percent of the screen's shorter side.
     */
    private float pulseRange;
    private float pulseSpeed; // píxeles por segundo
    private float offsetX;
    private float offsetY;

    /**
     * Implement this interface to be notified when countdown expires
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    public CountdownArc(BaseScreen app, int centerX, int centerY, int radius, float timeSec, TimeoutListener listener) {

        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.duration = timeSec;
        this.listener = listener;
        this.arcColor = Color.GREEN;
        pulseRange = app.getShorterSide() * 55 / 100;
        offsetX = 0;
        offsetY = 0;
        // Velocidad para completar el recorrido en aproximadamente 0.16 segundos
        pulseSpeed = pulseRange / 0.16f;
    }

    private void advance(final float delta) {

        // Once expired, remaining stays at 0, but the color and the pulse offset still update on
        // each tick.
        if (!expired) {
            remaining -= delta;
            // No hay tiempo
            if (remaining < 0) {
                remaining = 0;
                if (this.listener != null) {
                    listener.onTimeout();
                }
                expired = true;
            }
        }

        // Último tercio de tiempo, cambiar el color
        if (remaining <= duration / 3f) {
            arcColor = Color.RED;
        } else {
            arcColor = Color.GREEN;
        }

        // Posición de pulsación
        if (pulsing) {
            if (KeyboardState.isEnabled()) {
                // The offset moves at pulseSpeed and is clamped at pulseRange going up and at 0
                // going down, so a frame with a large delta cannot overshoot.
                if (offsetY < pulseRange) {
                    offsetY += pulseSpeed * delta;
                    if (offsetY >= pulseRange) {
                        offsetY = pulseRange;
                    }
                }
            } else {
                if (offsetY > 0) {
                    offsetY -= pulseSpeed * delta;
                    if (offsetY <= 0) {
                        offsetY = 0;
                    }
                }
            }
        }
    }

    public void reset() {

        expired = false;
        remaining = duration;
        running = true;
        paused = false;
        arcColor = Color.GREEN;
    }

    public void setPulsing(boolean pulsing) {
        this.pulsing = pulsing;
    }

    public void tick(float delta) {

        // Paused arcs are drawn but not advanced, so only a running, unpaused arc counts down.
        if (running || paused) {
            if (!paused) {
                advance(delta);
            }
        }
    }

    public void stop() {

        running = false;
        // Marking it expired blocks any pending timeout call, and clearing both flags hides the
        // arc from render().
        expired = true;
        paused = false;
    }

    public void render(Batch batch, final ShapeRenderer camera) {

        if (running || paused) {
            // The sprite batch is ended while the ShapeRenderer draws and begun again afterwards,
            // so this must be called between batch.begin() and batch.end().
            batch.end();
            camera.begin(ShapeRenderer.ShapeType.Filled);
            savedColor = camera.getColor();
            if (arcColor != null) {
                camera.setColor(arcColor);
            }
            // The arc starts at 90 degrees and its sweep is proportional to the time left: 15 of
            // 30 s gives 180 degrees.
            camera.arc(centerX + offsetX, centerY + offsetY, radius, 90f, 360f * remaining / duration);
            camera.end();
            // A second pass in Line mode traces a black outline over the filled arc, then the
            // renderer's earlier color is put back.
            camera.begin(ShapeRenderer.ShapeType.Line);
            camera.setColor(Color.BLACK);
            camera.arc(centerX + offsetX, centerY + offsetY, radius, 90f, 360f * remaining / duration);
            if (savedColor != null)
                camera.setColor(savedColor);
            camera.end();
            batch.begin();
        }
    }

    public void start() {

        // Ignored while running, so start() cannot interrupt a countdown in progress; the arc
        // appears full and waits for reset().
        if (!running) {
            remaining = duration;
            paused = true;
        }
    }
}
