/*
 * A dialog whose scrolling body holds a single wrapping, bottom-aligned label, with text, size and
 * colour set one at a time or from a DialogStyle. Every change that can alter the label's extent
 * calls layoutText(), so the body measures it again.
 */
package dialog;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import text.Label;

import ui.scroll.BaseScreen;

public class TextDialog extends BaseDialog {
    private float textSize;
    private Label textLabel;

    public TextDialog(BaseScreen stage,
                      TextureRegion image, TextureRegion scrollbarTrack,
                      TextureRegion scrollbarHandle, TextureRegion closeButton,
                      BitmapFont titleFont, BitmapFont textFont) {
        super(stage, image, scrollbarTrack, scrollbarHandle, closeButton,
                titleFont);

        // The default text size is 8% of the dialog height, about 40 for a 504-tall dialog.
        textSize = bounds.getHeight() * 8 / 100;
        textLabel = new Label(textFont, "Dialog text", 0, 0, textSize,
                body.getContentWidth(), 1, true);
        textLabel.setColor(Color.ORANGE);

        body.addItem(textLabel);
        body.setBottomAligned(true);
    }

    private void layoutText() {
        // The label is removed and added again so the body picks up its new size.
        body.clearItems();
        body.addItem(textLabel);
        if (!body.isScrollable()) {
            textLabel.setWidth((int) (body.getContentWidth() + body.getVisibleHeight()));
        }
    }

    @Override
    public void setBodyBounds(Rectangle rect) {
        Rectangle bounds = new Rectangle(rect);
        bounds.setX(bounds.getX() + this.bounds.getX());
        bounds.setY(bounds.getY() + this.bounds.getY());

        body.setBounds(bounds);
        body.initLayout();
        // The label width is matched to the new content width before the label is measured again.
        textLabel.setWidth((int) body.getContentWidth());
        layoutText();
    }

    public Label getTextLabel() {
        return textLabel;
    }

    public void setTextColor(Color color) {
        textLabel.setColor(color);
    }

    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }

        textSize = size;
        textLabel.setTextSize(size);
        layoutText();
    }

    public void setText(String text) {
        // The label is emptied and reset to textSize before the new text goes in, as
        // BaseDialog.setTitle() does.
        textLabel.setText("");
        textLabel.setTextSize(textSize);
        textLabel.setText(text);
        layoutText();
    }

    @Override
    public void applyStyle(DialogStyle dialogStyle) {
        super.applyStyle(dialogStyle);
        setTextColor(dialogStyle.getTextColor());
        setTextSize(dialogStyle.getTextSize());
    }
}
