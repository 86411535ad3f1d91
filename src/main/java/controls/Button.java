package controls;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import ui.scroll.BaseScreen;

/**
 * An image button: a body stretched over its bounds and an optional icon centred on it. A held
 * button shows the pressed image, or a darkened body when there is none; a disabled one is greyed.
 */
public class Button extends Actor {
    protected final BaseScreen screen;
    protected TextureRegion body;
    protected TextureRegion pressedBody;
    protected TextureRegion icon;
    /** On/off switch for a subclass's own effect (PulsingGraphic's pulse); the button ignores it. */
    protected boolean active;

    public Button(BaseScreen screen, TextureRegion body, TextureRegion pressedBody, TextureRegion icon, Rectangle bounds) {
        super(bounds);
        this.screen = screen;
        this.body = body;
        this.pressedBody = pressedBody;
        this.icon = icon;
    }

    /** Replaces the icon. */
    public void setImage(TextureRegion icon) {
        this.icon = icon;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        if (!isShown()) return;
        float scale = getAnimationScale();
        float x = getX() + offsetX + getAnimationOffsetX();
        float y = getY() + offsetY;
        float w = getWidth();
        float h = getHeight();
        float oldColor = batch.getPackedColor();
        if (!isEnabled()) {
            batch.setColor(0.5f, 0.5f, 0.5f, 1);
        } else if (isPressed() && pressedBody == null) {
            batch.setColor(0.7f, 0.7f, 0.7f, 1);
        }
        TextureRegion region = isPressed() && pressedBody != null ? pressedBody : body;
        batch.draw(region, x, y, w / 2, h / 2, w, h, scale, scale, 0);
        if (icon != null) {
            float ih = h * iconPercent / 100f;
            float iw = icon.getRegionWidth() * ih / icon.getRegionHeight();
            batch.draw(icon, x + (w - iw) / 2, y + (h - ih) / 2, iw / 2, ih / 2, iw, ih, scale, scale, 0);
        }
        batch.setPackedColor(oldColor);
    }
}
