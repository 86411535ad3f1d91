package app.widget;

import ui.scroll.Widget;

/**
 * An item that can be added to a ListView.
 */
public class ListItem extends Widget {
    protected int index; // Unique id to identify the on-screen widget
    protected int height; // Full height of the widget
    protected int width;
    protected boolean pressed;
    protected ListView parent;
    protected ItemListener group;

    public ListItem(ListView parent, int index) {
        pressed = false;
        this.index = index;
        this.parent = parent;
        // Width is copied once from the list, so later changes to the list width do not reach this
        // item.
        this.width = (int)parent.getWidth();
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }

    public void cancelPress() {
        // Cancel is reported only for an active press, so a listener never sees it without an
        // earlier onItemPressed.
        if (group != null && pressed)
            group.onItemCanceled(this);
        pressed = false;
    }

    public int getIndex() {
        return index;
    }

    public void press(int x, int y) {
        // Press is reported on every call, even if the item is already pressed.
        if (group != null)
            group.onItemPressed(this);
        pressed = true;
    }

    public void release(int x, int y) {
        // A click fires only after a press; a release without one is silent.
        if (group != null && pressed)
            group.onItemClicked(this);
        pressed = false;
    }

    public void setGroup(ItemListener group) {
        this.group = group;
    }

    /**
     * Listener notified when an item is clicked, pressed or its press is canceled.
     */
    public interface ItemListener {
        void onItemClicked(ListItem item);
        void onItemPressed(ListItem item);
        void onItemCanceled(ListItem item);
    }
}
