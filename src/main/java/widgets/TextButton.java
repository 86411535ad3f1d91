package widgets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Displays a button with a text on top of the background image
 * <p/>
 * Listeners can be set: {@link ClickListener}
 */
public class TextButton extends Group {

    public enum ButtonState {
        NORMAL, PRESSED
    }

    private TextureRegion normalImage, pressedImage;
    private TextLabel label;
    private ClickListener clickListener;
    /**
     * Starts NORMAL to match the normal image set in the constructor, so an exit before any enter
     * changes nothing.
     */
    private ButtonState state = ButtonState.NORMAL;
    private int normalY;
    private int pressedY;
    private float labelOffset;
    private Image image;
    private boolean enabled = true;

    public TextButton(TextureRegion normalImage, TextureRegion pressedImage, BitmapFont font,
                      String text, Rectangle bounds) {

        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        this.normalImage = normalImage;
        this.pressedImage = pressedImage;

        image = new Image(normalImage);
        image.setBounds(0, 0, bounds.width, bounds.height);
        addActor(image);

        label = new TextLabel(font);
        label.setText(text);
        label.setColor(Color.BLACK);
        label.setMaxWidth(bounds.width);
        label.setAlignment(1);
        label.setFontSize(bounds.height * 0.5f);
        label.setPosition(0, (bounds.height - label.getHeight()) / 2f);
        addActor(label);

        // the width of the text depends on the letters that are used. Since the button
        // has a fixed size change the font size of the label if the label takes up more
        // than 70% of the button width.
        float maxSpaceWidth = image.getWidth() * 0.7f;
        // Shrinks the font in proportion so the text fits 70% of the width. Example: a 200-wide
        // button (limit 140) with a 175-wide label at size 30 gets size 30 * 140 / 175 = 24.
        if (label.getWidth() > maxSpaceWidth) {
            float adaptedFontSize = label.getFontSize() * maxSpaceWidth / label.getWidth();

            label.setFontSize(adaptedFontSize);
            // After shrinking, the label is nudged up by 3% of the button height.
            label.setPosition(0, (bounds.height - label.getHeight()) / 2f + bounds.height * 0.03f);
        }

        // Both positions are equal, so pressing swaps the image without moving the label.
        normalY = pressedY = (int) label.getY();

        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor actor) {
                // Events with pointer -1, and any event while disabled, leave the state unchanged.
                if (pointer != -1 && enabled) {
                    setState(ButtonState.PRESSED);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor actor) {
                if (pointer != -1 && enabled) {
                    setState(ButtonState.NORMAL);
                }
            }
        });

        addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are dropped while disabled or when no listener is set.
                if (enabled && clickListener != null) {
                    clickListener.onClick(TextButton.this);
                }
            }
        });
    }

    private void centerLabel() {
        // Centres the label in the area above labelOffset. With labelOffset 0, height 60 and label
        // height 20, the label's y is 20.
        label.setPosition(0, labelOffset + (getHeight() - labelOffset) / 2f - label.getHeight()
                / 2);
    }

    /**
     * Sets a new click listener
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLabelColor(Color color) {
        label.setColor(color);
    }

    public void setFontSize(int size) {
        label.setFontSize(size);
        // Re-centres for the new size and resets both stored positions; otherwise setState would
        // move the label back to the old y.
        centerLabel();
        normalY = pressedY = (int) label.getY();
    }

    /**
     * Sets the state of the button. It also changes the y position of the label
     *
     * @param state the new button state
     */
    public void setState(ButtonState state) {
        // A repeated state returns early, so no new drawable is created on every event.
        if (this.state == state) {
            return;
        }

        this.state = state;

        if (state == ButtonState.PRESSED) {
            if (pressedImage == null) {
                image.setColor(Color.LIGHT_GRAY);
            } else {
                image.setDrawable(new TextureRegionDrawable(pressedImage));
            }

            label.setY(pressedY);
        } else {
            // Resets both tint and drawable, which undoes either kind of pressed style.
            image.setColor(Color.WHITE);
            image.setDrawable(new TextureRegionDrawable(normalImage));
            label.setY(normalY);
        }
    }

    /**
     * Listener that listens for click events
     */
    public interface ClickListener {
        void onClick(TextButton b);
    }
}
