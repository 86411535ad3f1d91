/*
 * Shows a vertical stack of radio-style entries, each a square image beside a text label, and
 * keeps one entry drawn with the active image. addItem builds an Entry, numbers it by its position
 * in the list and recomputes the group size. draw and touchDown walk the entries from the top edge
 * downward in steps of the spacing, so both depend on the same layout. A touch inside an entry's
 * band goes through selectByValue, which deactivates every entry and then activates the one that
 * matches.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import text.Label;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of radio-based selection buttons.
 */
public class ButtonGroup extends Widget {

    private TextureRegion activeImage;
    private TextureRegion inactiveImage;
    private com.badlogic.gdx.graphics.g2d.BitmapFont font;

    private List<Entry> items;
    private int x;
    private int y;
    private int initialY;
    private int contentWidth;
    private int contentHeight;
    private int spacing;

    /**
     * Value of the entry last selected, or -1 until selectByValue finds a match or
     * setSelectedIndex is called; addItem activates the first entry without setting this field.
     */
    private int selectedIndex;

    public ButtonGroup(com.badlogic.gdx.graphics.g2d.BitmapFont font, TextureRegion activeImage, TextureRegion inactiveImage, int x, int y, int spacing) {
        this.font = font;
        this.activeImage = activeImage;
        this.inactiveImage = inactiveImage;
        this.items = new ArrayList<Entry>();

        this.x = x;
        this.initialY = y;
        this.y = y;
        this.contentWidth = contentHeight = 0;
        this.selectedIndex = -1;
        this.spacing = spacing;
    }

    @Override
    public float getHeight() {
        return contentHeight;
    }

    @Override
    public float getWidth() {
        return contentWidth;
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
        // Entries are laid out top-down: posY starts at the top edge and drops one item height
        // before each draw. Example: y 100, spacing 40 and three items give height 120 and entries
        // drawn at 180, 140 and 100.
        int posY = (int)(getY() + getHeight());
        for (int i = 0; i <= items.size() - 1; i++) {
            posY -= getItemHeight();
            items.get(i).draw(batch, (int)(x + offsetX), (int)(posY + offsetY));
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Uses the same top-down bands as draw, in the same coordinates. Bounds are inclusive, so
        // a point on the edge shared by two entries picks the upper one. The x test uses the whole
        // group width, not each entry's own width.
        int posY = (int)(getY() + getHeight() - getItemHeight());
        for (int i = 0; i <= items.size() - 1; i++) {
            if (screenY >= posY && screenY <= (posY + getItemHeight())) {
                if (screenX >= getX() && screenX <= (getX() + getWidth())) {
                    selectByValue(items.get(i).getValue());
                    return true;
                }
            }
            posY -= getItemHeight();
        }
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    public void addItem(String label) {
        Entry item = new Entry(this, font, activeImage, inactiveImage, label);
        // The value is the entry's position at the time it is added, so values run 0, 1, 2 in
        // insertion order.
        item.setValue(items.size());
        if (items.isEmpty())
            item.activate();
        items.add(item);

        // Width is that of the widest entry and height is the entry count times the spacing, so
        // the group grows with each added item.
        int width = 0;
        for (int i = 0; i <= items.size() - 1; i++)
            width = Math.max(items.get(i).getWidth(), width);
        contentWidth = width;
        contentHeight = items.size() * getItemHeight();
        y = initialY;
    }

    public int getItemHeight() {
        return spacing;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * If no entry has this value, selectedIndex is left unchanged and the first entry, if there is
     * one, is shown active.
     */
    public void selectByValue(int index) {
        Entry selectedItem = null;
        for (int i = 0; i <= items.size() - 1; i++) {
            items.get(i).deactivate();
            if (items.get(i).getValue() == index)
                selectedItem = items.get(i);
        }

        if (selectedItem != null) {
            selectedIndex = index;
            selectedItem.activate();
        } else {
            if (items.size() > 0)
                items.get(0).activate();
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        for (Entry entry : items) {
            if (entry.getValue() == index)
                entry.activate();
            else
                entry.deactivate();
        }
    }

    /**
     * A single selectable entry: an image followed by a label.
     */
    public class Entry {
        private boolean active;
        private int value;
        private TextureRegion activeImage;
        private TextureRegion inactiveImage;
        private SpriteButton sprite;
        private Label label;

        public Entry(ButtonGroup parent, com.badlogic.gdx.graphics.g2d.BitmapFont font, TextureRegion activeImage, TextureRegion inactiveImage, String text) {
            this.active = false;
            this.value = -1;
            this.activeImage = activeImage;
            this.inactiveImage = inactiveImage;

            int imageHeight = parent.getItemHeight();
            // The image is a square 85 percent of the row height, centered vertically. Example:
            // spacing 40 gives a 34 by 34 image at y 3, and the label starts at x 56 (40 times
            // 1.4).
            int imageWidth = (parent.getItemHeight() * 85) / 100;
            this.sprite = new SpriteButton(inactiveImage, 0, (imageHeight - imageWidth) / 2, imageWidth, imageWidth);

            float labelHeight = imageHeight;
            this.label = new Label(font, text, 0, 0, imageHeight / 2, 0, 8, false);
            // The label's y is its own height plus half the leftover row height; with row height
            // 40 and label height 20 that gives 30.
            this.label.setPosition((int)(labelHeight * 1.4f), (int)(((labelHeight - label.getHeight()) / 2) + label.getHeight()));
        }

        public void deactivate() {
            this.active = false;
            this.sprite.setImage(inactiveImage);
        }

        public void activate() {
            this.active = true;
            this.sprite.setImage(activeImage);
        }

        public int getValue() {
            return value;
        }

        public int getWidth() {
            // Measures from the entry's left edge to the end of the label; addItem uses this value
            // to size the group.
            return (int)(this.label.getX() + this.label.getWidth());
        }

        public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, int x, int y) {
            sprite.draw(batch, null, 0, x, y);
            label.draw(batch, null, 0, x, y);
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
