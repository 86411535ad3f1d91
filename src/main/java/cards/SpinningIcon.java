/*
 * Square icon that turns 360 degrees per second of the dt values passed to rotate.
 */
package cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.widget.SpriteButton;

public class SpinningIcon
{
    private SpriteButton image;
    private int angle;

    public SpinningIcon(TextureRegion tr, int x, int y, int dim)
    {

        // The image is 80% of dim, left-aligned at x and raised by the remaining 20%: dim 50 gives
        // a 40 px image at y + 10.
        int imgDim = (dim * 80) / 100;

        image = new SpriteButton(tr, x, (y + (dim - imgDim)), imgDim, imgDim);

    }

    public void draw(Batch batch, ShapeRenderer viewport, float parentAlpha, float offsetX, float offsetY)
    {
        image.draw(batch, viewport, parentAlpha, offsetX, offsetY);
    }

    public void rotate(float dt)
    {
        angle = (int) (angle + (360 * dt)) % 360;
        image.setRotation(angle);
    }


}
