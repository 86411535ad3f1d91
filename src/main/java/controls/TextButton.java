/*
 * Draws an Actor body with no icon, then sizes and centres a caption on it every frame, following
 * the actor's slide and grow animations.
 */
package controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

import app.widget.Skin;
import ui.scroll.BaseScreen;

/**
 * A button with a centred caption. The caption is 40% of the button height, made smaller when it
 * would be wider than 80% of the button.
 */
public class TextButton extends Actor {
    private final TextureRegion body;
    private final TextureRegion pressedBody;
    private final BitmapFont font;
    private String text;
    private final GlyphLayout layout = new GlyphLayout();

    public TextButton(BaseScreen screen, TextureRegion body, TextureRegion pressedBody, BitmapFont font, String text, Rectangle bounds) {
        super(bounds);
        this.body = body;
        this.pressedBody = pressedBody;
        this.font = font;
        // Null text becomes an empty string, so draw's isEmpty check never meets null.
        this.text = text == null ? "" : text;
    }

    public TextButton(BaseScreen screen, Skin skin, String text, Rectangle bounds) {
        this(screen, skin.uncheckedImage, skin.checkedImage, skin.captionFont, text, bounds);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        if (!isShown()) return;
        drawBody(batch, body, pressedBody, null, offsetX, offsetY);
        if (text.isEmpty()) return;
        BitmapFont.BitmapFontData data = font.getData();
        float oldX = data.scaleX, oldY = data.scaleY;
        // Dividing by the current scale gives the cap height at scale 1, so the size doesn't
        // depend on whatever scale the font had before.
        float baseCapHeight = data.capHeight / data.scaleY;
        // Example: a button 100 high with a cap height of 20 at scale 1 gives scale 2; a grow
        // animation halfway through halves it to 1.
        float scale = getHeight() * 0.4f / baseCapHeight * getAnimationScale();
        // The first frame of a grow or the last frame of a shrink gives 0, and the caption is
        // skipped.
        if (scale <= 0) return;
        data.setScale(scale);
        Color color = isEnabled() ? Color.WHITE : Color.GRAY;
        layout.setText(font, text, color, 0, Align.left, false);
        float maxWidth = getWidth() * 0.8f;
        if (layout.width > maxWidth) {
            // Example: a 300-wide caption on a 200-wide button is over 160, so the scale is
            // multiplied by 160/300.
            data.setScale(scale * maxWidth / layout.width);
            layout.setText(font, text, color, 0, Align.left, false);
        }
        float x = getX() + offsetX + getAnimationOffsetX() + (getWidth() - layout.width) / 2;
        // layout.height is added because font.draw takes the top of the text, which centres the
        // caption vertically.
        float y = getY() + offsetY + (getHeight() + layout.height) / 2;
        font.draw(batch, layout, x, y);
        // The old scale is put back because the font can be shared, such as a skin's captionFont.
        data.setScale(oldX, oldY);
    }
}
