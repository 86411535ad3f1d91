/*
 * Draws a string in a shared BitmapFont scaled to a requested pixel size, and reports its laid-out
 * width and height. The scale is stored on the font's shared data, so every method that measures
 * or draws first sets it to this label's fontScale. Width and height come from a GlyphLayout built
 * from the current text, color, maxWidth, alignment and wrapping.
 */
package widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextLabel extends Actor {

    private BitmapFont context;
    private String text;
    private int alignment;
    private float maxWidth, fontSize, fontScale;
    private int cachedWidth, cachedHeight;
    private boolean widthDirty = true;
    private boolean heightDirty = true;
    private boolean wrapping = false;

    public TextLabel(BitmapFont context) {
        this.context = context;

        text = "";
        fontScale = 1;
        // Alignment 8 is left in libGDX's Align constants, and 1 is center.
        alignment = 8;
    }

    @Override
    public float getWidth() {
        if (widthDirty) {
            context.getData().setScale(fontScale);
            GlyphLayout layout = new GlyphLayout(context, text, getColor(),
                    maxWidth, alignment, wrapping);
            cachedWidth = (int) layout.width;
        }

        return cachedWidth;
    }

    public float getFontSize() {
        return fontSize;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawLabel(batch);
    }

    public void drawLabel(Batch batch) {
        context.setColor(getColor());
        context.getData().setScale(fontScale);
        // BitmapFont.draw takes the y of the text's top, so adding fontSize makes the text extend
        // roughly fontSize upward from the actor's y.
        context.draw(batch, text, getX(), getY() + fontSize,
                maxWidth, alignment, wrapping);
    }

    public void onAlphaChanged(float parentAlpha) {

    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setText(String text) {
        this.text = text;
        widthDirty = true;
        heightDirty = true;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;

        // The scale is reset to 1 first so the glyph height read next is unscaled.
        context.getData().setScale(1);
        // For example, a 20-pixel glyph and a size of 30 give a scale of 1.5. A size of 0 gives
        // scale 0, which falls back to 1.
        fontScale = this.fontSize / context.getData().getFirstGlyph().height;

        if (fontScale == 0) {
            fontScale = 1;
        }
    }

    @Override
    public float getHeight() {
        if (heightDirty) {
            context.getData().setScale(fontScale);
            GlyphLayout layout = new GlyphLayout(context, text, getColor(), maxWidth,
                    alignment, wrapping);
            cachedHeight = (int) layout.height;
        }

        return cachedHeight;
    }

    public void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
    }

    @Override
    public void act(float parentAlpha) {
        onAlphaChanged(parentAlpha);
    }
}
