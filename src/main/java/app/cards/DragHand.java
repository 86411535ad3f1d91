/*
 * Handles a hand the player moves with touch or mouse. Pressing grabs the top card under the
 * pointer, or the selected card. Dragging moves it and, once it is low enough, reorders it among
 * its neighbours. Releasing tries to play it onto the table, and a short press counts as a tap
 * that changes the selection. grabbedCard, selectedIndex and the stored press position are shared
 * by the three pointer methods, which expect down, drag, up order. The class also records the
 * largest hand size reached.
 */
package app.cards;

import java.util.List;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class DragHand extends Hand {
	
	/**
	 * Largest card count seen since the last reset; only addCard raises it.
	 */
	private int maxSize = 0;
	
	private Color glowColor;
	
	private Card grabbedCard;
	private int grabOffsetX,
		grabOffsetY,
		liftThreshold,
		tolerance,
		mouseX,
		mouseY,
		spacing;
	
	public DragHand(Game table, int playerId, int handIndex, String playerName) {
		super(table, playerId, handIndex, playerName);
		
		// Sizes come from the screen height. A 720-pixel screen gives cardWidth 252, liftThreshold
		// 126, tolerance 17 and selectedOffset 25.
		cardWidth = table.getScreenHeight() * 35 / 100;
		cardHeight = (int) (table.getCardBackImage().getRegionWidth() * ((float) cardWidth / table.getCardBackImage().getRegionHeight()));
		
		liftThreshold = cardWidth * 50 / 100;
		tolerance = cardWidth * 7 / 100;
		selectedOffset = cardWidth * 10 / 100;
		
		glowColor = Color.GOLD;
		spacing = cardHeight * 4 / 100;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	
	public void resetMaxSize() {
		maxSize = 0;
	}
	
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	
	@Override
	public void addCard(Card other) {
		other.reset();
		super.addCard(other);
		
		maxSize = Math.max(maxSize, getCardCount());
	}
	

	private void clearSelection() {
		if (selectedIndex != -1) {
			selectedIndex = -1;
			layoutCards();
		}
	}
	
	
	/**
	 * Also clears an index left pointing past the end after cards were removed.
	 */
	private boolean hasValidSelection() {
		if (selectedIndex < 0 || selectedIndex >= getCards().size()) {
			clearSelection();
			return false;
		}
		return true;
	}
	
	@Override
	public void clearCards() {
		super.clearCards();

		releaseGrabbed();
		clearSelection();
	}
	
	
	@Override
	public void drawSelected(Batch gpuBatch, ShapeRenderer viewMain) {
		
		// With no selection the grabbed card is drawn here; otherwise only the selected card's
		// glow is drawn.
		if (selectedIndex == -1) {
			if (grabbedCard != null)
				grabbedCard.draw(gpuBatch);
		} else if (hasValidSelection())
			getCards().get(selectedIndex).drawGlow(gpuBatch, viewMain, glowColor, spacing);
	}
	
	
	/**
	 * A tap means the release lies within tolerance of the press on both axes and its y is below
	 * cardWidth.
	 */
	private boolean isTap(int theX, int theY) {
		if (Math.abs(theX - mouseX) < tolerance && Math.abs(theY - mouseY) < tolerance &&
				theY < cardWidth)
			return true;
		
		return false;
	}
	
	private void tryPlayCard(Card card) {
		if (table.getTable().isTouching(card.getBounds()))
			table.tryPutCard(this, card);
	}
	
	public void releaseGrabbed() {
		if (grabbedCard != null) {
			grabbedCard.deselect();
			grabbedCard = null;
			
			layoutCards();
		}
	}
	
	@Override
	public boolean onMouseDown(int theX, int theY) {
		mouseX = theX;
		mouseY = theY;
		
		int cardIndex;
		List<Card> cards = getCards();
		
		// A press on the current selection grabs it directly. Otherwise cards are searched from
		// last to first, so where cards overlap the one drawn last by Hand.draw wins.
		if (!(selectedIndex != -1 && hasValidSelection() && cards.get(selectedIndex).hitTest(theX, theY))) {
			cardIndex = cards.size() - 1;
			while (cardIndex >= 0) {
				if (cards.get(cardIndex).hitTest(theX, theY)) {
					releaseGrabbed();
					break;
				}
				cardIndex -= 1;
			}
			// No card under the pointer: nothing new is grabbed and false is returned.
			if (cardIndex < 0)
				return false;
		} else {
			releaseGrabbed();
			cardIndex = selectedIndex;
		}
		
		grabbedCard = cards.get(cardIndex);
		grabbedCard.select();
		// The offset keeps the card at the same point under the pointer while it is dragged.
		grabOffsetX = (int) (grabbedCard.getX() - theX);
		grabOffsetY = (int) (grabbedCard.getY() - theY);

		layoutCards();
		
		return true;
	}
	
	@Override
	public boolean onMouseDrag(int theX, int theY) {
		if (grabbedCard != null) {
			// While a different card is selected, the grabbed card is not moved.
			if (selectedIndex == -1 || selectedIndex == getCards().indexOf(grabbedCard))
				grabbedCard.dragTo(grabOffsetX + theX, grabOffsetY + theY);
			
			// Reordering happens only below liftThreshold. The first loop reinserts the card
			// before the leftmost earlier card it is now left of, and the second after the
			// rightmost later card it is right of. Example: a card at index 3 dragged left of card
			// 1's x goes to index 1.
			if (grabbedCard.getY() < liftThreshold) {
				int cardIndex = getCards().indexOf(grabbedCard);
				for (int i = 0; i < cardIndex; i++)
					if (grabbedCard.getX() < getCards().get(i).getX()) {
						getCards().remove(grabbedCard);
						getCards().add(i, grabbedCard);

						layoutCards();
						break;
					}
				for (int i = getCards().size() - 1; i > cardIndex; i--)
					if (grabbedCard.getX() > getCards().get(i).getX()) {
						getCards().remove(grabbedCard);
						getCards().add(i, grabbedCard);

						layoutCards();
						break;
					}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onMouseUp(int theX, int theY) {
		if (grabbedCard != null) {
			grabbedCard.deselect();
			
			// A play is attempted on every release; it goes through only when the card's bounds
			// touch the table area.
			tryPlayCard(grabbedCard);
			
			// A tap on the selected card clears the selection, and a tap with nothing selected
			// selects the tapped card.
			if (isTap(theX, theY)) {
				int cardIndex = getCards().indexOf(grabbedCard);
				if (selectedIndex == cardIndex)
					clearSelection();
				else if (selectedIndex != -1)
					selectedIndex = cardIndex < selectedIndex ? selectedIndex - 1 : selectedIndex + 1;
				else
					selectedIndex = cardIndex;
			}
			
			grabbedCard = null;
			layoutCards();
			return true;
		}
		
		// A release with no card grabbed clears any selection.
		clearSelection();
		return false;
	}
}
