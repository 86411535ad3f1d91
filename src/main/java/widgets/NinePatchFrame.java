/*
 * Draws one texture region stretched over an actor's bounds as a 3x3 grid. The constructor cuts
 * the region into nine equal thirds once, and draw lays them out with corners, stretched edges and
 * a stretched center. The corner size used when drawing comes from the actor's own size,
 * recomputed in setBounds, not from the source image, so resizing also rescales the corners.
 */
package widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws an image split into nine patches so that it fills the bounds of the frame
 */
public class NinePatchFrame extends Actor {

    /**
     * Indexed [row][column]. Row 0 is cut from the top of the source region and drawn at the top
     * of the actor.
     */
    private TextureRegion[][] patches;
    private float cornerWidth, cornerHeight;

    public NinePatchFrame(TextureRegion image, Rectangle bounds) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // image can have rounded corners - set the size to 1/3 of the image
        int cWidth = (int) (image.getRegionWidth() / 3f);
        // Truncation drops the remainder. For example, a 100-pixel-wide region gives 33-pixel
        // cuts, the right column starts at 67, and column 66 is never drawn.
        int cHeight = (int) (image.getRegionHeight() / 3f);
        patches = new TextureRegion[3][3];
        patches[0][0] = new TextureRegion(image, 0, 0, cWidth, cHeight);
        patches[0][1] = new TextureRegion(image, cWidth, 0, cWidth, cHeight);
        patches[0][2] = new TextureRegion(image, image.getRegionWidth() - cWidth, 0, cWidth, cHeight);
        patches[1][0] = new TextureRegion(image, 0, cHeight, cWidth, cHeight);
        patches[1][1] = new TextureRegion(image, cWidth, cHeight, cWidth, cHeight);
        patches[1][2] = new TextureRegion(image, image.getRegionWidth() - cWidth, cHeight, cWidth, cHeight);
        patches[2][0] = new TextureRegion(image, 0, image.getRegionHeight() - cHeight, cWidth, cHeight);
        patches[2][1] = new TextureRegion(image, cWidth, image.getRegionHeight() - cHeight, cWidth, cHeight);
        patches[2][2] = new TextureRegion(image, image.getRegionWidth() - cWidth, image.getRegionHeight() - cHeight, cWidth, cHeight);

        // These image-based sizes are overwritten by the setBounds call below.
        cornerWidth = patches[0][0].getRegionWidth();
        cornerHeight = patches[0][0].getRegionHeight();

        // Re-applies the current bounds so the override sets the corners to a third of the actor
        // again, replacing the image-based sizes set just above.
        setBounds(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);

        // For example, a 300 by 90 actor gives 100 by 30 corners, which leaves a 100 by 30 center.
        cornerWidth = getWidth() / 3f;
        cornerHeight = getHeight()/ 3f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());

        // Batch y grows upward, so the top row sits at y + height - cornerHeight and the bottom
        // row at y.
        batch.draw(patches[0][0], getX(), getY() + getHeight() - cornerHeight, cornerWidth, cornerHeight);
        batch.draw(patches[0][1], getX() + cornerWidth, getY() + getHeight() - cornerHeight,
                getWidth() - cornerWidth*2f, cornerHeight);
        batch.draw(patches[0][2], getX() + getWidth() - cornerWidth, getY() + getHeight() - cornerHeight, cornerWidth,
                cornerHeight);

        batch.draw(patches[1][0], getX(), getY() + cornerHeight, cornerWidth, getHeight()
                - cornerHeight*2f);
        batch.draw(patches[1][1], getX() + cornerWidth, getY() + cornerHeight, getWidth() - cornerWidth*2f,
                getHeight() - cornerHeight*2f);
        batch.draw(patches[1][2], getX() + getWidth() - cornerWidth, getY() + cornerHeight, cornerWidth, getHeight() -
                cornerHeight*2f);

        batch.draw(patches[2][0], getX(), getY(), cornerWidth, cornerHeight);
        batch.draw(patches[2][1], getX() + cornerWidth, getY(), getWidth() - cornerWidth*2, cornerHeight);
        batch.draw(patches[2][2], getX() + getWidth() - cornerWidth, getY(), cornerWidth, cornerHeight);
    }
}
