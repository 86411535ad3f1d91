/*
 * Keeps the face-down draw pile: it builds or loads the cards, deals them from the top, flies
 * returned cards back onto it, and runs a mix animation in which one extra card back slides
 * sideways and back. Callers run update then draw each frame. During a join, update only moves the
 * flying cards; otherwise it swings pulseValue and advances the timer. Touch is two-step:
 * onTouchDown on the pile sets tapPending, and the next tapDeck inside the pile fires
 * onDeckTapped. Pile and flight state are written by save and restored by load.
 */
package app.cards;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import timing.Timer;
import app.game.MainGame;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CardDeck {
	/**
	 * Events raised by the deck. onMixEmpty comes from startMix on an empty pile, onJoinStart and
	 * onJoinEnd bracket an animated join, and onPulseZero fires when the sliding card returns to
	 * zero after mixing has been cleared.
	 */
	public interface DeckListener{
		public void onMixStart();
		public void onPulseZero();
		public void onMixEmpty();
		public void onJoinStart();
		public void onJoinEnd();
		public void onDeckTapped();
	}
	/**
	 * Set only by an animated join; while it is true, update moves flying cards and does nothing
	 * else.
	 */
	private boolean joining = false;
	private boolean mixing = false;
	private boolean tapPending = false;
	/**
	 * Set by startMix. While it is true, onPulseEnd ignores the timer, so the mix cannot end until
	 * shuffle, loadOnline or cancelMix clears it.
	 */
	private boolean busy = false;
	/**
	 * Number of card backs drawn for the pile, one per started group of 7 cards; 50 cards give
	 * ceil(50/7) = 8.
	 */
	private int visibleCount = 1;
	/**
	 * Pixel step between stacked backs. A card height of 200 gives (int)2.6 = 2.
	 */
	private int stackSpacing = 0;
	
	private Game game;
	private DeckListener listener;
	private TextureRegion cardBack;
	private int originX;
	private int originY;
	private int cardWidth;
	private int cardHeight;
	private List<Card> cards;
	private List<Card> joiningCards;
	/**
	 * Cards that finished their flight this frame. They are removed from joiningCards after the
	 * update loop, not inside the callback.
	 */
	private List<Card> landedCards;
	private Random random;
	private Card.Callback landListener;
	private Timer pulser;
	/**
	 * Sideways offset of the sliding card; any nonzero value keeps isMixing true.
	 */
	private float pulseValue;
	private int pulseMax;
	private float pulseSpeed;
	
	/**
	 * X of the slot that temp's top card would take with n more cards. With 6 cards and n = 1,
	 * ceil(7/7) = 1 gives originX + stackSpacing; with 7 cards, ceil(8/7) = 2.
	 */
	private int getTempX(List<Card> temp, int n){
		int pot = (int)(Math.ceil(((float)temp.size() + n) / 7));
		return getOriginX() + pot * stackSpacing;
	}
	public CardDeck(Game game, int originX, int originY, int cardWidth, int cardHeight, boolean fill){
		this.game = game;
		this.cardBack = game.getCardBackImage();
		this.originX = originX;
		this.originY = originY;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.random = new Random();
		this.visibleCount = 7;
		this.stackSpacing = (int)((float)cardHeight * 1.3f / 100);
		// A landed card joins the pile at once and is listed in landedCards so update can drop it
		// from joiningCards after iterating.
		this.landListener = new Card.Callback() {
			@Override
			public void onFinished(Card card) {
				cards.add(card);
				landedCards.add(card);
			}
		};
		this.pulser = new Timer(0.8f, new Timer.Listener() {
			@Override
			public void onFinish(Timer timer) {
				onPulseEnd();
			}
		}, true);
		// Created stopped; startMix is what starts it.
		this.pulser.stop();
		this.pulseValue = 0;
		this.pulseMax = getCardWidth() * 70 / 100;
		// Speed is in pixels per second. A card width of 100 gives 666 px/s, so the 70 px pulseMax
		// is reached in about 0.1 s.
		this.pulseSpeed = (int)((float)cardWidth / .15f);
		this.cards = new ArrayList<Card>();
		this.joiningCards = new ArrayList<Card>();
		this.landedCards = new ArrayList<Card>();
		if (fill)
			fillDeck();
	}

	/**
	 * Flips each card to its back and sends it, over 0.2 s, to the slot above the cards already in
	 * flight. The slot is computed before the card is added to joiningCards, so successive cards
	 * step upward. With fast, which load uses, joining stays unset and onJoinStart is not fired.
	 */
	private void animateIn(List<Card> cards, boolean fast){
		if (!fast) this.joining = true;
		for(int n = 0; n <= cards.size() - 1; n ++){
			Card card = cards.get(n);
			card.flipToBack();
			card.stopAnimation();
			card.moveTo(getTempX(joiningCards, 1), getTempY(joiningCards, 1), 0, getCardHeight(), 0.2f, landListener);
			joiningCards.add(card);
		}
		if (listener != null && !fast)
			listener.onJoinStart();
	}
	/**
	 * Builds 50 cards in order at the origin: values 1 to 12 in suits 0 to 3 (48 cards), plus
	 * values 1 and 2 of suit 4. The pile is not shuffled here.
	 */
	private void fillDeck(){
		int[] suits = new int[]{0, 1, 2, 3};
		for(int n = 1; n <= 12; n ++){
			for(int i = 0; i <= 3; i++){
				TextureRegion image = game.getCardImage(n, suits[i]);
				Card card = new Card(image, cardBack, getOriginX(), getOriginY(), getCardWidth(), getCardHeight(), n, suits[i]);
				cards.add(card);
			}
		}
		// two extra cards of suit 4
		for (int n = 1; n <= 2; n ++){
			TextureRegion image = game.getCardImage(n, 4);
			Card card = new Card(image, cardBack, getOriginX(), getOriginY(), getCardWidth(), getCardHeight(), n, 4);
			cards.add(card);
		}
	}
	private int getDeckY(int n){
		int pot = (int)(Math.ceil(((float)this.cards.size() + n) / 7));
		return getOriginY() + pot * stackSpacing;
	}
	private int getTempY(List<Card> temp, int n){
		int pot = (int)(Math.ceil(((float)temp.size() + n) / 7));
		return getOriginY() + pot * stackSpacing;
	}
	/**
	 * Runs when the timer finishes. If the swing is exactly at zero, it is bumped to 1 so that
	 * update still carries it back to zero and fires onPulseZero once.
	 */
	private void onPulseEnd(){
		if (busy) return;
		pulser.stop();
		mixing = false; 
		if (pulseValue == 0)
			pulseValue = 1;
	}
	/**
	 * Consumes tapPending whether or not the point hits. It reports a tap only inside the top
	 * card's bounds, taken from getDeckX(0) and getDeckY(0).
	 */
	public boolean tapDeck(int screenX, int screenY, int pointer, int button){
		if (tapPending){
			tapPending = false;
			int x = getDeckX(0);
			int y = getDeckY(0);
			if (screenX >= x && screenX <= x + getCardWidth() && screenY >= y && screenY <= y + getCardHeight()){
				if (listener != null){
					listener.onDeckTapped();
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * The early return while joining freezes both the pulse and the timer until every flying card
	 * has landed.
	 */
	public void update(float delta){
		if (joining){
			for(Card card: joiningCards){
				card.update(delta);
			}
			if (landedCards.size() > 0){
				joiningCards.removeAll(landedCards);
				landedCards.clear();
			}
			if (joiningCards.isEmpty()){
				joining = false;
				if (listener != null)
					listener.onJoinEnd();
			}
			visibleCount = (int)Math.ceil(cards.size() / 7f);
			return;
		}
		visibleCount = (int)Math.ceil(cards.size() / 7f);
		if (isMixing()){
			// the top card swings back and forth between 0 and pulseMax
			pulseValue += pulseSpeed * delta;
			if (pulseValue <= 0){
				pulseValue = 0; 
				pulseSpeed *= -1;
			}
			else if (pulseValue >= pulseMax){
				pulseValue = pulseMax;
				pulseSpeed *= -1;
			}
			// While mixing is still set, the swing passes zero silently. Once it is cleared,
			// reaching zero also makes isMixing false, so the event fires a single time.
			if (pulseValue == 0){
				if (!mixing && listener != null){
					listener.onPulseZero(); 
				}
			}
		}
		pulser.update(delta);
	}
	/**
	 * Index 0 is the top. The card is placed at the top slot, computed with the count before
	 * removal. Returns null on an empty pile; emptying the pile asks the game to deal waiting
	 * cards.
	 */
	public Card takeTopCard(){
		if (cards.size() <= 0) return null;
		Card card = cards.get(0);
		card.setPosition(getDeckX(0), getDeckY(0));
		cards.remove(card);
		game.playSound(game.robeSound);
		if (cards.size() == 0){
			game.dealWaitingCards();
		}
		return card;
	}
	/**
	 * Skips suit-4 cards from the top and returns the first other card. For [suit 4, x], it checks
	 * the first card, moves on, and returns x. For [suit 4, suit 4], n reaches 2 on a suit-4 card
	 * and the method returns null.
	 */
	public Card takeCard(){
		if (cards.size() <= 0) return null;
		Card card;
		int n = 0;
		do{
			card = cards.get(n);
			n ++;
			if (n >= cards.size())
				if (card.getSuit() == 4)
					return null;
		} while(card.getSuit() == 4);
		card.setPosition(getDeckX(0), getDeckY(0));
		cards.remove(card);
		game.playSound(game.robeSound);
		if (cards.size() == 0){
			game.dealWaitingCards();
		}
		return card;
	}
	/**
	 * Writes the flags and three card arrays under the keys load reads back. The pulse offset is
	 * not written; load restarts a mix from isMixing instead. Writer errors are logged rather than
	 * thrown.
	 */
	public void save(JsonWriter writer){
		try {
			writer.object("deck");
			writer.set("isJoining", isJoining());
			writer.set("isMixing", isMixing());
			writer.array("cards");
				for(Card card: cards){
					card.save(writer);
				}
			writer.pop();
			writer.array("tempA");
				for(Card card: joiningCards){
					card.save(writer);
				}
			writer.pop();
			writer.array("tempR");
				for(Card card: landedCards){
					card.save(writer);
				}
			writer.pop();
			writer.pop();
		} catch (IOException e) {
			game.log("JSON DECK", "Error: " + e.getMessage());
		}
	}
	public void setListener(DeckListener listener){
		this.listener = listener;
	}
	/**
	 * "cards" is a string of "value,suit" pairs joined by ';', so "3,1;12,0" gives two cards at
	 * the origin. A non-numeric part makes parseInt throw. Clearing busy lets the next timer
	 * finish end a mix.
	 */
	public void loadOnline(JsonValue data){
		cards.clear();
		joiningCards.clear();
		landedCards.clear();
		TextureRegion back = game.getCardBackImage();
		String[] values = data.getString("cards").split(";");
		for(int x = 0; x <= values.length - 1; x ++){
			String[] card = values[x].split(",");
			int val = Integer.parseInt(card[0]);
			int suit = Integer.parseInt(card[1]);
			cards.add(new Card(game.getCardImage(val, suit), back, getOriginX(), getOriginY(), getCardWidth(), getCardHeight(), val, suit));
		}
		
		MainGame.log("GameDeck", "Mazo online seteado!" + getCardCount());
		this.busy = false;
	}
	/**
	 * Leaves pulseValue as it is. If it is nonzero, isMixing stays true, and the sliding card
	 * completes its swing to zero and fires onPulseZero.
	 */
	public void cancelMix(){
		this.busy = false;
		pulser.stop();
		mixing = false;
	}		
	public void join(List<Card> newCards){
		animateIn(newCards, false);
	}
	public int getCardCount(){
		return cards.size();
	}
	public int getCardHeight(){
		return cardHeight;
	}

	/**
	 * Restores the pile at the saved card positions. In-flight cards restart their flight through
	 * a fast animateIn, and saved landed cards are matched back to the first joining card with the
	 * same value and suit.
	 */
	public void load(JsonValue data){
		cards.clear();
		joiningCards.clear();
		landedCards.clear();
		TextureRegion back = game.getCardBackImage();
		JsonValue deck = data.get("cards");
		for(int x = 0; x <= deck.size - 1; x ++){
			JsonValue curr = deck.get(x);
			int px = curr.getInt("x");
			int py = curr.getInt("y");
			int pw = curr.getInt("width");
			int ph = curr.getInt("height");
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			float rot = curr.getFloat("rot");
			cards.add(new Card(game.getCardImage(value, suit), back, px, py, pw, ph, value, suit, rot));
		}
		List<Card> temp = new ArrayList<Card>();
		JsonValue deckA = data.get("tempA");
		for(int x = 0; x <= deckA.size - 1; x ++){
			JsonValue curr = deckA.get(x);
			int px = curr.getInt("x");
			int py = curr.getInt("y");
			int pw = curr.getInt("width");
			int ph = curr.getInt("height");
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			float rot = curr.getFloat("rot");
			temp.add(new Card(game.getCardImage(value, suit), back, px, py, pw, ph, value, suit, rot));
		}
		animateIn(temp, true);
		JsonValue tempMix = data.get("tempR");
		for(int k = 0; k <= tempMix.size - 1; k ++){
			JsonValue curr = tempMix.get(k);
			int value = curr.getInt("v");
			int suit = curr.getInt("p");
			for (Card card: joiningCards){
				if (card.getValue() == value && card.getSuit() == suit){
					landedCards.add(card);
					break;
				}
			}
		}
		this.joining = data.getBoolean("isJoining");
		this.mixing = data.getBoolean("isMixing");
		// mixing is cleared first because startMix returns at once while isMixing is true.
		if (mixing){
			mixing = false;
			startMix();
		}
	}
	public int getCardWidth() {
		return cardWidth;
	}

	public int getOriginX() {
		return originX;
	}
	public int getDeckX(int n){
		int pot = (int)(Math.ceil(((float)this.cards.size() + n) / 7));
		return getOriginX() + pot * stackSpacing;
	}
	public int getOriginY() {
		return originY;
	}
	/**
	 * Also true when cards have landed but update has not yet removed them from joiningCards.
	 */
	public boolean hasJoining(){
		return joiningCards.size() > 0 || landedCards.size() > 0;
	}
	public boolean hasCards(){
		return cards.size() > 0;
	}
	public boolean isJoining(){
		return joining;
	}
	/**
	 * Stays true after mixing is cleared, until the swing is back at zero.
	 */
	public boolean isMixing(){
		return mixing || pulseValue != 0;
	}
	/**
	 * Makes 101 random swaps; a swap may pick the same index twice. It needs at least one card,
	 * since nextInt(0) throws. Clearing busy lets the next timer finish end the mix.
	 */
	public void shuffle() {
		for(int n = 0; n <= 100; n ++){
			int pot1 = random.nextInt(cards.size());
			int pot2 = random.nextInt(cards.size());
			Card card = cards.get(pot1);
			cards.set(pot1, cards.get(pot2));
			cards.set(pot2, card);
		}
		this.busy = false;
	}
	public void startMix(){
		if (isMixing()) return;
		if (cards.isEmpty()){
			if (listener != null)
				listener.onMixEmpty();
			return;
		}
		mixing = true;
		busy = true;
		// The direction is reset so each mix starts by sliding right.
		pulseSpeed = Math.abs(pulseSpeed);
		pulser.start();
		if (listener != null)
			listener.onMixStart();
		game.playSound(game.mixSound);
	}
	/**
	 * The sliding card is drawn first, so it sits under the pile. The backs then step diagonally,
	 * and flying cards are drawn on top.
	 */
	public void draw(Batch batch) {
		if (isMixing()){
			batch.draw(cardBack, originX + pulseValue, originY, cardWidth, cardHeight);
		}
		for(int n = 0; n < visibleCount; n ++){
			batch.draw(cardBack, originX + stackSpacing * n, originY + stackSpacing * n, cardWidth, cardHeight);
		}
		for(Card card: joiningCards){
			card.draw(batch);
		}
	}
	/**
	 * Only arms tapPending; the tap is reported later by tapDeck.
	 */
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
		int x = getDeckX(0);
		int y = getDeckY(0);
		if (screenX >= x && screenX <= x + getCardWidth() && screenY >= y && screenY <= y + getCardHeight()){
			tapPending = true;
			return true;
		}
		return false;
	}
	public boolean onTouchMove(int screenX, int screenY, int pointer) {
		return false;
	}
}
