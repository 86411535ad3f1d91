package app.screen.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import text.Label;
import ui.scroll.Widget;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Small row widget used inside rules list to show "Label: Description" pairs.
 *
 */
public class RuleRow extends Widget {
    private int posX;
    private int posY;
    private int width;
    private int height;

    private Label labelWidget;
    private Label textWidget;

    /**
     * Creates a RuleRow which displays a label and a text description using different BitmapFonts.
     */
    public RuleRow(final BitmapFont textFont, final BitmapFont labelFont, final String myLabel, final String myText,
            final int x, final int y, final int textHeight, final int width) {
        // The row reports the given position and width; its height comes from the two labels.
        this.posX = x;
        this.posY = y;
        this.width = width;
        // Label widget (left)
        this.labelWidget = new Label(labelFont, myLabel + ":", x, y, textHeight, width, 8, false);

        // Text widget (right), starting after the label width or 32% of the row width, whichever is larger
        int textX = x + Math.max((int)this.labelWidget.getWidth(), (width * 32 / 100));
        // With width 500 the text starts at x + 160 unless the label is wider. The text is 65% of
        // the row, 325, wherever it starts. Both use integer division.
        this.textWidget = new Label(textFont, myText, textX, y, textHeight, width * 65 / 100, 8, true);

        this.height = (int)Math.max(this.labelWidget.getHeight(), this.textWidget.getHeight());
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
        return this.posX;
    }

    @Override
    public float getY() {
        return this.posY;
    }

    @Override
    public void draw(final Batch batch, final ShapeRenderer camera, final float parentAlpha, final float x, final float y) {
        // delegate drawing to labels
        this.labelWidget.draw(batch, camera, parentAlpha, x, y);
        this.textWidget.draw(batch, camera, parentAlpha, x, y);
    }

    /**
     * Gives the label the default color and the description the given color.
     */
    public void setTextColor(final Color color) {
        this.labelWidget.setColor(Color.WHITE);
        this.textWidget.setColor(color);
    }

    /**
     * Applies the padding to both labels and updates the row height.
     */
    public void setTextPadding(final int padding) {
        this.labelWidget.setPadding(padding);
        this.textWidget.setPadding(padding);
        // Padding and margin change the label heights, so the row height is recomputed after each
        // call.
        this.height = (int)Math.max(this.labelWidget.getHeight(), this.textWidget.getHeight());
    }

    /**
     * Applies the margin to both labels and updates the row height.
     */
    public void setTextMargin(final int margin) {
        this.labelWidget.setMargin(margin);
        this.textWidget.setMargin(margin);
        this.height = (int)Math.max(this.labelWidget.getHeight(), this.textWidget.getHeight());
    }
}
