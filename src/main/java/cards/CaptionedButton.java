/*
 * Draws a square icon above a white one-line caption inside a fixed rectangle, and spins the icon
 * while enabled. The constructor lays out icon and label as fractions of the height and leaves the
 * widget enabled. A disabled widget neither draws nor animates. setIcon either swaps the image or
 * hides it, and can freeze the spin.
 */
package cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import text.Label;
import app.widget.SpriteButton;
import app.game3.AvatarFactory;
import ui.scroll.Widget;

public class CaptionedButton extends Widget
{
    private int originX, originY, width, height;
    private Label label;
    private SpriteButton iconView;
    /**
     * enabled starts false, but the constructor calls enable, so a new widget is active.
     */
    private boolean enabled = false,     // Whether the button is active or not
            lockAngle = false,
            iconVisible = true;
    /**
     * Current spin in whole degrees, kept in 0..359.
     */
    private int iconAngle;
    /**
     * Vertical shift added to both icon and caption while drawing; nonzero only while the icon is
     * hidden.
     */
    private int iconOffset;

    public CaptionedButton(TextureRegion icon, String text, int x, int y, int w, int h)
    {
        originX = x;
        originY = y;
        width = w;
        height = h;

        // icon, then text

        // icon
        int iconDim = (h * 60) / 100;
        iconView = new SpriteButton(icon, originX + (width - iconDim) / 2,
                originY + (((h * 90) / 100) - iconDim), iconDim, iconDim);

        // text
        int fontDim = (height * 20) / 100;
        label = new Label(
                AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontDim),
                text, originX, originY + (((height * 55) / 100) - fontDim) / 2,
                fontDim, width, 1, true);
        label.setColor(Color.WHITE);
        // icon
        iconVisible = true;
        iconOffset = 0;


        enable();
    }

    @Override
    public float getHeight()
    {
        return height;
    }

    @Override
    public float getWidth()
    {
        return width;
    }

    @Override
    public float getX()
    {
        return originX;
    }

    @Override
    public float getY()
    {
        return originY;
    }

    @Override
    public void render(Batch batch, ShapeRenderer viewport, float parentAlpha)
    {
        draw(batch, viewport, parentAlpha, 0, 0);
    }

    @Override
    public void draw(Batch batch, ShapeRenderer viewport, float parentAlpha, float offsetX, float offsetY)
    {
        if (!isEnabled())
            return;
        if (iconVisible)
            iconView.draw(batch, viewport, parentAlpha, offsetX, offsetY + iconOffset);
        label.draw(batch, viewport, parentAlpha, offsetX, offsetY + iconOffset);
    }

    @Override
    public void update(float dt)
    {
        if (!isEnabled())
            return;
        // A locked angle or a hidden icon stops the spin. iconAngle keeps its last value, so a
        // later unlocked spin continues from it.
        if (!lockAngle && iconVisible)
        {
            // Adds 360 × dt degrees, truncated to an int, and wraps at 360: dt = 0.5 starting from
            // 300 gives 480 % 360 = 120.
            iconAngle = (int) (iconAngle + (360 * dt)) % 360;
            iconView.setRotation(iconAngle);
        }
    }

    public void disable()
    {
        enabled = false;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setIcon(TextureRegion icon, boolean lockAngle)
    {
        if (icon != null)
        {
            iconVisible = true;
            iconOffset = 0;
            iconView.setImage(icon);
        }
        else
        {
            iconVisible = false;
            // With no icon, the caption is drawn half the icon height higher.
            iconOffset = (int) (iconView.getHeight() / 2.0f);
        }


        this.lockAngle = lockAngle;
        // Locking sets the displayed rotation back to 0, but the stored iconAngle is left as it
        // was.
        if (lockAngle)
        {
            iconView.setRotation(0);
        }
    }

    public void setText(String t)
    {
        label.setText(t);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void enable()
    {
        enabled = true;
    }

}
