/*
 * Draws a horizontal timer bar whose fill shrinks as time passes, and tells a listener once the
 * time has run out. The constructor splits the frame into three pieces and starts the value at its
 * maximum. tick subtracts elapsed time, clamps the value at zero and recomputes the fill width
 * that draw uses. reset restores the full value. draw only shows the width set by the last tick or
 * reset.
 */
package app.tournament2;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Rectangle;

public class CountdownBar {
    private TextureRegion fillTexture;
    private TextureRegion[] capTextures;
    private Rectangle bounds;
    private float maxValue;
    private float value;
    private int capWidth;
    private int fillWidth;
    private int insetY;
    private ExpireListener listener;

    public interface ExpireListener {
        void onExpired();
    }

    public CountdownBar(TextureRegion frameTexture,
                        TextureRegion fillTexture,
                        Rectangle bounds,
                        float maxValue) {

        this.fillTexture = fillTexture;

        // The frame texture holds left cap, middle and right cap side by side
        capTextures = frameTexture.split(
                frameTexture.getRegionWidth() / 3,
                frameTexture.getRegionHeight())[0];

        this.bounds = bounds;
        // Cap and inset sizes scale with the bar height. For example, a height of 50 gives
        // capWidth 6 and insetY 5, so the fill starts 6 in from the left and is 40 tall.
        capWidth = (int) (bounds.getHeight() * 12.0f / 100.0f);
        insetY = (int) (bounds.getHeight() * 10.0f / 100.0f);

        this.maxValue = maxValue;
        value = maxValue;
    }

    public void draw(Batch batch) {
        // Draw frame: left cap, stretched middle, right cap
        batch.draw(capTextures[0], bounds.getX(), bounds.getY(), bounds.getHeight(), bounds.getHeight());
        batch.draw(capTextures[1],
                bounds.getX() + bounds.getHeight(),
                bounds.getY(),
                bounds.getWidth() - bounds.getHeight() * 2.0f,
                bounds.getHeight());
        batch.draw(capTextures[2],
                bounds.getX() + bounds.getWidth() - bounds.getHeight(),
                bounds.getY(),
                bounds.getHeight(),
                bounds.getHeight());

        // Draw fill
        batch.draw(fillTexture,
                bounds.getX() + capWidth,
                bounds.getY() + insetY,
                fillWidth,
                bounds.getHeight() - insetY * 2);
    }

    public void tick(float delta) {
        value -= delta;
        if (value < 0 ) {
            value = 0;
            // The listener fires only once the value drops below zero, not when it lands exactly
            // on zero. Since ticking keeps subtracting from zero, it fires again on each later
            // tick with a positive delta until reset is called.
            if (listener != null) listener.onExpired();
        }
        // The fill spans the width between the two caps, scaled by the remaining fraction. For
        // example, width 200 with capWidth 6 gives a 188 track, and value 30 of 60 gives a width
        // of 94.
        fillWidth = (int) ((bounds.getWidth() - capWidth * 2) * (value / maxValue));
    }

    public void reset() {
        value = maxValue;
        fillWidth = (int) ((bounds.getWidth() - capWidth * 2) * (value / maxValue));
    }

    public void setListener(ExpireListener listener) {
        this.listener = listener;
    }

}
