/*
 * Shows a horizontal row of text labels with one highlight image that slides to the selected
 * label. addLabel splits the width evenly among all labels and repositions them. A touch picks the
 * slot under its x coordinate through containsPoint, setCurrentIndex clamps that slot and notifies
 * the listener, and update moves the image toward it each frame. layout has to run before labels
 * are added, because it sets the sizes that addLabel divides.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import text.Label;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

import java.util.ArrayList;
import java.util.List;

public class Carousel extends Widget {

    private int x;
    private int y;
    private int width;
    private int height;
    private int fontSize;
    private int scrollOffset;
    private int scrollOffsetY;
    private int pageWidth;
    private int pageHeight;
    private int itemWidth;
    private int maxSpeed;
    private int speedFactor;

    private com.badlogic.gdx.graphics.Color color;
    private int index = 0;
    private boolean wrapped = false;

    private TextureRegion image;
    private IndexListener listener;
    private com.badlogic.gdx.graphics.g2d.BitmapFont textFont;
    private List<Label> items;

    public Carousel(TextureRegion image, com.badlogic.gdx.graphics.g2d.BitmapFont bitmap, Rectangle bounds, IndexListener listener) {
        this.image = image;
        this.listener = listener;
        this.textFont = bitmap;
        this.items = new ArrayList<Label>();
        this.index = 0;
        this.speedFactor = 4;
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
    public boolean containsPoint(int screenX, int screenY) {
        boolean result = super.containsPoint(screenX, screenY);
        if (result) {
            // Finds the slot under the touch by integer division of the x distance. Example: x 0,
            // item width 100 and screenX 250 give slot 2.
            int amount = (int)Math.ceil((int)(screenX - getX()) / itemWidth);
            setCurrentIndex(amount);
        }
        return result;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float alpha, float offsetX, float offsetY) {
        if (items.size() == 0)
            return;

        // When wrapped, the image is drawn before the labels and sits behind them; otherwise it is
        // drawn last, on top of them.
        if (wrapped)
            batch.draw(image, x + offsetX + scrollOffset, y + offsetY + scrollOffsetY, pageWidth, pageHeight);

        for (int i = 0; i <= items.size() - 1; i++)
            items.get(i).draw(batch, camera, alpha, offsetX, offsetY);

        if (!wrapped)
            batch.draw(image, x + offsetX + scrollOffset, y + offsetY + scrollOffsetY, pageWidth, pageHeight);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean result = containsPoint(screenX, screenY);
        if (result)
            return true;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        int targetOffset = getCurrentIndex() * itemWidth;
        if (scrollOffset != targetOffset) {
            // maxSpeed is four times the width per second, so a carousel 300 wide moves 1200 per
            // second. Once the offset is within one step of the target it snaps there, so it
            // cannot overshoot back and forth.
            float scrollSpeed = maxSpeed * delta;
            scrollOffset += (scrollOffset > targetOffset) ? -scrollSpeed : scrollSpeed;
            if (Math.abs(scrollOffset - targetOffset) <= scrollSpeed)
                    scrollOffset = targetOffset;
        }
    }

    public void addLabel(String text) {
        // Each label gets an equal share of the width, counting the one being added. Example:
        // width 300 and a third label give item width 100, labels at x, x + 100 and x + 200, and
        // an image one slot wide.
        itemWidth = (int)(getWidth() / (items.size() + 1));
        pageWidth = itemWidth;
        Label label = new Label(textFont, text, 0, 0, fontSize, itemWidth, 1, false);
        if (color != null)
            label.setColor(color);
        items.add(label);

        int tempX = (int)getX();
        // fontSize is half the height, so a height of 80 gives y + 60.
        int tempY = (int)(getY() + fontSize + (getHeight() - fontSize) / 2);

        for (int i = 0; i <= items.size() - 1; i++) {
            items.get(i).setWidth(itemWidth);
            items.get(i).setPosition(tempX, tempY);
            tempX += itemWidth;
        }
        // Keeps the image on the current slot after the slot width changes.
        scrollOffset = getCurrentIndex() * itemWidth;
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setCurrentIndex(int index) {
        // The early return compares against the unclamped argument. Values out of range are
        // clamped to the first or last slot before the listener is told the resulting index.
        if (this.index == index)
            return;

        this.index = index;
        if (index < 0)
            this.index = 0;
        if (this.index >= items.size())
            this.index = items.size() - 1;
        if (listener != null)
            listener.onIndexChanged(this.index);
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public void layout(Rectangle bounds) {
        height = (int)bounds.getHeight();
        width = (int)bounds.getWidth();

        x = (int)(bounds.getX() + (bounds.getWidth() - width) / 2);
        y = (int)(bounds.getY());

        fontSize = (int)(getHeight() / 2);
        scrollOffset = 0;

        scrollOffsetY = 0;
        pageWidth = (int)getWidth();
        pageHeight = (int)getHeight();

        maxSpeed = (int)(getWidth() * speedFactor);
    }

    public void scrollToOffset(int index) {
        // Wraps any value into range by absolute value and modulo, so with three labels -4 becomes
        // 1. The offset jumps there at once and the listener is not notified. At least one label
        // is needed, since modulo by zero throws.
        index = Math.abs(index) % items.size();
        this.scrollOffset = index * this.itemWidth;
        this.index = index;
    }

    public void setColor(com.badlogic.gdx.graphics.Color color) {
        this.color = color;
        for (int i = 0; i <= items.size() - 1; i++) {
            items.get(i).setColor(color);
        }
    }

    public interface IndexListener {
        void onIndexChanged(int index);
    }
}
