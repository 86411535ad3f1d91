/*
 * Gives every widget zero bounds and no-op drawing, update and touch hooks, which subclasses
 * override. containsPoint and render are built on the overridable getters and draw, so a subclass
 * that reports its bounds gets hit testing without more code.
 */
package ui.scroll;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Base of the game's immediate-mode widgets. Screens draw them every frame and feed them touches with
 * y measured from the bottom of the screen.
 */
public abstract class Widget {

    public Widget() {
    }

    public float getX() {
        return 0;
    }

    public float getY() {
        return 0;
    }

    public float getWidth() {
        return 0;
    }

    public float getHeight() {
        return 0;
    }

    /**
     * Draws the widget moved by the given offsets. The delta is whatever the caller passes.
     */
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
    }

    /**
     * Draws the widget where it stands.
     */
    public void render(Batch batch, ShapeRenderer shapeRenderer, float delta) {
        // Passes zero offsets, so a subclass only needs to implement draw.
        draw(batch, shapeRenderer, delta, 0, 0);
    }

    public void update(float delta) {
    }

    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    public boolean containsPoint(int x, int y) {
        // Edges count as inside; with the default zero bounds only the point (0, 0) matches.
        return x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight();
    }
}
