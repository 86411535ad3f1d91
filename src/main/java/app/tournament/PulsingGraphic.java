package app.tournament;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import controls.Button;

import ui.scroll.BaseScreen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Pulsing graphic representing the tournament.
 */
public class PulsingGraphic extends Button{
	
	// Current scale value.
	private float scale = 1.0f;
	/**
	 * Flips at max and min, so the scale runs back and forth between 1.0 and 1.3.
	 */
	private boolean growing = true;
	
	/**
	 * Captured on the first draw only, then restored after every draw.
	 */
	private Matrix4 savedTransform;
	
	/**
	 * Creates a new pulsing graphic object.
	 * @param parent Parent form.
	 * @param up Default tournament background.
	 * @param down Tournament background (down).
	 * @param over Tournament background (over).
	 * @param bounds Tournament button bounds.
	 */
	public PulsingGraphic(BaseScreen parent, TextureRegion up, TextureRegion down,
			TextureRegion over, Rectangle bounds) {
		super(parent, up, down, over, bounds);
	}
	
	@Override
	public void draw(Batch batch, ShapeRenderer camera, float offsetX, float offsetY, float alpha) {
		
		// Flush the batch before changing the transformation.
		batch.end();
		if(savedTransform == null)
			savedTransform = batch.getTransformMatrix().cpy();
		
		// Undoes the offset that scaling about the origin adds: x=100 at scale 1.3 gives -30,
		// keeping the left edge at 100. The next step subtracts half the extra size so the graphic
		// grows from its center.
		float translateX = -(getX() * scale - getX());
		float translateY = -(getY() * scale - getY());
		
		// Translate correctly.
		translateX -= (getWidth() * scale - getWidth()) / 2f;
		translateY -= (getHeight() * scale - getHeight()) / 2f;
		
		batch.getTransformMatrix().translate(translateX, translateY, 0);
		
		// Scale properly.
		batch.getTransformMatrix().scale(scale, scale, 0);
		batch.begin();
		
		// Draw the sprite.
		super.draw(batch, camera, offsetX, offsetY, alpha);
		
		// Restore the transformation.
		batch.end();
		batch.setTransformMatrix(savedTransform);
		batch.begin();
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		// Scaling limits and speed.
		float max = 1.3f;
		float min = 1f;
		float increment = .5f;
		
		if(growing){
			// From rest at min, the pulse starts only while active is set. Once it has left min,
			// it finishes the cycle either way.
			if(scale != min || active){
				scale +=  delta * increment;
				if(scale >= max){
					scale = max;
					growing = false;
				}
			}
		}else{
			scale -= delta * increment;
			if(scale <= min){
				scale = min;
				growing = true;
			}
		}
	}
	
	/**
	 * Starts or stops the pulse. A running cycle still finishes back at the rest scale.
	 * @param pulsing True to pulse.
	 */
	public void setPulsing(boolean pulsing) {
		active = pulsing;
	}
}
