package app.cards;

import d2.o_2;
import ui.Label;
import r1.b_2;
import r1.a_2;
import r1.j_2;
import r1.m_2;

/**
 * Shows the table's current value as a number beside an image picked by current suit. Hidden until
 * the table has a current card.
 */
public class DeckCounter {

	private m_2[] cardImages;
	private Game game;
	private CardTable cardTable;
	private Label valueLabel;
	private int margin;
	private j_2 cardSprite;
	private int lastValue = -1;
	private int lastImage = -1;
	private boolean started = false;
	
	public DeckCounter(Game game, CardTable table, m_2[] images, m_2 back, b_2 font){
		this.game = game;
		this.cardTable = table;
		this.cardImages = images;
		// 2% of screen height: 720 gives 14.
		this.margin = game.getScreenHeight() * 2 / 100;
		
		int y = game.getScreenHeight() - margin;
		int size = game.getScreenHeight() * 12 / 100;
		valueLabel = new Label(font, "1", margin * 2, y, size, 0, 8, false);
		
		size = game.getScreenHeight() * 13 / 100;
		m_2 def = images[0];
		// keep the image's aspect ratio at the given height
		int w = (int)(def.c() * ((float)size / def.b()));
		int h = size;
		y = game.getScreenHeight() - size - margin;
		cardSprite = new j_2(images[0]);
		cardSprite.O(w, h);
		cardSprite.K(0, y);
	}
	public void draw(a_2 batch, o_2 camera){
		if (!started) return;
		valueLabel.draw(batch, camera, 0);
		cardSprite.q(batch);
	}
	public void drawForeground(a_2 batch, o_2 camera){
		
	}
	public void update(float delta){
		if (!started){
			if (!cardTable.hasCurrent()) return;
			started = true;
		}
		
		// cardImages is indexed by currentY, so it needs an entry for every suit value. -1 forces
		// the first update.
		if (cardTable.getCurrentY() != lastImage){
			lastImage = cardTable.getCurrentY();
			cardSprite.m(cardImages[lastImage]);
		}
		
		if (cardTable.getCurrentX() != lastValue){
			lastValue = cardTable.getCurrentX();
			valueLabel.setText(String.valueOf(lastValue));
			// The label's width changes with its text, so the image is moved to stay right of it.
			cardSprite.P(valueLabel.getX() + valueLabel.getWidth() + margin);
		}
	}
}
