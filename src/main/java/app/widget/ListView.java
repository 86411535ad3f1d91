/*
 * Wraps a SeparatedScrollList and passes its size, drawing and updates straight through, while
 * tracking which ListItem is pressed during a touch gesture. touchDown cancels any earlier press,
 * hands the touch to the scroll list and, unless the scrollbar thumb is being dragged, finds the
 * item under the touch and presses it. touchDragged cancels the press once the touch drifts too
 * far vertically. touchUp releases the item or cancels its press, depending on whether the scroll
 * list handled the touch-up.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.SeparatedScrollList;
import ui.scroll.Widget;

import java.util.List;

public class ListView extends Widget {
    /**
     * Screen y of the last hit found by findItemAt; touchDragged uses it to measure drift.
     */
    private int pressedY = -1;
    private SeparatedScrollList scroll;
    private ListItem pressedItem;

    public ListView(Rectangle bounds, Skin skin) {
        this(bounds, skin.pressedImage, skin.disabledImage);
    }

    public ListView(Rectangle bounds, TextureRegion background, TextureRegion buffer) {
        scroll = new SeparatedScrollList(bounds, background, buffer);
        scroll.setCumulativeLayout(true);
    }

    @Override
    public float getHeight() {
        return scroll.getContentHeight();
    }

    @Override
    public float getWidth() {
        return scroll.getContentWidth();
    }

    @Override
    public float getX() {
        return scroll.getX();
    }

    @Override
    public float getY() {
        return scroll.getY();
    }

    @Override
    public void render(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float alpha) {
        draw(batch, camera, alpha, 0,  0);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float alpha, float offsetX, float offsetY) {
        scroll.draw(batch, camera, alpha, offsetX, offsetY);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A press left over from an earlier gesture is canceled first, so at most one item is
        // pressed at a time.
        if (pressedItem != null) {
            pressedItem.cancelPress();
            pressedItem = null;
        }

        if (scroll.isInside(screenX, screenY)) {
            boolean result = scroll.touchDown(screenX, screenY, pointer, button);
            // Dragging the scrollbar thumb never presses an item. Item coordinates are passed
            // relative to the list's left and top edges.
            if (!scroll.isDraggingThumb()) {
                pressedItem = findItemAt(screenX, screenY);
                if (pressedItem != null)
                    pressedItem.press((int)(screenX - scroll.getLeft()), (int)(screenY - scroll.getTop()));
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pressedItem != null) {
            // A vertical drift of more than 50 from the press point turns the gesture into a
            // scroll and cancels the item press.
            if (Math.abs(pressedY - screenY) > 50) {
                pressedItem.cancelPress();
                pressedItem = null;
            }
        }
        if (scroll.isTouched() || scroll.isDraggingThumb())
            return scroll.touchDragged(screenX, screenY, pointer);

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!scroll.isTouched() && !scroll.isDraggingThumb())
            return false;

        boolean result = scroll.touchUp(screenX, screenY, pointer, button);
        if (pressedItem != null) {
            // The item is released, and so clicked, only when the scroll list reports the touch-up
            // as handled; otherwise its press is canceled.
            if (result)
                pressedItem.release((int)(screenX - scroll.getLeft()), (int)(screenY - scroll.getTop()));
            else
                pressedItem.cancelPress();
        }
        return result;
    }


    @Override
    public void update(float delta) {
        scroll.update(delta);
    }

    /**
     * Adds an item to the list and returns true if successful. Fails and returns false if another item
     * already exists in the list with the same index.
     */
    public boolean addItem(ListItem item) {
        // Items with a negative index skip the duplicate check. The cast expects every widget in
        // the scroll list to be a ListItem.
        if (item.getIndex() >= 0) {
            List<Widget> items = scroll.getItems();
            for (int i = 0; i <= items.size() - 1; i++) {
                ListItem existing = (ListItem) items.get(i);
                if (existing.getIndex() == item.getIndex())
                    return false;
            }
        }

        scroll.addItem(item);
        return true;
    }

    public boolean scrollBy(float amountX, float amountY, int pointer) {
        return scroll.onFling(amountX, amountY, pointer);
    }

    public SeparatedScrollList getScroll() {
        return scroll;
    }

    /**
     * Searches for an item in the list under the specified screen coordinates and returns it.
     * Returns null if no item was found under the coordinates.
     */
    private ListItem findItemAt(int screenX, int screenY) {
        int adjustedX = screenX - (int)scroll.getLeft();
        int adjustedY = screenY - (int)scroll.getTop();

        // Items stack downward from the top in negative y, shifted by the scroll position.
        // Example: scroll 0, items 40 high, spacing 10 and no separator: the first item spans
        // adjustedY -40 to 0 and the second -90 to -50.
        int currentY = -(int)scroll.getScrollPosition();
        int itemHeight;

        List<Widget> items = scroll.getItems();
        for (int i = 0; i <= items.size() - 1; i++) {
            if (!(items.get(i) instanceof ListItem))
                continue;

            ListItem entry = (ListItem)items.get(i);
            itemHeight = (int)(currentY + entry.getHeight());

            // Bounds are inclusive. A hit records the screen y for the drag threshold in
            // touchDragged.
            if (adjustedX >= entry.getX() && adjustedX <= entry.getWidth()) {
                if (adjustedY >= -itemHeight && adjustedY <= (-itemHeight + entry.getHeight())) {
                    pressedY = screenY;
                    return entry;
                }
            }

            // Calculate next offset
            if (scroll.isSeparatorEnabled())
                itemHeight += scroll.getSeparatorHeight();
            // The separator height, when enabled, and the spacing are added after each item, which
            // gives the next item's top.
            itemHeight += scroll.getItemSpacing();
            currentY = itemHeight;
        }

        return null;
    }

    public void removeItem(ListItem item) {
        scroll.removeItem(item);
    }

    public boolean removeItemById(int id) {
        // Negative ids never match; only the first item with the id is removed.
        if (id >= 0) {
            ListItem item = null;
            List<Widget> items = scroll.getItems();
            for (int i = 0; i <= items.size() - 1; i++) {
                ListItem entry = (ListItem)items.get(i);
                if (entry.getIndex() == id) {
                    item = entry;
                    break;
                }
            }
            if (item != null) {
                removeItem(item);
                return true;
            }
            return false;
        }
        return false;
    }

    public void setSeparator(com.badlogic.gdx.graphics.Color color, int width, int height) {
        scroll.setSeparator(color, width, height);
    }

    public void setItemSpacing(int spacing) {
        scroll.setItemSpacing(spacing);
    }
}
