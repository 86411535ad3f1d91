/*
 * Scene2d actor that draws one image stretched to its bounds. The image comes from either a
 * SlotImage obtained through AvatarManager or a plain TextureRegion. setTexture and setRegion each
 * clear the other source, and drawAt prefers the texture when both are set. All hit tests use the
 * actor's own rectangle with inclusive edges.
 */
package cards;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.game3.AvatarManager;

public class ImageWidget extends Actor
{
    private SlotImage texture;
    private TextureRegion region;

    public ImageWidget(int x, int y, int dim)
    {
        setPosition(x, y);
        setSize(dim, dim);
        texture = null;
        region = null;
    }

    public ImageWidget(String textureName, int x, int y, int dim)
    {
        setPosition(x, y);
        setSize(dim, dim);

        region = null;

        // A name ending in "_big" loads a temporary image keyed by its second underscore-separated
        // part: "player_7_big" gives "7". Any exception while loading falls back to the "error"
        // avatar.
        if (textureName != null && textureName.endsWith("_big"))
        {
            try
            {
                String base = textureName.split("_")[1];
                texture = AvatarManager.getInstance().loadTemporary(base);
            }
            catch (Exception ecx)
            {
                texture = AvatarManager.getInstance().getAvatar("error");
            }
        }
        else
        {
            texture = AvatarManager.getInstance().getAvatar(textureName);
        }
    }

    /**
     * Position and size stay at the Actor defaults of zero, so nothing visible is drawn until the
     * widget is sized.
     */
    public ImageWidget(TextureRegion r)
    {

        region = r;
    }

    public ImageWidget(TextureRegion tex, int x, int y, int dim)
    {
        setPosition(x, y);
        setSize(dim, dim);
        texture = null;
        region = tex;
    }

    public void setTexture(SlotImage tex)
    {
        region = null;
        texture = tex;
    }

    /**
     * @return The height as it should be in pixels
     */
    public int getIntHeight()
    {
        return (int) getHeight();
    }

    @Override
    public void draw(Batch b, float parentAlpha)
    {
        drawSelf(b);
    }

    public SlotImage getTexture()
    {
        return texture;
    }

    /**
     * Only the SlotImage counts, so a widget showing just a region reports empty.
     */
    public boolean isEmpty()
    {
        return (texture == null || getTexture().isEmpty());
    }

    public boolean contains(int x, int y)
    {
        // x and y are in the same space as getX/getY, and points on the edges count as inside.
        return (x >= getX() && x <= getX() + getWidth() &&
                y >= getY() && y <= getY() + getHeight());
    }

    public void drawSelf(Batch b)
    {
        drawAt(b, 0, 0);
    }

    public void drawAt(Batch b, float x, float y)
    {
        if (texture != null)
            b.draw(texture.getRegion(), getX() + x, getY() + y, getWidth(), getHeight());
        else if (region != null)
            b.draw(region, getX() + x, getY() + y, getWidth(), getHeight());
    }

    public boolean isInside(int x, int y)
    {
        return (contains(x, y));
    }

    public boolean isInsideArea(int x, int y)
    {
        return (contains(x, y));
    }

    public boolean isInsideBounds(int x, int y)
    {
        return (contains(x, y));
    }

    public void setRegion(TextureRegion region)
    {
        this.region = region;
        texture = null;
    }
}
