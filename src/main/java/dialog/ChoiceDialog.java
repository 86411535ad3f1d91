/*
 * A text dialog that adds a row of image buttons side by side in a strip of the dialog. Each
 * addItem() builds a TextButton and lays out the whole row again, shrinking all buttons alike when
 * they don't fit. Touch events try the buttons before the dialog itself. The buttons update and
 * draw with the dialog, inside its scaled transform, through drawContent().
 */
package dialog;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import controls.Actor;
import controls.TextButton;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.widget.Skin;

import ui.scroll.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends TextDialog {
    private TextureRegion itemRegion, selectedRegion;
    private BitmapFont itemFont;
    private List<TextButton> items;
    private Rectangle itemsArea;

    public ChoiceDialog(BaseScreen stage, Skin skin) {
        this(stage, skin.normalImage, skin.pressedImage, skin.disabledImage,
                skin.hoverImage, skin.uncheckedImage,
                skin.iconImage, skin.titleFont, skin.bodyFont,
                skin.captionFont);
    }

    public ChoiceDialog(BaseScreen stage, TextureRegion imageRegion, TextureRegion scrollbarTrack,
                        TextureRegion scrollbarHandle, TextureRegion closeBtnRegion,
                        TextureRegion itemUnselectedRegion, TextureRegion itemSelectedRegion,
                        BitmapFont titleFont, BitmapFont textFont, BitmapFont captionFont) {
        super(stage, imageRegion, scrollbarTrack, scrollbarHandle, closeBtnRegion,
                titleFont, textFont);

        itemRegion = itemUnselectedRegion;
        selectedRegion = itemSelectedRegion;
        itemFont = captionFont;
        items = new ArrayList<TextButton>();
        // By default the strip spans the dialog's full width along its bottom edge and is 20% of
        // its height tall.
        itemsArea = new Rectangle(0, 0, getWidth(),
                getHeight() * 20f / 100f);
    }

    private void layoutItems() {
        // Buttons take the strip's height and the item image's aspect ratio. If the equal share of
        // the width left after padding is narrower, they shrink to that share and their height
        // follows.
        int height = (int) itemsArea.getHeight();
        int width = (int) (itemRegion.getRegionWidth() * ((float) height / itemRegion.getRegionHeight()));

        float padding = getWidth() * 2 / 100;
        float areaWidth = itemsArea.getWidth();

        int count = items.size();
        // This method is only called from addItem(), so count is at least 1 here. For example, a
        // 600-wide strip with 12 padding and 3 items gives (600 - 2 * 12) / 3 = 192 per button.
        int totalWidth = (int) ((areaWidth - (count - 1) * padding) / count);

        if (totalWidth < width) {
            if (totalWidth < width) {
                width = totalWidth;
                height = (int) (itemRegion.getRegionHeight() * ((float) width / itemRegion.getRegionWidth()));
            }
        }

        // The row is centred in the strip: with three 192-wide buttons the left margin is (600 -
        // 576 - 24) / 2 = 0. Each button is also centred vertically.
        int x = (int) (bounds.getX() + itemsArea.getX() + (areaWidth - count * width - (count - 1) * padding) / 2);
        int y = (int) (bounds.getY() + itemsArea.getY() + (itemsArea.getHeight() - height) / 2);

        for (TextButton item : items) {
            item.setSize(width, height);
            item.setPosition(x, y);
            x += width + padding;
        }
    }

    public Actor addItem(String text) {
        float height = itemsArea.getHeight();
        float width = itemRegion.getRegionWidth() * (height / itemRegion.getRegionHeight());
        // This starting rectangle is replaced by layoutItems() right after the button is added.
        float x = bounds.getX() + (itemsArea.getWidth() - width) / 2;
        float y = bounds.getY() + itemsArea.getY();

        TextButton button = new TextButton(this.stage, itemRegion,
                selectedRegion, itemFont, text, new Rectangle(x, y,
                width, height));
        items.add(button);
        layoutItems();
        return button;
    }

    public void clearItems() {
        items.clear();
    }

    public void setItemsBounds(Rectangle bounds) {
        // Existing buttons keep their places; the new area takes effect on the next addItem().
        itemsArea.set(bounds);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!isShown()) {
            return isAnimating();
        }

        // The first button that claims the press wins, and neither the other buttons nor the
        // dialog see it.
        for (TextButton item : items) {
            if (item.touchDown(x, y, pointer, button)) return true;
        }

        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!isShown()) {
            return isAnimating();
        }

        // Drags and releases go to the buttons only when the body did not claim the press.
        if (!touchHandled) {
            for (TextButton item : items) {
                if (item.touchDragged(x, y, pointer)) return true;
            }
        }

        return super.touchDragged(x, y, pointer);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!isShown()) {
            return isAnimating();
        }

        if (!touchHandled) {
            for (TextButton item : items) {
                if (item.touchUp(x, y, pointer, button)) return true;
            }
        }

        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        for (TextButton item : items) {
            item.update(delta);
        }
    }

    @Override
    protected void drawContent(Batch spriteBatch, ShapeRenderer shapeRenderer,
                               float batchAlpha, float screenX, float screenY) {
        for (TextButton item : items) {
            item.draw(spriteBatch, shapeRenderer, batchAlpha, screenX, screenY);
        }
    }

    @Override
    public void applyStyle(DialogStyle dialogStyle) {
        super.applyStyle(dialogStyle);
        // Like the other areas, the items area is an offset from the dialog's corner; it is set
        // after super.applyStyle() has centred the dialog.
        setItemsBounds(dialogStyle.itemsBounds);
    }
}
