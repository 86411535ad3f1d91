/*
 * Lays out a string with a shared BitmapFont scaled to a target cap height and keeps the resulting
 * GlyphLayout until a setter that changes the layout marks it dirty. draw and the size getters all
 * go through that cached layout and rebuild it lazily on first use. getTextWidth and getIndexAt
 * measure substrings in a second layout, so caret queries never disturb what draw uses. Every
 * method that touches the font sets its scale, does its work and restores the previous scale
 * before returning.
 */
package text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;

import ui.scroll.Widget;

/**
 * Text widget. (x, y) as given to the constructor and setPosition is the anchor BitmapFont draws
 * from: y is the top of the text, and x is the left edge, or the centre for centred text without a
 * maximum width. Like every widget, getY reports the bottom edge. The font is scaled so its
 * capital letters are fontSize high; the scale is put back after each use, since fonts are shared.
 */
public class Label extends Widget {
    private final BitmapFont font;
    private String text;
    private float x;
    private float y;
    private float fontSize;
    private float maxWidth;
    private int align;
    private final boolean wrap;
    private final Color color = new Color(Color.WHITE);
    private float alpha = 1;
    private float scale = 1;
    /**
     * Padding and margin only enter getHeight and the draw offset, so changing them leaves the
     * cached layout valid.
     */
    private int padding;
    private int margin;
    /**
     * Cached for draw and the size getters; measure is scratch space used only by getTextWidth.
     */
    private final GlyphLayout layout = new GlyphLayout();
    private final GlyphLayout measure = new GlyphLayout();
    private boolean dirty = true;

    public Label(BitmapFont font, String text, float x, float y, float fontSize, float maxWidth, int align, boolean wrap) {
        this.font = font;
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.fontSize = fontSize;
        this.maxWidth = maxWidth;
        this.align = align;
        this.wrap = wrap;
    }

    private float fontScale() {
        BitmapFont.BitmapFontData data = font.getData();
        // data.capHeight follows the font's current scale, so dividing by scaleY gives the height
        // at scale 1; e.g. capHeight 40 at scaleY 2 gives 20, and fontSize 30 with scale 1 then
        // yields 1.5.
        float baseCapHeight = data.capHeight / data.scaleY;
        float fontScale = fontSize * scale / baseCapHeight;
        // A zero size would make the scale 0, which BitmapFont refuses; like TextLabel, fall back to 1.
        return fontScale == 0 ? 1 : fontScale;
    }

    private void layout() {
        if (!dirty) return;
        BitmapFont.BitmapFontData data = font.getData();
        float oldX = data.scaleX, oldY = data.scaleY;
        data.setScale(fontScale());
        // The alpha is folded into the colour stored in the glyph layout, which is why setAlpha
        // marks the layout dirty rather than tinting at draw time.
        Color c = new Color(color.r, color.g, color.b, color.a * alpha);
        // Wrapping is requested only with a positive maximum width, so a width of 0 keeps the text
        // on one line even when wrap is set.
        layout.setText(font, text, c, maxWidth, align, wrap && maxWidth > 0);
        // Restored at once, since other widgets share this font and expect its scale unchanged.
        data.setScale(oldX, oldY);
        dirty = false;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        layout();
        BitmapFont.BitmapFontData data = font.getData();
        float oldX = data.scaleX, oldY = data.scaleY;
        data.setScale(fontScale());
        // y is the top anchor, so subtracting padding leaves that much space above the first line.
        font.draw(batch, layout, x + offsetX, y + offsetY - padding);
        data.setScale(oldX, oldY);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        dirty = true;
    }

    public String getText() {
        return text;
    }

    public void setColor(Color color) {
        // Screens set the colour and alpha every frame; the text is laid out again only on a change.
        if (this.color.equals(color)) return;
        this.color.set(color);
        dirty = true;
    }

    public void setAlpha(float alpha) {
        if (this.alpha == alpha) return;
        this.alpha = alpha;
        dirty = true;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX() {
        return x;
    }

    /** The bottom edge: the top anchor less the height. */
    @Override
    public float getY() {
        // E.g. y 500, text height 40, padding 5 and margin 10 give a height of 60 and a bottom of
        // 440.
        return y - getHeight();
    }

    @Override
    public float getWidth() {
        layout();
        return layout.width;
    }

    @Override
    public float getHeight() {
        return getTextHeight() + padding * 2 + margin;
    }

    public float getTextHeight() {
        layout();
        return layout.height;
    }

    /** Maximum width; 0 means none. */
    public void setWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        dirty = true;
    }

    public void setTextSize(float fontSize) {
        this.fontSize = fontSize;
        dirty = true;
    }

    /** Sets the alignment (Align.center, Align.left, Align.right). */
    public void setAlignment(int align) {
        this.align = align;
        dirty = true;
    }

    /** Space above and below the text. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /** Space below the text. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setScale(float scale) {
        this.scale = scale;
        dirty = true;
    }

    public float getScale() {
        return scale;
    }

    /** Width of the characters from start to end, at the label's size. */
    public float getTextWidth(int start, int end) {
        if (end <= start) return 0;
        BitmapFont.BitmapFontData data = font.getData();
        float oldX = data.scaleX, oldY = data.scaleY;
        data.setScale(fontScale());
        // Unwrapped and left aligned, so the result is the plain width of that substring whatever
        // the label's alignment and maximum width.
        measure.setText(font, text, start, end, color, 0, Align.left, false, null);
        data.setScale(oldX, oldY);
        return measure.width;
    }

    /**
     * The caret index nearest to x, x measured from the label's left edge. The current index is
     * kept when the text is empty.
     */
    public int getIndexAt(int cursor, int x) {
        if (text.isEmpty()) return cursor;
        // Index 0 sits at the left edge, at distance |x|; each later index i lies at the width of
        // the first i characters.
        int best = 0;
        float bestDistance = Math.abs(x);
        for (int i = 1; i <= text.length(); i++) {
            float distance = Math.abs(getTextWidth(0, i) - x);
            // The strict comparison keeps the earlier index on a tie; e.g. widths 10 and 20 for
            // "ab" with x 14 give distances 14, 4 and 6, so index 1.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
