/*
 * Drives a hand from numbered actions given as an id and a text payload, and forwards each action
 * to the table. It also shows a PlayerBadge near the hand's edge, and this class starts, stops or
 * fills the badge's countdown. Pointer presses and releases reach the badge before the base
 * handlers.
 */
package app.cards;

import app.game2.PlayerBadge;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;

public class WidgetHand extends Hand {
	private PlayerBadge widget;
	
	public WidgetHand(Game table, int playerId, int handIndex, String playerName, String playerPicture) {
		super(table, playerId, handIndex, playerName);
		
		// The badge is 12% of the screen height and the edge a fifth of that. Example: 800 gives 96 and 19.
		// Index 0 leaves the badge at 0,0.
		int widgetSize = table.getApp().getScreenHeight() * 12 / 100,
			edgeSize = widgetSize / 5;

		int nameX = 0,
			nameY = 0;

		switch(handIndex) {
			case 1:
				// The badge centre sits an edge plus half a badge in from the screen edge: 19 + 48
				// = 67 pixels in the 800 example.
				nameX = 0 + edgeSize + widgetSize / 2;
				nameY = table.getApp().getScreenHeight() / 2;
			break;
			case 2:
				nameX = table.getApp().getScreenWidth() / 2;
				nameY = 0 + table.getApp().getScreenHeight() - edgeSize - widgetSize / 2;
			break;
			case 3:
				nameX = 0 + table.getApp().getScreenWidth() - edgeSize - widgetSize / 2;
				nameY = table.getApp().getScreenHeight() / 2;
			break;
		}
		
		widget = new PlayerBadge(table, playerId, playerPicture, playerName, nameX, nameY, widgetSize);
	}
	
	public void updateWidget() {
		widget.stopCountdown();
	}
	
	/**
	 * Ids 0 to 5 map to table moves and 20 starts the badge countdown; any other id does nothing.
	 */
	public void applyAction(int actionId, String actionData) {
		Card card;
		switch(actionId) {
			case 0: {
				// The payload for id 0 is "rank,suit", for example "7,2". The first card in hand
				// with both values is passed to the table; card stays null when none matches.
				String[] tokens = actionData.split(",");
				
				int thisRank = Integer.parseInt(tokens[0]),
						thisSuit = Integer.parseInt(tokens[1]);
				
				card = null;

				for (Card fingerCard : getCards()) {
					if (fingerCard.getRank() == thisRank && fingerCard.getSuit() == thisSuit) {
						card = fingerCard;
						break;
					}
				}
				
				table.tryPutCard(this, card);
			} break;
			case 1:
				table.playLastCard(this);
			break;
			case 2:
				table.tryPass(this);
			break;
			case 3:
				table.drawCardFor(this);
			break;
			case 4:
				// Id 4 carries only the suit number as its payload.
				int chosenSuit = Integer.parseInt(actionData);
		
				table.chooseSuit(this, chosenSuit);
			break;
			case 5:
				table.onPlayerAccumulate(this);
			break;
			
			case 20:
				widget.startCountdown();
			break;
		}
	}
	
	public void hideWidget() {
		widget.showFullCountdown();
	}
	
	@Override
	public void addCard(Card other) {
		// The card is attached to the hand before the base class adds it and reruns the layout.
		other.attachToHand();
		super.addCard(other);
	}
	
	@Override
	public boolean onMouseDown(int theX, int theY) {
		widget.touchDown(theX, theY);
		return super.onMouseDown(theX, theY);
	}
	
	@Override
	public boolean onMouseUp(int theX, int theY) {
		widget.touchUp(theX, theY);
		return super.onMouseUp(theX, theY);
	}
	
	
	@Override
	public void draw(Batch gpuBatch, ShapeRenderer viewMain) {
		super.draw(gpuBatch, viewMain);
		
		widget.draw(gpuBatch, viewMain, Gdx.graphics.getDeltaTime());
	}
	
	@Override
	public void updateFrame(float delta) {
		super.updateFrame(delta);
	}
}
