/*
 * Draws a fixed body, an optional pressed body and a replaceable icon through Actor's drawBody, so
 * pressing, disabling and animations are all handled there.
 */
package controls;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import ui.scroll.BaseScreen;

/**
 * An image button: a body stretched over its bounds and an optional icon centred on it.
 */
public class Button extends Actor {
    protected TextureRegion body;
    protected TextureRegion pressedBody;
    protected TextureRegion icon;
    /** On/off switch for a subclass's own effect (PulsingGraphic's pulse); the button ignores it. */
    protected boolean active;

    public Button(BaseScreen screen, TextureRegion body, TextureRegion pressedBody, TextureRegion icon, Rectangle bounds) {
        super(bounds);
        this.body = body;
        this.pressedBody = pressedBody;
        this.icon = icon;
    }

    /** Replaces the icon. */
    public void setImage(TextureRegion icon) {
        // The new icon shows from the next draw, sized by iconPercent.
        this.icon = icon;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        if (!isShown()) return;
        // A null pressedBody makes drawBody darken the normal body while held; a null icon draws
        // the body alone.
        drawBody(batch, body, pressedBody, icon, offsetX, offsetY);
    }
}
