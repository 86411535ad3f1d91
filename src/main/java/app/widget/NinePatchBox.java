/*
 * Draws one texture region as a nine-slice box stretched over a rectangle. The constructor cuts
 * the region once into a 3x3 grid. When drawn, the corners keep a fixed size, the edges stretch
 * along one axis and the centre stretches along both. The getters and draw all read the held
 * bounds, so a resize takes effect on the next draw.
 */
package app.widget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

public class NinePatchBox extends Widget {
 
    private Rectangle bounds;
    private TextureRegion[] patches;
    private int cornerWidth;
    private int cornerHeight;
 
    public NinePatchBox(TextureRegion region, int x, int y, int width, int height) {
        this(region, new Rectangle(x, y, width, height));
    }
 
    public NinePatchBox(TextureRegion region, Rectangle bounds) {
        super();
        this.bounds = bounds;
 
        // Corner cells are a third of the region in texture pixels, so a 30x30 region splits into
        // 10x10 cells.
        this.cornerWidth = region.getRegionWidth() / 3;
        this.cornerHeight = region.getRegionHeight() / 3;
 
        TextureRegion[][] patchRegions = region.split(cornerWidth, cornerHeight);
        // The clamp runs after split so the grid keeps the texture cell size and only the drawn
        // corners shrink. bounds must be set first because getHeight reads it. A 24-wide box gives
        // cornerWidth min(10, 8) = 8.
        this.cornerHeight = (int) Math.min(cornerHeight, this.getHeight() / 3.0f);
        this.cornerWidth = (int) Math.min(cornerWidth, this.getWidth() / 3.0f);
 
        // The cells are stored row by row from the top of the region, so indices 0-2 are the top
        // row and 6-8 the bottom row.
        this.patches = new TextureRegion[9];
        int i = 0;
        for (int y = 0; y <= patchRegions.length - 1; y++) {
            for (int x = 0; x <= patchRegions[y].length - 1; x++) {
                patches[i++] = patchRegions[y][x];
            }
        }
    }
 
    @Override
    public float getHeight() {
        return bounds.getHeight();
    }
 
    @Override
    public float getWidth() {
        return bounds.getWidth();
    }
 
    @Override
    public float getX() {
        return bounds.getX();
    }
 
    @Override
    public float getY() {
        return bounds.getY();
    }
 
    @Override
    public void draw(Batch batch, ShapeRenderer camera, float deltaTime, float originX, float originY) {
        // The y axis points up, so cells 6-8 are drawn at the bottom and 0-2 at the top. Edges and
        // centre span the box size minus both corners.
        batch.draw(patches[6], originX + getX(), originY + getY(), cornerWidth, cornerHeight);
        batch.draw(patches[7], originX + getX() + cornerWidth, originY + getY(), getWidth() - cornerWidth * 2, cornerHeight);
        batch.draw(patches[8], originX + getX() + getWidth() - cornerWidth, originY + getY(), cornerWidth, cornerHeight);
        batch.draw(patches[3], originX + getX(), originY + getY() + cornerHeight, cornerWidth, getHeight() - cornerHeight * 2);
        batch.draw(patches[4], originX + getX() + cornerWidth, originY + getY() + cornerHeight, getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2);
        batch.draw(patches[5], originX + getX() + getWidth() - cornerWidth, originY + getY() + cornerHeight, cornerWidth, getHeight() - cornerHeight * 2);
        batch.draw(patches[0], originX + getX(), originY + getY() + (getHeight() - cornerHeight), cornerWidth, cornerHeight);
        batch.draw(patches[1], originX + getX() + cornerWidth, originY + getY() + (getHeight() - cornerHeight), getWidth() - cornerWidth * 2, cornerHeight);
        batch.draw(patches[2], originX + getX() + getWidth() - cornerWidth, originY + getY() + (getHeight() - cornerHeight), cornerWidth, cornerHeight);
    }
 
    public void resize(int width, int height) {
        bounds.setSize(width, height);
        // This takes the minimum with the current corner size, so corners shrink for a smaller box
        // but keep that size if the box grows again.
        this.cornerHeight = (int) Math.min(cornerHeight, this.getHeight() / 3.0f);
        this.cornerWidth = (int) Math.min(cornerWidth, this.getWidth() / 3.0f);
    }
}
