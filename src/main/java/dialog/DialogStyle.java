/*
 * A plain holder of layout and look settings that applyStyle() reads. dialogBounds supplies only a
 * size, since the dialog is centred; the other rectangles are offsets from the dialog's lower-left
 * corner. Sizes left at 0 are ignored by the dialogs' size setters. itemsBounds has no getter and
 * is read directly as a field.
 */
package dialog;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

public class DialogStyle {
    public Rectangle dialogBounds = new Rectangle(0, 0, 0, 0);
    public Rectangle titleBounds = new Rectangle(0, 0, 0, 0);
    public Rectangle bodyBounds = new Rectangle(0, 0, 0, 0);
    public Rectangle buttonBounds = new Rectangle(0, 0, 0, 0);
    public Rectangle itemsBounds = new Rectangle(0, 0, 0, 0);
    public float textSize;
    public float titleSize;
    public Color textColor = Color.WHITE;
    /**
     * This copies the current reference, so reassigning textColor later leaves titleColor unchanged.
     */
    public Color titleColor = textColor;

    public Color getTextColor() {
        return textColor;
    }

    public Color getTitleColor() {
        return titleColor;
    }

    public Rectangle getDialogBounds() {
        return dialogBounds;
    }

    public Rectangle getButtonBounds() {
        return buttonBounds;
    }

    public Rectangle getBodyBounds() {
        return bodyBounds;
    }

    public Rectangle getTitleBounds() {
        return titleBounds;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getTitleSize() {
        return titleSize;
    }
}
