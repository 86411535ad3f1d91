/*
 * Plays a computer-controlled hand. Each frame it waits until the table allows interaction and it
 * is this player's turn. After about 0.85 seconds it takes one action through the table: it
 * chooses a suit when one is requested, declares its last card, plays a matching card, passes
 * after a deck draw, or draws. The timer is the only state it keeps.
 */
package app.cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.g2d.Batch;

public class AutoHand extends Hand {

	protected float timer = 0f;
	
	
	public AutoHand(Game table, int playerId, int handIndex, String playerName) {
		super(table, playerId, handIndex, playerName);
	}

	@Override
	public void addCard(Card other) {
		other.attachToHand();
		super.addCard(other);
	}
	

	/**
	 * Takes the suit of the first card whose suit is not 4. If every card has suit 4 the choice
	 * stays 0, and an empty hand picks ceil(random * 4), normally 1 to 4.
	 */
	private void chooseSuit() {
		int choiceSuit = 0;
		if (getCards().size() != 0) {	
			int counter = 0;
			while (counter <= getCards().size() - 1) {
				if (getCards().get(counter).getSuit() != 4) {
					choiceSuit = getCards().get(counter).getSuit();
					break;
				}
				counter += 1;
			}
		} else
			choiceSuit = (int) Math.ceil(Math.random() * 4);
		
		table.chooseSuit(this, choiceSuit);
	}
	
	@Override
	public void draw(Batch gpuBatch, ShapeRenderer viewMain) {
		super.draw(gpuBatch, viewMain);
	}
	
	@Override
	public void updateFrame(float delta) {
		super.updateFrame(delta);
		
		// Outside its turn the timer starts at -0.2, so a new turn waits about 1.05 seconds before
		// the first action. A turn where interaction is paused restarts from 0.
		if (!table.canInteract() || table.getCurrentTurn() != getPlayerId()) {
			timer = 0f;
			if (table.getCurrentTurn() != getPlayerId())
				timer = -0.2f;
			
			return;
		}
		
		
		timer += delta;
		
		if (timer >= 0.85f) {
			timer = 0f;
			
			if (table.isSuitRequested()) {
				chooseSuit();
				return;
			}
			Card card = findPlayableCard();
			
			if (card != null) {
				// With two cards held and no declaration yet, the hand declares its last card
				// first and plays on a later tick.
				if (getCardCount() == 2 && !isSaidLastCard())
					table.playLastCard(this);
				else
					table.tryPutCard(this, card);
			} else {
				
				if (isPickDeckCard())
					table.tryPass(this);
				else
					table.drawCardFor(this);
			}
		}
		
	}

}
