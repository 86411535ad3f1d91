package app.tournament;

import app.widget.SpriteButton;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * View that draws the characteristics of a match in the tournament view.
 */
public class MatchBracket {
	
	// Default slot texture.
	private TextureRegion baseTexture;
	private TextureRegion winnerTexture;
	private TextureRegion loserTexture;
	private TextureRegion alternateTexture;
	private TextureRegion winnerAltTexture;
	private TextureRegion loserAltTexture;
	
	/**
	 * Slot 0 sits at bounds.y and slot 1 at the opposite edge, both 60% of the width. Slots 2 and
	 * 3 join them to slot 4, the bar running from the middle to the right edge.
	 */
	private SpriteButton[] slots;
	private int slotHeight; 
	private Rectangle bounds;
	
	/**
	 * Creates a new match bracket view.
	 * @param slotUp Tournament slot background for up state.
	 * @param slotAlt Tournament slot background (special) for up state.
	 * @param slotWinner Tournament slot background for winning match (up state).
	 * @param slotEliminated Tournament slot background for losing match (up state).
	 * @param bounds Bracket bounds.
	 */
	public MatchBracket(TextureRegion slotUp, TextureRegion slotAlt,
			TextureRegion slotWinner, TextureRegion slotAltWinner,
			TextureRegion slotEliminated, TextureRegion slotAltEliminated,
			Rectangle bounds){
		this.baseTexture = slotUp;
		this.winnerTexture = slotWinner;
		this.loserTexture = slotEliminated;
		
		this.alternateTexture = slotAlt;
		this.winnerAltTexture = slotAltWinner;
		this.loserAltTexture = slotAltEliminated;

		// The caller's Rectangle is kept, not copied, and its width and height are rounded up to
		// even here.
		this.bounds = bounds;
		
		// Set the bounds dimensions even.
		int dimension = (int)this.bounds.getWidth();
		// Rounds an odd size up: 205 becomes 206.
		dimension += dimension % 2;
		
		int height = (int)this.bounds.getHeight();
		height += height % 2;
		
		this.bounds.setWidth(dimension);
		this.bounds.setHeight(height);
		
		// Set the height of the slots.
		slotHeight = (int)(bounds.getHeight() * 5f / 100f);
		slotHeight += slotHeight % 2; // Even.
		
		// Set the width of the initial slots.
		int initialSlotWidth = (int)(bounds.getWidth() * 60 / 100f);
		// Create the slots.
		slots = new SpriteButton[5];
		
		slots[0] = new SpriteButton(baseTexture, (int)bounds.getX(), (int)bounds.getY(),
				initialSlotWidth, slotHeight);
		
		slots[1] = new SpriteButton(baseTexture, (int)bounds.getX(),
				(int)(bounds.getY() + (bounds.getHeight() - slotHeight)), initialSlotWidth, slotHeight);
		
		// With height and slot height both even this divides exactly, so slot 3 ends flush at the
		// far edge: 123 + 14 + 123 = 260.
		int smallSlotHeight = (int)(bounds.getHeight() - slotHeight) / 2;
		
		slots[2] = new SpriteButton(alternateTexture, (int)bounds.getX() + initialSlotWidth,
				(int)(bounds.getY()), slotHeight, smallSlotHeight);
		
		slots[3] = new SpriteButton(alternateTexture, (int)bounds.getX() + initialSlotWidth,
				(int)(bounds.getY() + smallSlotHeight + slotHeight), slotHeight, smallSlotHeight);
		
		slots[4] = new SpriteButton(baseTexture, (int)bounds.getX() + initialSlotWidth,
				(int)(bounds.getY() + (bounds.getHeight() - slotHeight) / 2), (int)(bounds.getWidth() - initialSlotWidth), slotHeight);
	}
	

	/**
	 * Gets slot height.
	 * @return Slot height.
	 */
	public int getSlotHeight() {
		return slotHeight;
	}

	/**
	 * Gets the center position of the first slot.
	 * @return First slot center.
	 */
	public int[] getFirstSlotCenter(){
		int[] position = new int[2];
		// X is the slot's left edge; only Y is centered.
		position[0] = (int)slots[0].getX();
		position[1] = (int)(slots[0].getY() + slots[0].getHeight() / 2);
		
		return position;
	}
	
	/**
	 * Gets the center position of the second slot.
	 * @return Second slot center.
	 */
	public int[] getSecondSlotCenter(){
		int[] position = new int[2];
		position[0] = (int)slots[1].getX();
		position[1] = (int)(slots[1].getY() + slots[1].getHeight() / 2);
		
		return position;
	}
	
	/**
	 * Gets the center position of the third slot.
	 * @return Third slot center.
	 */
	public int[] getThirdSlotCenter(){
		int[] position = new int[2];
		// X is the right edge of slot 3, not its center.
		position[0] = (int)(slots[3].getX() + slots[3].getWidth());
		position[1] = (int)(slots[3].getY() + slots[3].getHeight() / 2);
		
		return position;
	}
	
	/**
	 * Gets the X screen position.
	 * @return X screen position.
	 */
	public int getX(){
		return (int)bounds.getX();
	}
	
	/**
	 * Draws the match bracket.
	 * @param batch Game Batch to draw on.
	 * @param camera Camera used to render the game graphics.
	 */
	public void draw(Batch batch, ShapeRenderer camera){
		for (SpriteButton slot : slots) {
			slot.render(batch, camera, 0.0f);
		}
	}
	
	/**
	 * Highlights the winning or losing slot.
	 * @param position Position of the slot. Use 0 for none, 1 for top and 2 for bottom.
	 * @param forward True to use the winner textures, false for the eliminated ones.
	 */
	public void highlight(int position, boolean forward) {
		
		TextureRegion forwardTexture = (forward) ? winnerTexture : loserTexture;
		TextureRegion altForwardTexture = (forward) ? winnerAltTexture : loserAltTexture;
		
		// Positions 1 and 2 recolor only their own side, so call with 0 first to clear a previous
		// highlight. Any other value does nothing.
		switch (position) {
		case 0:
			slots[0].setImage(baseTexture);
			slots[1].setImage(baseTexture);
			slots[2].setImage(alternateTexture);
			slots[3].setImage(alternateTexture);
			slots[4].setImage(baseTexture);
			break;
	
		case 1:
			slots[1].setImage(forwardTexture);
			slots[3].setImage(altForwardTexture);
			slots[4].setImage(forwardTexture);
			break;
			
		case 2:
			slots[0].setImage(forwardTexture);
			slots[2].setImage(altForwardTexture);
			slots[4].setImage(forwardTexture);
			break;
		default:
			break;
		}	
	}
}
