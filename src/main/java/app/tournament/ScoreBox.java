package app.tournament;

import app.game3.AvatarFactory;

import app.widget.SpriteButton;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import text.Label;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * A box with a slot panel and the score obtained.
 */
public class ScoreBox {
	
	private int score = 0;
	private Rectangle bounds;
	
	// Background texture.
	private TextureRegion background;
	
	// The slot panel.
	private SpriteButton panel;
	private Label label;
	private int labelX, labelY;
	
	/**
	 * Creates a new score box.
	 * @param background Score box background.
	 * @param slotTexture Slot background.
	 * @param bounds Score box bounds.
	 */
	public ScoreBox(TextureRegion background, TextureRegion slotTexture, Rectangle bounds){
		
		this.background = background;
		
		int padding = (int)(bounds.getHeight() * 22 / 100);
		// The height is cast to int before the multiply. A height of 100 gives padding 22 and a 70
		// px slot, centered 15 from bounds.y.
		int slotSize = 70 * (int)bounds.getHeight() / 100;
		
		// Place the slot.
		panel = new SpriteButton(slotTexture, (int)bounds.getX() + padding,
				(int)(bounds.getY() + (bounds.getHeight() - slotSize) / 2f),
				slotSize, slotSize);
		
		// Keeps x and y but truncates width and height to whole pixels.
		this.bounds = new Rectangle(bounds.getX(), bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
		
		// Place the score label.
		int labelFontSize = ((int)panel.getHeight()) / 2;
		int labelX = (int)(panel.getX() + panel.getWidth() + padding*25/100);
		int labelY = (int)(bounds.getY() + padding + labelFontSize);
		int labelWidth = (int)(bounds.getWidth() - panel.getWidth() - padding*2);
		int labelHeight = labelFontSize;
		
		// Shows "-" until setScore is called.
		label = new Label(AvatarFactory.createSprite("Oswald_FT_bold_%d.fnt", labelFontSize),
				"-", labelX, labelY, labelHeight, labelWidth, 8, false);
		label.setColor(Color.WHITE);
		
		// Recalculate label position.
		this.labelX = labelX + labelWidth / 2;
		// The label height cancels out, so this is the vertical center of the box: bounds.y +
		// height/2.
		this.labelY = (int)(bounds.getY() + label.getHeight() / 2 + (bounds.getHeight() - label.getHeight()) / 2);
		
		// Force to match label in the center.
		label.setPosition((int)(this.labelX - label.getWidth() / 2), (int)(this.labelY + label.getHeight() / 2));
	}

	/**
	 * Gets the score obtained.
	 * @return Score obtained.
	 */
	public int getScore() {
		return score;
	}
	
	/**
	 * Draws the score box.
	 * @param batch Game Batch to draw on.
	 * @param camera Camera used to render the game graphics.
	 */
	public void draw(Batch batch, ShapeRenderer camera){
		batch.draw(background, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		
		panel.render(batch, camera, 0.0f);
		label.render(batch, camera, 0.0f);
	}
	
	/**
	 * Places the score.
	 * @param score Score to place.
	 */
	public void setScore(int score){
		this.score = score;
		label.setText("" + score);
		// The text width changes with the score, so the label is recentered on labelX each time.
		label.setPosition((int)(labelX - label.getWidth() / 2),
				(int)(labelY + label.getHeight() / 2));
	}
}
