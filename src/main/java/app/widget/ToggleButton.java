/*
 * An on/off image button that flips its state when a touch both starts and ends inside it, then
 * reports the new state to its listener. It starts in the on state. layout fits the on image's
 * aspect ratio into the given bounds, and draw shows the off image or, when there is none, the on
 * image mirrored.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

public class ToggleButton extends Widget {

    private int x;
    private int y;
    private int width;
    private int height;
    private boolean on;
    private boolean pressed;

    private TextureRegion onImage;
    private TextureRegion offImage;
    private ToggleListener listener;

    public ToggleButton(TextureRegion on, TextureRegion off, Rectangle bounds, ToggleListener listener) {
        this.on = true;
        this.pressed = false;

        this.onImage = on;
        this.offImage = off;
        this.listener = listener;
        // layout runs after onImage is assigned because it reads that image's region size; a null
        // on image would fail there.
        layout(bounds);
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float alpha, float offsetX, float offsetY) {
        if (offImage != null) {
            batch.draw(isOn() ? onImage : offImage, x + offsetX, y + offsetY, width, height);
        } else {
            // With no off image, the off state draws the on image mirrored horizontally about its
            // center.
            batch.draw(onImage, x + offsetX, y + offsetY, getWidth() / 2, getHeight() / 2, width, height, isOn() ? 1 : -1, 1, 0);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Records whether the touch started inside; touchUp needs this to toggle.
        this.pressed = containsPoint(screenX, screenY);
        return pressed;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A touch-up without an inside touch-down, or one outside the bounds, leaves the state
        // unchanged.
        if (pressed && containsPoint(screenX, screenY)) {
            on = !on;
            if (listener != null)
                listener.onToggled(on);
            return true;
        }
        return false;
    }

    public boolean isOn() {
        return on;
    }

    public void layout(Rectangle bounds) {
        height = (int)bounds.getHeight();
        // Height takes the bounds height and width follows the image ratio. Example: bounds height 50,
        // width 200, image 64 by 32 gives width 100 and x = bounds x + 50. If the width
        // overflows, the fit is by width and the image is centered vertically.
        width = (int)(onImage.getRegionWidth() * (height / (float)onImage.getRegionHeight()));
        // The local y holds the chosen vertical position until it is stored in the field at the
        // end; x is written to the field directly.
        int y;
        if (width > bounds.getWidth()) {
            width = (int)bounds.getWidth();
            // Example of fitting by width: bounds 50 high and 80 wide with a 64 by 32 image give
            // width 80, height 40 and y = bounds y + 5.
            height = (int)(onImage.getRegionHeight() * (width / (float)onImage.getRegionWidth()));
            x = (int)bounds.getX();
            y = (int)(bounds.getY() + (bounds.getHeight() - height) / 2);
        } else {
            x = (int)(bounds.getX() + (bounds.getWidth() - width) / 2);
            y = (int)bounds.getY();
        }

        this.y = y;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setOn(boolean on) {
        this.on = on;
    }

    public interface ToggleListener {
        void onToggled(boolean value);
    }
}
