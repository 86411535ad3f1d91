/*
 * Keeps one player's cards and lays them out along one screen edge, chosen by position 0 to 3 with
 * rotations 0, 270, 180 and 90. Subclasses change how cards arrive and how input is handled. This
 * class supplies scoring, the playable-card search, JSON save and load, turn notification, and the
 * fanned layout that addCard and removeCard rerun. The last-card and deck-draw flags live here and
 * are saved with the cards.
 */
package app.cards;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class Hand {
	protected Game table;
	private List<Card> cards;
	
	protected final int position;
	protected String name;
	protected int playerId;
	
	private boolean saidLastCard = false;
	private boolean pickDeckCard = false;
	
	/**
	 * originX, originY and span mark the strip of screen the hand uses; span is its length along
	 * the edge.
	 */
	private int originX;
	private int originY;
	private float span;
	
	/**
	 * Makes onPlayerSelected fire once per turn. It is cleared after the call and set again only
	 * while another player has the turn.
	 */
	private boolean turnPending = true;

	protected int rotation, cardWidth, cardHeight;
	
	protected int selectedIndex = -1;
	protected int selectedOffset = 0;
	
	public Hand(Game table, int playerId, int handPosition, String name) {
		this.table = table;
		this.position = handPosition;
		this.name = name;
		this.cards = new ArrayList<Card>();
		
		this.playerId = playerId;
		this.cardWidth = table.getCardHeight();
		this.cardHeight = table.getCardWidth();
		span = 0;
		
		// Example for position 0 on a 1280-wide screen: integer maths gives span 844 and originX
		// 218, the middle two thirds of the bottom edge. The other positions use half the screen.
		switch(handPosition) {
			case 0:
				rotation = 0;
				span = table.getScreenWidth() * 66 / 100;
				originX = (int) (table.getScreenWidth() - span) / 2;
				originY = 0;
			break;
			case 1:
				rotation = 270;
				span = table.getScreenHeight() * 50 / 100;
				originX = -(cardWidth * 25 / 100);
				originY = (int) (table.getScreenHeight() - span) / 2;
			break;
			case 2:
				rotation = 180;
				span = table.getScreenWidth() * 50 / 100;
				originX = (int) (table.getScreenWidth() - span) / 2;
				originY = table.getScreenHeight() - (cardWidth * 60 / 100);
			break;
			case 3:
				rotation = 90;
				span = table.getScreenHeight() * 50 / 100;
				originX = table.getScreenWidth() - cardWidth + (cardWidth * 25 / 100);
				originY = (int) (table.getScreenHeight() - span) / 2;
			break;
		}
	}
	
	public void resetCards() {
		for (Card finger : cards)
			finger.reset();
	}
	
	public void addCard(Card otherCard) {
		getCards().add(otherCard);
		layoutCards();
	}
	
	public void clearCards() {
    	cards.clear();
	}

	
	public int getCardCount(){
		return getCards().size();
	}
	
	/**
	 * A suit-4 card scores 50, a rank-2 card 20, and any other card its rank. Example: a 2, a 7
	 * and a suit-4 card total 77.
	 */
	public int countPoints() {
		int card, calcPoints = 0;
		for (int i = 0; i <= cards.size() - 1; i++){
			card = cards.get(i).getSuit();
			if (card == 4)
				card = 50;
			else {
				card = cards.get(i).getRank();
				if (card == 2)
					card = 20;
			}
			calcPoints += card;
		}
		return calcPoints;
	}
	
	/**
	 * Both flags are overwritten from the JSON. Cards are appended through addCard, so a
	 * subclass's addCard runs for each one and existing cards are kept.
	 */
	public void readJson(JsonValue cardStash) {
		saidLastCard = cardStash.getBoolean("said_lastcard");
		pickDeckCard = cardStash.getBoolean("pick_deckcard");
		
    	TextureRegion backCard = table.getCardBackImage();
    	
    	JsonValue cardArray = cardStash.get("cards"), jsonCard;
    	
    	int cardX, cardY, cardWidth, cardHeight, cardVal, cardSuit;
    	float cardAngle;
    	
		for (int i = 0; i <= cardArray.size - 1; i++) {
			jsonCard = cardArray.get(i);
			cardX = jsonCard.getInt("x");
			cardY = jsonCard.getInt("y");
			cardWidth = jsonCard.getInt("width");
			cardHeight = jsonCard.getInt("height");
			cardVal = jsonCard.getInt("v");
			cardSuit = jsonCard.getInt("p");
			cardAngle = jsonCard.getFloat("rot");
			
    		addCard(new Card(table.getCardImage(cardVal, cardSuit),
    				backCard, cardX, cardY, cardWidth, cardHeight, cardVal, cardSuit, cardAngle));
		}
	}
	
	public List<Card> getCards() {
		return cards;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getPlayerId() {
		return playerId;
	}
	
	/**
	 * A special card is rank 2 or suit 4, the same cards findPlayableCard accepts while cards are
	 * accumulated.
	 */
	public boolean hasSpecial() {
		int card;
		for (int i = 0; i <= cards.size() - 1; i++) {
			card = cards.get(i).getRank();
			if (card == 2 || cards.get(i).getSuit() == 4)
				return true;
		}
		return false;
	}
	
	
	/**
	 * With nothing accumulated, a card matches the table's current rank or suit, or has suit 4.
	 * While numAccum is above zero only suit 4 or rank 2 qualify. Returns the first match in hand
	 * order, or null.
	 */
	public Card findPlayableCard() {
		int cardRank = table.getTable().getCurrentX(),
			cardSuit = table.getTable().getCurrentY(),
			numAccum = table.getAccumulatedCards();
		
		for (Card fingerCard : getCards())
			if (((numAccum == 0) && ((fingerCard.getRank() == cardRank) || (fingerCard.getSuit() == cardSuit) || (fingerCard.getSuit() == 4)))
						|| ((numAccum > 0) && ((fingerCard.getSuit() == 4) || (fingerCard.getRank() == 2))))
				return fingerCard;
		
		return null;
	}
	
	public boolean isPickDeckCard() {
		return pickDeckCard;
	}
	
	public boolean isSaidLastCard() {
		return saidLastCard;
	}
	
	
	
	
	
	public void draw(Batch gpuBatch, ShapeRenderer viewMain) {
		for (Card finger : cards)
			finger.draw(gpuBatch);
	}
	
	public void drawSelected(Batch batch, ShapeRenderer camera) {
		
	}
	
	public boolean onMouseDown(int mouseX, int mouseY) {
		return false;
	}
	
	public boolean onMouseDrag(int mouseX, int mouseY) {
		return false;
	}
	
	public boolean onMouseUp(int mouseX, int mouseY) {
		return false;
	}
	
	/**
	 * Notifies the table on the first frame of this player's turn that allows interaction, then
	 * advances every card's animation.
	 */
	public void updateFrame(float delta) {
    	if (table.getCurrentTurn() == getPlayerId()) {
    		if (table.canInteract() && turnPending) {
    			table.onPlayerSelected(this);
    			turnPending = false;
    		}
    	} else
    		turnPending = true;
    	
		for (Card finger : cards)
			finger.update(delta);
	}
	
	/**
	 * If span / count exceeds cardHeight, cards sit one card apart and centred. Otherwise the step
	 * shrinks so the first and last card still fit the span. Example: span 844, cardHeight 100 and
	 * 10 cards give total 84.4 and step 84.4 - 15.6 / 9 ≈ 82.7, ending exactly at 844.
	 */
	public void layoutCards() {
		int count = cards.size();
		if (count <= 0) return;
		float ofsX = originX,
				ofsY = originY;
		
		float deltaX = 0, deltaY = 0, total, step, padding;
		
		total = (span / count);
		
		int rotationShift;
		boolean alternate;
		
		if (total > cardHeight) {
			// cards fit side by side, centred within the span
			step = cardHeight;
			padding = (span - count * step) / 2.0f;
			alternate = true;
		} else {
			// cards overlap so that they fit within the span
			step = total - (cardHeight - total) / (count - 1);
			padding = 0;
			alternate = false;
		}
		
		// Positions 1 and 2 start at the far end and use negative steps. rotationShift recentres
		// rotated cards by half the width-height difference.
		switch(position) {
			case 0:
				ofsX += padding;
				deltaX = step;
			break;
			case 1: {
				rotationShift = (cardWidth - cardHeight) / 2;
				float lastY = originY + span - cardHeight - rotationShift;
				ofsY = alternate ? lastY - padding : lastY;
				ofsX += rotationShift;
				deltaY = -step;
			} break;
			case 2: {
				float lastX = originX + span - cardHeight;
				ofsX = alternate ? lastX - padding : lastX;
				deltaX = -step;
			} break;
			case 3: {
				rotationShift = (cardWidth - cardHeight) / 2;
				ofsY = originY - rotationShift + padding;
				ofsX += rotationShift;
				deltaY = step;
			} break;
		}
		int cardId = 0;	
		
		for (Card finger : cards) {
			// Cards still animating are skipped and keep their current motion. The selected card
			// is raised by selectedOffset.
			if (!finger.isAnimating())
				finger.moveTo(ofsX, ofsY + (cardId == selectedIndex ? selectedOffset : 0), rotation, cardWidth, null);
			
			ofsX += deltaX;
			ofsY += deltaY;
			
			cardId++;
		}
	}
	
	
	
	/**
	 * Drawing from the deck also drops the last-card declaration when more than one card is held.
	 */
	public void setPickDeckCard() {
		pickDeckCard = true;
		resetLastCardSaid();
	}
	
	public void writeJson(JsonWriter json) {
		// The first pop() closes the "cards" array and the second closes the player object. Any
		// exception is only logged.
		try {
			json.object()
				.set("player_id", playerId)
				.set("player_position", position)
				.set("player_name", name)
				.set("said_lastcard", saidLastCard)
				.set("pick_deckcard", pickDeckCard);
			
			json.array("cards");
				for (Card card : cards)
					card.writeJson(json);
			json.pop();
			
			json.pop();
		} catch (Exception ex) { table.log("putJsonData", ex.getMessage()); }
	}
	
	
	/**
	 * Returns whether the card was present; the layout reruns either way.
	 */
	public boolean removeCard(Card other) {
		boolean result = getCards().remove(other);

		layoutCards();
		return result;
	}
	
	/**
	 * With one card or none, the declaration stands.
	 */
	public void resetLastCardSaid() {
		if (cards.size() > 1)
			saidLastCard = false;
	}
	
	public void clearPickDeckCard() {
		pickDeckCard = false;
	}
	
	public void setSaidLastCard() {
		saidLastCard = true;
	}
}
