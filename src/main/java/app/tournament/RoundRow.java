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
 * Contains the results of a round in the tournament mode.
 *
 */
public class RoundRow {

	// Slots
	private SpriteButton[] rowSlots;

	// Badges over the slots.
	private SpriteButton[] badges;

	// Labels indicating the value of the badges.
	private Label[] rowLabels;

	/**
	 * Creates a new round row.
	 * @param slot Default slot texture.
	 * @param selectedSlot Selected slot texture.
	 * @param eliminatedSlot Eliminated slot texture.
	 * @param eliminatedSlot2 Second eliminated slot texture.
	 * @param badge Badge over a slot.
	 * @param bounds Row bounds.
	 */
	public RoundRow(TextureRegion slot, TextureRegion selectedSlot, TextureRegion eliminatedSlot, TextureRegion eliminatedSlot2, TextureRegion badge, Rectangle bounds) {
		int spacingX = (int)bounds.getWidth() * 4 / 100;
		rowSlots = new SpriteButton[4];
		badges = new SpriteButton[4];
		rowLabels = new Label[4];

		int slotHeight = (int)(bounds.getHeight() * 95/ 100f);
		// The width follows the region's aspect ratio at 95% of the row height.
		int slotWidth = (int)(slot.getRegionWidth() * ((float)slotHeight/ slot.getRegionHeight()));
		
		// The four slots plus three gaps are centered: a width of 1000 with 200 px slots and 40 px
		// gaps gives 920, starting 40 in.
		int totalWidth = rowSlots.length * slotWidth + spacingX * (rowSlots.length - 1);
		int slotX = (int)(bounds.getX() + (bounds.getWidth() - totalWidth) / 2);
		
		// Slots start at 40% of the row height.
		int slotY = (int)(bounds.getY() + bounds.getHeight() * 40 / 100);
		
		// Slot i always gets texture i, so a row shows one slot of each kind in this order.
		TextureRegion[] avatarSlotTextures = {
			slot, selectedSlot, eliminatedSlot, eliminatedSlot2};
		int slotIndex = 0;
		for (slotIndex = 0; slotIndex <= rowSlots.length - 1; slotIndex++) {

			rowSlots[slotIndex] = new SpriteButton(avatarSlotTextures[slotIndex],
					slotX , slotY, slotWidth, slotHeight);
			slotX += slotWidth + spacingX;
		}

		// Place the badges and labels.
		int badgeHeight = (int)(bounds.getHeight() * 30 / 100f);
		int badgeWidth = (int) (badge.getRegionWidth() * ((float)badgeHeight / badge.getRegionHeight()));
		// Badges sit 6% of the row height from the row's Y.
		int badgeY = (int)(bounds.getY() + bounds.getHeight() * 6 / 100f);

		int labelSize = badgeHeight * 60 / 100;
		
		for (int i = 0; i <= badges.length - 1; i++) {
			
			// Each badge is centered horizontally on its slot.
			int badgeX = (int) (rowSlots[i].getX() + (rowSlots[i].getWidth() - badgeWidth) / 2f);
			badges[i] = new SpriteButton(badge, badgeX, badgeY, badgeWidth, badgeHeight);
			
			// The font size is 60% of the badge height; labels show "-" until setLabelText is
			// called.
			rowLabels[i] = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt",
					labelSize), "-", badgeX, badgeY + badgeHeight - labelSize * 30 / 100, labelSize,
					badgeWidth, 1, false);
			rowLabels[i].setColor(Color.BLACK);
		}
	}
	
	/**
	 * Draw the round row.
	 * @param batch Batch used to draw the items.
	 * @param camera Camera used to draw the items.
	 */
	public void draw(Batch batch, ShapeRenderer camera) {	
		for(SpriteButton slot : rowSlots)
			slot.render(batch, camera, 0.0f);
		
		for(SpriteButton badge : badges){			
			badge.render(batch, camera, 0.0f);
		}
		
		for(Label label : rowLabels){			
			label.render(batch, camera, 0.0f);
		}		
	}
	
	/**
	 * Set the label text.
	 * @param index Index of the label.
	 * @param score Value to show.
	 */
	public void setLabelText(int index, int score) {
		// The index must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
		rowLabels[index].setText("" + score);	
	}
}
