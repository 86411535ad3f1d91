/*
 * Shows in the top-left corner the table's currentX as a number, followed by the entry of images
 * at index currentY. Nothing is drawn until the table has a current card; after that, update
 * changes the text and image only when those values change.
 */
package app.cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import text.Label;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DeckCounter {

	private TextureRegion[] cardImages;
	private Game game;
	private CardTable cardTable;
	private Label valueLabel;
	private int margin;
	private Sprite cardSprite;
	private int lastValue = -1;
	private int lastImage = -1;
	private boolean started = false;
	
	public DeckCounter(Game game, CardTable table, TextureRegion[] images, TextureRegion back, BitmapFont font){
		this.game = game;
		this.cardTable = table;
		this.cardImages = images;
		// All sizes scale with screen height. At 720, the margin is 14, the label is 86 px tall at
		// y 706, and the sprite is 93 px tall with its width scaled from images[0].
		this.margin = game.getScreenHeight() * 2 / 100;
		
		int y = game.getScreenHeight() - margin;
		int size = game.getScreenHeight() * 12 / 100;
		valueLabel = new Label(font, "1", margin * 2, y, size, 0, 8, false);
		
		size = game.getScreenHeight() * 13 / 100;
		TextureRegion def = images[0];
		// keep the image's aspect ratio at the given height
		int w = (int)(def.getRegionWidth() * ((float)size / def.getRegionHeight()));
		int h = size;
		y = game.getScreenHeight() - size - margin;
		cardSprite = new Sprite(images[0]);
		cardSprite.setSize(w, h);
		cardSprite.setPosition(0, y);
	}
	public void draw(Batch batch, ShapeRenderer camera){
		if (!started) return;
		valueLabel.render(batch, camera, 0);
		cardSprite.draw(batch);
	}
	public void drawForeground(Batch batch, ShapeRenderer camera){
		
	}
	public void update(float delta){
		if (!started){
			if (!cardTable.hasCurrent()) return;
			started = true;
		}
		
		if (cardTable.getCurrentY() != lastImage){
			lastImage = cardTable.getCurrentY();
			// currentY indexes images, so the array must cover every value currentY takes.
			cardSprite.setRegion(cardImages[lastImage]);
		}
		
		if (cardTable.getCurrentX() != lastValue){
			lastValue = cardTable.getCurrentX();
			valueLabel.setText(String.valueOf(lastValue));
			// The sprite is moved right of the label each time the text, and so its width,
			// changes.
			cardSprite.setX(valueLabel.getX() + valueLabel.getWidth() + margin);
		}
	}
}
