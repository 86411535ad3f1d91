/*
 * Holds the discard pile: a face-up current card, a next card flying onto it, and the used cards
 * beneath. setNextCard moves a card to the pile. When that move finishes, or when another card
 * replaces it first, advance pushes the old current into usedCards, promotes next, records its
 * value and suit, notifies the listener and plays the discard sound. addCards flies cards back to
 * the origin, and update drops them as they land, calling checkWaitingCards once none remain.
 * isBusy combines a pending first card, a pending flight and returning cards.
 */
package app.cards;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.game.MainGame;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CardTable {
	public interface Listener{
		public void onCardChanged(Card card);
	}
	/**
	 * True until the first advance. Until then draw shows no pile and isBusy is true.
	 */
	private boolean waitingForFirstCard = true;
	private Game game;
	private Card current;
	private Card next;
	/**
	 * Set while a next card is still flying; advance clears it.
	 */
	private boolean waitingForEffect = false;
	private int visibleCount = 1;
	private int stackSpacing = 0;
	
	private int originX;
	private int originY;
	private int cardWidth;
	private int cardHeight;
	private List<Card> usedCards;
	private List<Card> addedCards;
	/**
	 * Returning cards that landed this frame; update removes them from addedCards after its loop.
	 */
	private List<Card> removedCards;
	
	private int currentX;
	private int targetX;
	private int currentY;
	private int targetY;
	
	private Listener listener;
	/**
	 * Fixed at the origin and one card in size; it does not follow the stack offset.
	 */
	private Rectangle hitArea;
	
	public CardTable(Game game, int originX, int originY, int cardWidth, int cardHeight){
		this.game = game;
		this.originX = originX;
		this.originY = originY;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.usedCards = new ArrayList<Card>();
		this.addedCards = new ArrayList<Card>();
		this.removedCards = new ArrayList<Card>();
		this.visibleCount = 7;
		this.stackSpacing = (int)((float)cardHeight * 1.3f / 100);
		this.hitArea = new Rectangle(originX, originY, cardWidth, (float)cardHeight);
	}

	/**
	 * Keys v, vr, p and pr hold currentX, targetX, currentY and targetY. current and next are
	 * written only when set.
	 */
	public void save(JsonWriter writer){
		try {
			writer.object("table_card");
				writer.set("isWaitForFirstCard", waitingForFirstCard);
				writer.set("isWaitingForEffect", waitingForEffect);
				writer.set("v", currentX);
				writer.set("vr", targetX);
				writer.set("p", currentY);
				writer.set("pr", targetY);
				if (current != null)
					this.current.save(writer, "current");
				if (next != null)
					this.next.save(writer, "next");
				writer.array("used");
				for(Card card: this.usedCards){
					card.save(writer);
				}
				writer.pop();
			writer.pop();
		} catch (IOException e) {
			MainGame.log("GameCardtable Exception", "Message: " + e.getMessage());
		}
	}
	public void setNextCard(Card card){
		setNextCardAnimated(card, .4f);
	}
	/**
	 * If a previous card is still in flight, it is snapped to the top slot and promoted at once,
	 * so it is not lost. The new target slot comes from the usedCards count.
	 */
	public void setNextCardAnimated(Card card, float time){
		card.reset();
		if (next != null){
			next.stopMoving();
			next.setPosition(getStackX(1), getStackY(1));
			next.setSize(getCardWidth(), getCardHeight());
			advance();
		}
		next = card;
		card.moveTo(getStackX(1), getStackY(1), 0, getCardHeight(), time, new Card.Callback() {
			@Override
			public void onFinished(Card card) {
				advance();
			}
		});
		if (next.isAnimating())
			waitingForEffect = true;
	}
	/**
	 * next must be set. The first call clears waitingForFirstCard instead of storing a null
	 * current. For example, after a 5 of suit 2, a value-1 suit-4 card sets targetX/targetY to 1/4
	 * while currentX/currentY stay 5/2.
	 */
	private void advance(){
		if (current != null){
			usedCards.add(current);
		}
		else
			waitingForFirstCard = false;
		
		current = next;
		next = null;
		// a card of suit 4 only changes the target value and suit
		if (current.getSuit() != 4){ 
			currentX = targetX = current.getValue();
			currentY = targetY = current.getSuit();
		}
		else{
			targetX = current.getValue();
			targetY = current.getSuit();
		}
		waitingForEffect = false;
		if (this.listener != null)
			this.listener.onCardChanged(current); 
		
		game.playSound(game.discardSound);
	}
	public void setListener(Listener listener){
		this.listener = listener;
	}
	/**
	 * Each card flies to the origin over 0.4 s; landing only records it, and update does the
	 * removal.
	 */
	public void addCards(List<Card> cards){
		addedCards.addAll(cards);
		for(Card card: cards){
			card.moveTo(getOriginX(), getOriginY(), 0, getCardHeight(), .4f, new Card.Callback() {
				@Override
				public void onFinished(Card card) {
					removedCards.add(card);
				}
			});
		}
	}
	public void setCurrentY(int currentY){
		this.currentY = currentY;
	}
	/**
	 * Sends current back to the origin but keeps it set.
	 */
	public void clear(){
		usedCards.clear();
		if (this.current != null)
			this.current.moveTo(getOriginX(), getOriginY(), 0, getCardHeight(), .4f, null);
		
	}
	public int getCardHeight() {
		return cardHeight;
	}
	/**
	 * current is rebuilt at the origin. A saved next is replayed through setNextCard from its
	 * saved position, so its landing advances it and pushes current into usedCards.
	 */
	public void load(JsonValue data){
		usedCards.clear();
		current = null;
		next = null;
		TextureRegion back = game.getCardBackImage();
		this.waitingForFirstCard = data.getBoolean("isWaitForFirstCard");
		this.waitingForEffect = data.getBoolean("isWaitingForEffect");
		currentX = data.getInt("v");
		targetX = data.getInt("vr");
		currentY = data.getInt("p");
		targetY = data.getInt("pr");
		if (data.has("current")){
			JsonValue curr = data.get("current");
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			current = new Card(game.getCardImage(value, suit), back, originX, originY, cardWidth, cardHeight, value, suit);
			current.reset();
		}
		JsonValue used = data.get("used");
		for(int n = 0; n <= used.size - 1; n ++){
			JsonValue curr = used.get(n);
			int x = curr.getInt("x");
			int y = curr.getInt("y");
			int w = curr.getInt("width");
			int h = curr.getInt("height");
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			float rot = curr.getFloat("rot");
			usedCards.add(new Card(game.getCardImage(value, suit), back, x, y, w, h, value, suit, rot));
		}
		// After the used pile, whose size sets the slot the next card flies to.
		if (data.has("next")){
			JsonValue curr = data.get("next");
			int x = curr.getInt("x");
			int y = curr.getInt("y");
			int w = curr.getInt("width");
			int h = curr.getInt("height");
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			float rot = curr.getFloat("rot");
			setNextCard(new Card(game.getCardImage(value, suit), back, x, y, w, h, value, suit, rot));
		}
		
		
	}
	public List<Card> getUsedCards(){
		return usedCards;
	}
	public int getCurrentY() {
		return currentY;
	}
	public int getUsedCount(){
		return usedCards.size();
	}

	public int getCurrentX() {
		return currentX;
	}
	public int getCardWidth() {
		return cardWidth;
	}
	public int getOriginX() {
		return originX;
	}
	// the pile is offset by one more step for every 7 cards
	public int getStackX(int n){
		int pot = (int)(Math.ceil(((float)this.usedCards.size() + n) / 7));
		return getOriginX() + pot * stackSpacing;
	}
	public int getOriginY() {
		return originY;
	}
	/**
	 * With 13 used cards and n = 1, ceil(14/7) = 2 steps above originY.
	 */
	public int getStackY(int n){
		int pot = (int)(Math.ceil(((float)this.usedCards.size() + n) / 7));
		return getOriginY() + pot * stackSpacing;
	}
	public boolean hasCurrent(){
		return current != null;
	}
	public boolean isTouching(Rectangle hit){
		return this.hitArea.overlaps(hit) || this.hitArea.contains(hit);
	}
	/**
	 * Also true while any returned card is still flying.
	 */
	public boolean isBusy(){
		return waitingForEffect || waitingForFirstCard || addedCards.isEmpty() == false;
	}
	/**
	 * The current card's image, repeated visibleCount times, stands in for the used pile. drawNext
	 * is separate so callers can draw the incoming card in another layer.
	 */
	public void draw(Batch batch){
		if (!waitingForFirstCard && current != null){
			for(int n = 0; n <= visibleCount - 1; n ++){
				batch.draw(current.getRegion(), getOriginX() + stackSpacing * n, getOriginY() + stackSpacing * n, getCardWidth(), getCardHeight());
			}
			current.draw(batch);
		}
		for(Card card: addedCards)
			card.draw(batch);
	}
	public void drawNext(Batch batch){
		if (next != null){
			next.draw(batch);
		}
	}
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}
	public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}
	public boolean onTouchMove(int screenX, int screenY, int pointer) {
		return false;
	}
	/**
	 * Pruning happens after the loop, and checkWaitingCards runs only when the last returning card
	 * has landed.
	 */
	public void update(float delta) {
		if (this.next != null)
			this.next.update(delta);
		if (current != null)
			current.update(delta);
		visibleCount = (int)Math.ceil(usedCards.size() / 7f);
		for(Card card: addedCards)
			card.update(delta);
		if (removedCards.isEmpty() == false){
			addedCards.removeAll(removedCards);
			removedCards.clear();
			if (addedCards.isEmpty()){
				game.checkWaitingCards();
			}
		}
	}
}
