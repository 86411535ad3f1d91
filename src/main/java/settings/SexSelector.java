/*
 * Keeps a chosen index and a pressed index, both read by draw to pick each button's body, and
 * splits the widget's bounds into two buttons with a gap between them. A touch sets the pressed
 * index and a drag off the button clears it. A release on the same button, when it is not already
 * chosen, makes it the chosen one and calls the listener. setIndex changes the choice silently.
 */
package settings;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import ui.scroll.BaseScreen;
import ui.scroll.Widget;

/**
 * Two buttons side by side, man (index 0) on the left and woman (index 1) on the right. The chosen
 * one is drawn with the selected body, the other with the disabled body, and the normal body while
 * a finger is held on it. Tapping the other button chooses it and tells the listener.
 */
public class SexSelector extends Widget {
    private Listener listener;
    private int index;
    /**
     * -1 when no button is held; otherwise 0 or 1.
     */
    private int pressedIndex;
    /**
     * Kept by reference, so changes to the caller's rectangle move the widget.
     */
    private Rectangle bounds;
    private TextureRegion disabledBody;
    private TextureRegion normalBody;
    private TextureRegion selectedBody;
    private TextureRegion[] icons;

    public interface Listener {
        void onIndexChanged(int index);
    }

    public SexSelector(BaseScreen screen, TextureRegion disabledBody, TextureRegion normalBody, TextureRegion selectedBody,
                       TextureRegion manIcon, TextureRegion womanIcon, Rectangle bounds) {
        this.disabledBody = disabledBody;
        this.normalBody = normalBody;
        this.selectedBody = selectedBody;
        this.icons = new TextureRegion[]{manIcon, womanIcon};
        this.bounds = bounds;
        this.index = 0;
        this.pressedIndex = -1;
    }

    @Override
    public float getX() {
        return this.bounds.getX();
    }

    @Override
    public float getY() {
        return this.bounds.getY();
    }

    @Override
    public float getWidth() {
        return this.bounds.getWidth();
    }

    @Override
    public float getHeight() {
        return this.bounds.getHeight();
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        // Each button takes half the width less a gap of 5% of the whole width between them.
        float gap = getWidth() * 0.05f;
        // Example: a width of 200 gives a gap of 10 and buttons 95 wide, with the right one
        // starting at x 105.
        float buttonWidth = (getWidth() - gap) / 2.0f;
        for (int i = 0; i < 2; i++) {
            float x = getX() + offsetX + i * (buttonWidth + gap);
            float y = getY() + offsetY;
            // The chosen button always uses the selected body, even while held; only the other
            // button switches to the normal body when pressed.
            TextureRegion body = i == this.index ? this.selectedBody : (i == this.pressedIndex ? this.normalBody : this.disabledBody);
            batch.draw(body, x, y, buttonWidth, getHeight());
            TextureRegion icon = this.icons[i];
            if (icon != null) {
                // The icon is 70% of the button height, keeps its aspect ratio and is centred.
                float iconHeight = getHeight() * 0.7f;
                float iconWidth = icon.getRegionWidth() * (iconHeight / icon.getRegionHeight());
                batch.draw(icon, x + (buttonWidth - iconWidth) / 2.0f, y + (getHeight() - iconHeight) / 2.0f, iconWidth, iconHeight);
            }
        }
    }

    // Which button holds the point: 0 for the left half, 1 for the right half, -1 outside.
    private int buttonAt(int x, int y) {
        if (!containsPoint(x, y)) {
            return -1;
        }
        // The split is at the exact middle, so half of the gap belongs to each button: with width
        // 200, a touch at 97 counts as the left button although nothing is drawn there.
        return x >= getX() + getWidth() / 2.0f ? 1 : 0;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        this.pressedIndex = buttonAt(x, y);
        // A touch outside clears any earlier press and is not claimed.
        return this.pressedIndex != -1;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Sliding off the pressed button cancels the press.
        if (this.pressedIndex != -1 && buttonAt(x, y) != this.pressedIndex) {
            this.pressedIndex = -1;
        }
        // Drags are never reported as handled, even when they cancel a press.
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        int released = buttonAt(x, y);
        // Releasing on the already chosen button, on the other half or outside changes nothing and
        // returns false.
        boolean chosen = released != -1 && released == this.pressedIndex && released != this.index;
        // The press is cleared on every release, whether or not it chose a button.
        this.pressedIndex = -1;
        if (chosen) {
            this.index = released;
            if (this.listener != null) {
                this.listener.onIndexChanged(this.index);
            }
        }
        return chosen;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Chooses a button without telling the listener. Anything but 1 means man.
     */
    public void setIndex(int index) {
        // Example: 2 and -1 both give 0.
        this.index = index == 1 ? 1 : 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
