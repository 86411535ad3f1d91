/*
 * Draws a tutorial marker either at a fixed spot or just above a card it follows, with a cosine
 * bob while shown. setPosition drops any card target and pointAt sets one. While the marker is
 * shown and has a target, update places it over the card again each frame, so it tracks a card
 * that moves.
 */
package app.tutorial;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import app.cards.Card;

/**
 * The tutorial's indicator: an image that bobs up and down over the thing the player should
 * touch. It is placed by its lower-left corner, or follows a card given to pointAt.
 */
public class Pointer {

    /**
     * Bobs per second.
     */
    private static final float SPEED = 1.5f;

    private final TextureRegion region;
    private float x;
    private float y;
    private final float width;
    private final float height;
    private Card target;
    private boolean visible = false;
    /**
     * Seconds since show. It drives the bob and restarts at 0 on each show, so the bob begins at
     * rest.
     */
    private float time = 0;

    public Pointer(TextureRegion region, Rectangle bounds) {
        this.region = region;
        this.x = bounds.getX();
        this.y = bounds.getY();
        this.width = bounds.getWidth();
        this.height = bounds.getHeight();
    }

    public void setPosition(float x, float y) {
        target = null;
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Places the pointer centred over the card and keeps it there while the card moves. A null
     * card leaves the pointer where it is.
     */
    public void pointAt(Card card) {
        if (card == null) {
            return;
        }
        target = card;
        follow();
    }

    private void follow() {
        // Example: a card at x 100 that is 60 wide, with a 20-wide pointer, gives x = 100 + 30 -
        // 10 = 120; y sits on the card's top edge.
        x = target.getX() + target.getWidth() / 2 - width / 2;
        y = target.getY() + target.getHeight();
    }

    public void show() {
        visible = true;
        time = 0;
    }

    public void hide() {
        visible = false;
    }

    public void update(float delta) {
        if (!visible) {
            return;
        }
        time += delta;
        // Hidden pointers return before this, so a followed card is not tracked while hidden.
        if (target != null) {
            follow();
        }
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        if (!visible) {
            return;
        }
        // Bobs between its place and a third of its height above.
        float bob = (float) (1 - Math.cos(time * SPEED * Math.PI * 2)) / 2 * height / 3;
        batch.draw(region, x, y + bob, width, height);
    }
}
