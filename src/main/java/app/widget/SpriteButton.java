/*
 * Draws a textured widget at its own position plus the caller's offset; setImage swaps the
 * texture, which is how ButtonGroup entries switch between active and inactive images. Touches
 * inside its bounds set the pressed flag, and every touch-up clears it.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

public class SpriteButton extends Widget {

    private boolean enabled;
    private int x;
    private int y;
    private int width;
    private int height;
    private float scaleX;
    private float scaleY;
    private int rotation;
    private TextureRegion image;

    private boolean pressed;

    public SpriteButton(TextureRegion image, int x, int y, int width, int height) {
        rotation = 0;
        pressed = false;
        enabled = true;

        this.image = image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Scale starts at 1 and has no setter here, so drawing uses the stored size.
        scaleX = 1;
        scaleY = 1;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float alpha, float offsetX, float offsetY) {
        if (!isEnabled()) {
            return;
        }
        // The origin at half the width and height makes scale and rotation, in degrees, apply
        // about the center. A disabled button draws nothing.
        batch.draw(image, x + offsetX, y + offsetY, getWidth() / 2, getHeight() / 2, width, height, getScaleX(), getScaleY(), rotation);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (containsPoint(screenX, screenY)) {
            pressed = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A touch-up inside the bounds is the only one reported as handled.
        if (containsPoint(screenX, screenY)) {
            pressed = false;
            return true;
        }
        pressed = false;
        return false;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the position of the sprite button.
     *
     * @param x - x-coordinate.
     * @param y - y-coordinate.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets the rotation.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Sets image sprite for the button.
     */
    public void setImage(TextureRegion image) {
        this.image = image;
    }
}
