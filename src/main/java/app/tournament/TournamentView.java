package app.tournament;

import app.game.MainGame;

import app.game3.AvatarFactory;

import app.game3.AvatarManager;

import app.game3.UserPrefs;

import app.widget.SpriteButton;

import cards.ImageWidget;

import cards.SlotImage;

import game.manager.LanguageManager;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import controls.Actor;

import controls.Button;

import text.Label;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;

/**
 * View controlling every tournament match view.
 */
public class TournamentView {
	
	// Consists of tournament matches.
	private ArrayList<MatchBracket> matches;
	
	/**
	 * Nine avatar slots in fixed order: 0-1 round one, 2-3 round two, 4-5 semifinal, 6-7 final, 8
	 * champion. loadResults and setSlotImage depend on these indices.
	 */
	private ArrayList<ImageWidget> imageSlots;
	
	/**
	 * Round titles in order, followed by the champion title.
	 */
	private ArrayList<Label> labels;
	
	// Default slot texture.
	private TextureRegion texture;
	
	// Overlay button.
	private Button overlay;
	
	// Button showing the trophy.
	private SpriteButton trophy;
	
	// Visibility state.
	private boolean visible;
	
	/**
	 * Creates a new tournament view.
	 * @param parent Parent form.
	 * @param slotUp Tournament slot background for up state.
	 * @param slotAlt Tournament slot background (special) for up state.
	 * @param slotWinner Tournament slot background for winning match (up state).
	 * @param slotAltWinner Tournament slot background (special) for winning match (up state).
	 * @param slotEliminated Tournament slot background for losing match (up state).
	 * @param slotAltEliminated Tournament slot background (special) for losing match (up state).
	 * @param backgroundAUp Overlay button background for up state.
	 * @param backgroundAOver Overlay button background for over state.
	 * @param trophy Trophy texture.
	 * @param slotTexture Texture of a slot. Used for placing images.
	 */
	public TournamentView(TournamentScreen parent, TextureRegion slotUp, TextureRegion slotAlt,
			TextureRegion slotWinner, TextureRegion slotAltWinner,
			TextureRegion slotEliminated, TextureRegion slotAltEliminated,
			TextureRegion backgroundAUp, TextureRegion backgroundAOver,
			TextureRegion trophy, TextureRegion slotTexture){
		
		matches = new ArrayList<MatchBracket>();
		imageSlots = new ArrayList<ImageWidget>();
		labels = new ArrayList<Label>();
		
		// Save the avatar slot texture.
		this.texture = slotTexture;
		
		// Create the matches.
		Rectangle bounds = new Rectangle(parent.getScreenWidth() * 10 / 100, parent.getScreenHeight() * 20 / 100,
				parent.getScreenWidth() * 16 / 100, parent.getScreenHeight() * 36 / 100);

		// Label parameters.
		int labelSize = parent.getScreenHeight() * 4 / 100;
		int labelAlign = 8;
		Color labelColor = Color.BLACK;
		int labelY = parent.getScreenHeight() * 94 / 100;
		
		BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt",
				labelSize);
		Label label = null;
		
		// Tournament first round
		MatchBracket matchBracket = new MatchBracket(slotUp, slotAlt,
				slotWinner, slotAltWinner, slotEliminated, slotAltEliminated, bounds);
		matches.add(matchBracket);
		label = new Label(font, LanguageManager.getString("tournament_eighths"),
				matchBracket.getX(), labelY, labelSize, 0, labelAlign, false);
		label.setColor(labelColor);
		labels.add(label);

		bounds.setX(bounds.getX() + bounds.getWidth());
		// Every MatchBracket keeps this same Rectangle, so moving it also changes the X that
		// earlier brackets report. Each label therefore reads getX right after its bracket is
		// built. The Y shift lines the next bracket up with the middle bar: height 260 and slot
		// height 14 give +123.
		bounds.setY(bounds.getY() + (bounds.getHeight() - matchBracket.getSlotHeight()) / 2);

		// Second round
		matchBracket = new MatchBracket(slotUp, slotAlt,
				slotWinner, slotAltWinner, slotEliminated, slotAltEliminated, bounds);
		matches.add(matchBracket);
		// Label
		label = new Label(font, LanguageManager.getString("tournament_fourths"),
				matchBracket.getX(), labelY, labelSize, 0, labelAlign, false);
		label.setColor(labelColor);
		labels.add(label);
		
		bounds.setX(bounds.getX() + bounds.getWidth());
		// Shifts back by the same amount, so the semifinal sits at the first round's Y.
		bounds.setY(bounds.getY() - (bounds.getHeight() - matchBracket.getSlotHeight()) / 2);

		// Third round (semifinals).
		matchBracket = new MatchBracket(slotUp, slotAlt,
				slotWinner, slotAltWinner, slotEliminated, slotAltEliminated, bounds);
		matches.add(matchBracket);
		label = new Label(font, LanguageManager.getString("tournament_semifinals"),
				matchBracket.getX(), labelY, labelSize, 0, labelAlign, false);
		label.setColor(labelColor);
		labels.add(label);
		
		bounds.setX(bounds.getX() + bounds.getWidth());
		bounds.setY(bounds.getY() + (bounds.getHeight() - matchBracket.getSlotHeight()) / 2);
				
		// Fourth round (final).
		
		matchBracket = new MatchBracket(slotUp, slotAlt,
				slotWinner, slotAltWinner, slotEliminated, slotAltEliminated, bounds);
		matches.add(matchBracket);
		label = new Label(font, LanguageManager.getString("tournament_final"),
				matchBracket.getX() + parent.getScreenWidth() * 5 / 100, labelY, labelSize, 0, labelAlign, false);
		label.setColor(labelColor);
		labels.add(label);
		
		// Place the trophy and the 'Champion'.
		
		int trophySize = parent.getScreenWidth() * 14 / 100;
		
		// Recalculate the size of the trophy height.
		trophySize = (int)(trophy.getRegionHeight() * ((float)trophySize/ trophy.getRegionWidth()));
		
		int trophyX = (int)(bounds.getX() + bounds.getWidth() + parent.getScreenWidth() * 4 / 100);
		// Centered on the point that the final bracket's getThirdSlotCenter returns.
		int trophyY = matchBracket.getThirdSlotCenter()[1] - trophySize / 2;
		
		this.trophy = new SpriteButton(trophy, trophyX, trophyY, parent.getScreenWidth() * 14 / 100, trophySize);

		
		int labelX = (int)(parent.getScreenWidth() * 80.5f / 100f);
		label = new Label(font, LanguageManager.getString("tournament_champion"),
				labelX, labelY, labelSize, 0, labelAlign, false);
		label.setColor(labelColor);
		
		labels.add(label);
		
		// Place the images.

		// Avatar slots.
		int avatarSlotSize = parent.getScreenHeight() * 10 / 100;
		int bigAvatarSlotSize = parent.getScreenHeight() * 12 / 100;
		
		// The larger slots (0, 2, 5, 6) are the ones loadResults fills with the user's avatar; the
		// smaller ones take opponents.
		MatchBracket matchAux = matches.get(0);
		
		// Round 1: Slot 0.
		int[] position = matchAux.getFirstSlotCenter();
		// Avatars are centered vertically on the slot's middle and horizontally on its left edge,
		// since the center getters return the left X.
		imageSlots.add(new ImageWidget(texture,
				position[0] - bigAvatarSlotSize / 2, position[1] - bigAvatarSlotSize / 2,
				bigAvatarSlotSize));
		
		// Round 1: Slot 1.
		position = matchAux.getSecondSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - avatarSlotSize / 2, position[1] - avatarSlotSize / 2,
				avatarSlotSize));
		
		matchAux = matches.get(1);
		
		// Round 2: Slot 0
		position = matchAux.getFirstSlotCenter();		
		imageSlots.add(new ImageWidget(texture,
				position[0] - bigAvatarSlotSize / 2, position[1] - bigAvatarSlotSize / 2,
				bigAvatarSlotSize));
		
				
		// Round 2: Slot 1
		position = matchAux.getSecondSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - avatarSlotSize / 2, position[1] - avatarSlotSize / 2,
				avatarSlotSize));
		
		matchAux = matches.get(2);
		
		// Round 3: Slot 0.
		position = matchAux.getFirstSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - avatarSlotSize / 2, position[1] - avatarSlotSize / 2,
				avatarSlotSize));
				
		// Round 3: Slot 1.
		position = matchAux.getSecondSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - bigAvatarSlotSize / 2, position[1] - bigAvatarSlotSize / 2,
				bigAvatarSlotSize));
		
		matchAux = matches.get(3);
		
		// Round 4: Slot 0.
		position = matchAux.getFirstSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - bigAvatarSlotSize / 2, position[1] - bigAvatarSlotSize / 2,
				bigAvatarSlotSize));
		
		// Round 4: Slot 1.
		position = matchAux.getSecondSlotCenter();
		imageSlots.add(new ImageWidget(texture,
				position[0] - avatarSlotSize / 2, position[1] - avatarSlotSize / 2,
				avatarSlotSize));
		
		// Set the champion image slot below the trophy.
		avatarSlotSize = (int)(avatarSlotSize * 1.5f);
		int avatarSlotX = (int)(this.trophy.getX() + (this.trophy.getWidth() - avatarSlotSize) / 2);
		int avatarSlotY = (int)(this.trophy.getY() - avatarSlotSize - parent.getScreenHeight() * 4 / 100);
		
		imageSlots.add(new ImageWidget(texture, avatarSlotX, avatarSlotY, avatarSlotSize));
				
		int overlaySize = parent.getScreenHeight() * 10 / 100;
		// A square of 10% of the screen height, inset by 4% of the height from the right edge.
		int overlayX = parent.getScreenWidth() - parent.getScreenHeight() * 4 / 100 - overlaySize;
		int overlayY = parent.getScreenHeight() * 4 / 100;
		
		bounds =  new  Rectangle(overlayX, overlayY, overlaySize, overlaySize);
		
		overlay = new Button(parent, backgroundAUp, null, backgroundAOver, bounds);
		// Clicking the overlay hides the whole view.
		overlay.setClickListener(new Actor.ClickListener() {
			@Override
			public void onClick(Actor actor) {
				setVisible(false);
			}
		});
	}
	
	/**
	 * Refreshes avatar images.
	 */
	public void refreshImages(){
		// Puts the default slot texture back on every slot, dropping any avatars.
		for (ImageWidget image: imageSlots) {
			image.setRegion(texture);
		}
	}
	
	/**
	 * Reset all tournament matches.
	 */
	public void resetMatches(){
		// Position 0 restores all default textures; the flag is ignored for it.
		for(MatchBracket match : matches)
			match.highlight(0, false);
	}
	
	/**
	 * Whether the view is visible or not.
	 * @return True if visible, false if not.
	 */
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Draws the tournament view.
	 * @param batch Game Batch to draw on.
	 * @param camera Camera used to render the game graphics.
	 */
	
	public void draw(Batch batch, ShapeRenderer camera){
		// Brackets are drawn first, then avatars over them, then labels, the trophy, and the
		// overlay on top.
		if(!isVisible())
			return;
		
		for (MatchBracket matchBracket : matches) {
			matchBracket.draw(batch, camera);
		}
		
		// Draw the avatar slots.
		for(ImageWidget image : imageSlots)
			image.drawSelf(batch);
		
		for(Label label : labels)
			label.render(batch, camera, 0.0f);
		
		// Draw the trophy.
		trophy.render(batch, camera, 0.0f);
		
		// Draw the overlay.
		overlay.render(batch, camera, 0.0f);
	}

	public void touchDown(int x, int y, int pointer, int button) {
		overlay.touchDown(x, y, pointer, button);
	}
	
	public void touchDragged(int x, int y, int pointer) {
		overlay.touchDragged(x, y, pointer);
	}
	
	public void touchUp(int x, int y, int pointer, int button) {
		overlay.touchUp(x, y, pointer, button);
	}

	/**
	 * Sets a new trophy texture region.
	 * @param trophy New trophy texture.
	 */
	public void setTrophyTexture(TextureRegion trophy) {
		this.trophy.setImage(trophy);		
	}
	
	/**
	 * Loads tournament results.
	 * @param results Tournament result string.
	 * @param champion Whether the user reached champion state or not.
	 */
	public void loadResults(String results, boolean champion){
		
		// The user's avatar goes in slot 0 even when there are no results.
		setSlotImage(AvatarManager.getInstance().getAvatar(UserPrefs.getAvatarKey()), 0);
		
		// Check if results are empty.
		if(results.isEmpty())
			return;
		
		// Decode the result string.
		String[] phases = results.split(";");

		MatchBracket auxMatch = null;
		int resultIndex = 0;
		int textureIndex = -1;

		for(String phase : phases){
			
			// Each phase must contain a comma; field 1 is the opponent's avatar key, and a phase
			// without a comma throws ArrayIndexOutOfBoundsException. Phases map to rounds in
			// order, and a fifth or later phase matches no case and changes nothing.
			String user1 = phase.split(",")[1];
			
			// Only the last phase counts as a loss, and only when champion is false. The opponent
			// then fills both its own slot and the next-round slot the user would have taken, and
			// its side of the bracket gets the eliminated textures.
			if(resultIndex == phases.length - 1 && !champion) {

				// The opponent advances to the next slot.
				switch (resultIndex) {
				case 0:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 1);
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 2);
					auxMatch = matches.get(0);
					textureIndex = 1;
					break;
				case 1:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 3);
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 5);
					auxMatch = matches.get(1);
					textureIndex = 1;
					break;
				case 2:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 4);
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 6);
					auxMatch = matches.get(2);
					textureIndex = 2;
					break;
				case 3:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 7);
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 8);
					auxMatch = matches.get(3);
					textureIndex = 1;
					break;
				default:
					auxMatch = null;
					break;
				}
				
				if(auxMatch != null)
					auxMatch.highlight(textureIndex, false);
			} else {

				// On a win, the user moves to the next round's slot and the user's side is
				// highlighted: the bottom path in rounds one, two and the final, the top path in
				// the semifinal.
				switch (resultIndex) {
				case 0:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 1);
					setSlotImage(AvatarManager.getInstance().getAvatar(UserPrefs.getAvatarKey()), 2);
					auxMatch = matches.get(0);
					textureIndex = 2;
					break;
				case 1:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 3);
					setSlotImage(AvatarManager.getInstance().getAvatar(UserPrefs.getAvatarKey()), 5);
					auxMatch = matches.get(1);
					textureIndex = 2;
					break;
				case 2:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 4);
					setSlotImage(AvatarManager.getInstance().getAvatar(UserPrefs.getAvatarKey()), 6);
					auxMatch = matches.get(2);
					textureIndex = 1;
					break;
				case 3:
					setSlotImage(AvatarManager.getInstance().getAvatar(user1), 7);
					setSlotImage(AvatarManager.getInstance().getAvatar(UserPrefs.getAvatarKey()), 8);
					auxMatch = matches.get(3);
					textureIndex = 2;
					break;
				default:
					auxMatch = null;
					break;
				}
				
				if(auxMatch != null)
					auxMatch.highlight(textureIndex, true);
			}
			resultIndex++;
		}
	}

	/**
	 * Set visibility for the tournament view.
	 * @param visible True if visible, false if not.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Modifies a slot image.
	 * @param avatar Avatar to draw.
	 * @param slotIndex Index of the slot.
	 */
	public void setSlotImage(SlotImage avatar, int slotIndex) {
		// Out-of-range indices are logged and ignored rather than thrown.
		if(slotIndex >= 0 && slotIndex < imageSlots.size())
			imageSlots.get(slotIndex).setTexture(avatar);
		else
			MainGame.log("GraphicTournament", "Error al establecer imagen.");
	}
}
