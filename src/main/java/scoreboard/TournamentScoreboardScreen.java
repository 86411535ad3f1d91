/*
 * Builds and runs a tournament scoreboard screen. The constructor loads atlas regions and a click
 * sound, then lays out a framed panel, column headings, a loading overlay, a scrollable list
 * driven by a ScoreboardLoader, a stats button and a statistics dialog. The loader reports
 * completion to a listener, which defers its work with enqueueTask and fills the list and dialog
 * there. Each frame draws the background, card rain, widgets and list, then dialogs on top. Touch,
 * fling and back-key input go to the first visible dialog alone; otherwise they go to the list and
 * the widgets.
 */
package scoreboard;

import app.dialog.PlayerScoreRow;
import app.game3.AvatarManager;
import app.game3.AvatarFactory;
import app.widget.ListItem;
import app.widget.Skin;
import app.widget.SpriteButton;
import cards.CaptionedButton;
import cards.CardRainScene;
import cards.PanelWidget;
import controls.Actor;
import controls.Button;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.BaseDialog;
import dialog.DialogStyle;
import dialogs.DialogFrame;
import dialogs.StatisticsDialog;
import com.badlogic.gdx.math.Rectangle;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import game.screen.ScreenId;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;
import text.Label;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.scroll.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows online tournament scoreboard
 * 
 */
public class TournamentScoreboardScreen extends BaseScreen {
	
	/**
	 * Overlay loading indicator
	 */
	private CaptionedButton loadingOverlay;
	
	/**
	 * Active scoreboard presenter
	 */
	private ScoreboardLoader match;
	
	/**
	 * Modal dialogs collection
	 */
	private List<BaseDialog> popups;
	
	/** Auxiliary widgets collection */
	private List<Widget> components;
	
	/**
	 * load state tag, (-1) when not loaded
	 */
	private int loadState = -1;

	/** Background img */
	private TextureRegion background;
	/** Boards bg */
	private TextureRegion dialogBody;
	/** back btn */ 
	private TextureRegion backIcon;
	/** Stats btn icon */
	private TextureRegion statsIcon;
	/** Button body */
	private TextureRegion buttonBody;
	/** Small button body */
	private TextureRegion smallButtonBody;
	/** Close img */
	private TextureRegion closeButton;
	/** Panel bg */
	private TextureRegion panelBackground;
	
	/**
	 * Icon from the tournament atlas, drawn beside the third column heading.
	 */
	private TextureRegion oroIcon;
	
	/** scrollbar image */
	private TextureRegion scrollBar;
	/** scroll indicator */
	private TextureRegion scrollIndicator;
	/** Loading indicator */
	private TextureRegion loadingArrows;
	
	/** clic sound */
	private com.badlogic.gdx.audio.Sound clickSound;
	
	/** background img */
	private SpriteButton backgroundImage;
	
	/**
	 * Statistics modal board
	 * 
	 */
	private StatisticsDialog scoreboardView;

	public TournamentScoreboardScreen(Game app, com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer stage) {
		// buildUi reads the texture regions and the click sound, so both load calls must run
		// before it.
		super(app, batch, stage);
		
		loadAtlases();
		loadSounds();
		buildUi();
	}
	
	/**
	 * Shows the current load status on the overlay and starts refreshing
	 * 
	 */
	private void applyLoadState() {
		// The first call sets loadState to 0, so any later call returns here without starting
		// another refresh.
		if(loadState == 0)
			return;
		
		loadState = 0;
		
		loadingOverlay.setText(currentMatch().getMessage());
		
		// state 2: loaded
		if(currentMatch().getState() != 2){
			// Any state other than 2 shows the spinning arrows and enables the overlay; state 2
			// disables it.
			loadingOverlay.setIcon(loadingArrows,false);
			loadingOverlay.setEnabled(true);
		}else{
			loadingOverlay.setEnabled(false);
		}
		
		// Starts loading; completion arrives through the listener that buildUi sets before calling
		// this method.
		currentMatch().refresh();
	}
	
	/**
	 * UI creation
	 */
	private void buildUi() {
		
		AvatarManager.getInstance().clear();
		
		components = new ArrayList<Widget>();
		popups = new ArrayList<BaseDialog>();
		
		// The background image covers the whole screen.
		backgroundImage = new SpriteButton(background, 0, 0, getScreenWidth(), getScreenHeight());
		
		// View frame
		int frameHeight = getScreenHeight() * 85/100;
		// The float cast avoids integer division, so the width follows the ratio
		// of dialogBody's region width to height. For example, a screen 1600 wide and 1000 high gives
		// frameHeight 850; if frameWidth is 1000, then posX = 300 and posY = 75.
		int frameWidth = (int) (dialogBody.getRegionWidth() * ((float)frameHeight/dialogBody.getRegionHeight()));
		int posX = (getScreenWidth() - frameWidth) / 2;
		int posY = (getScreenHeight() - frameHeight) / 2;
		
		final PanelWidget navigator;
		{
			Rectangle action = new Rectangle(posX, posY, frameWidth, (float) frameHeight);
			String title = LanguageManager.getString("scoreboard_title");
			
			// Registered on the panel, so its back action plays the click and leaves to the
			// tournaments screen.
			final Actor.ClickListener popupListener = new Actor.ClickListener(){
				@Override
				public void onClick(Actor source) {
					playSound(clickSound);
					exitToMenu();
				}
			};
			
			navigator = new PanelWidget(this, dialogBody, smallButtonBody, backIcon, title, action);
			navigator.setPopupListener(popupListener);
			// The panel overlay is visible only when the game reports that the tutorial should be
			// shown.
			navigator.setOverlayVisible(getGame().shouldShowTutorial());
			components.add(navigator);
		}
		
		// Legend
		{	
			// Headings sit 10% into the frame and 81% up it. With frameWidth 1000 and posX 300,
			// the x positions are 400, 680 (after +28%) and 1090 (after +41%).
			int x = posX + frameWidth * 10/100;
			int y = posY + frameHeight * 81/100;

			// The font size is 4% of the frame height, so a frameHeight of 850 gives 34.
			int fontSize = frameHeight * 4/100;
			com.badlogic.gdx.graphics.g2d.BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
			
			String title = LanguageManager.getString("scoreboard_tournament_position");
			Label component = new Label(font, title, x, (float) y, (float) fontSize, 0, 8, false);
			components.add(component);

			x = x + frameWidth * 28/100;
			
			font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
			title = LanguageManager.getString("scoreboard_tournament_name");
			component = new Label(font, title, x, (float) y, (float) fontSize, 0, 8, false);
			components.add(component);
			
			x = x + frameWidth * 41/100;
			
			// The icon is a square 1.3 times the font size (34 gives 44), placed fontSize below
			// the label's y.
			int width = (int) (fontSize * 1.3f);
			int height = (int) (fontSize * 1.3f);
			SpriteButton oroIconComp = new SpriteButton(oroIcon, x, y - fontSize, width, height);
			components.add(oroIconComp);
		}
		
		{	
			// The overlay is 60% of the panel's width and 20% of its height, centred in the panel.
			int height = (int) (navigator.getHeight() * 20/100);
			int width = (int) (navigator.getWidth() * 60/100);
			int x = (int) (navigator.getX() + (navigator.getWidth() - width)/2);
			int y = (int) (navigator.getY() + (navigator.getHeight() - height)/2);

			String s = LanguageManager.getString("scoreboard_loading");
			loadingOverlay = new CaptionedButton(loadingArrows, s, x, y, width, height);
			components.add(loadingOverlay);
		}
		
		// List -----------------------------------------------------------------
		{	
			// The list area is 90% of the panel width with a 5% left margin, and 68% of the panel
			// height starting 8% above its bottom. w (93%) becomes the separator width and h (98%)
			// the loader's height.
			int width = (int) (navigator.getWidth() - navigator.getWidth() * 10/100);
			int height = (int) (navigator.getHeight() * 68/100);
			int x = (int) (navigator.getX() + navigator.getWidth() * 5/100);
			int y = (int) (navigator.getY() + navigator.getHeight() * 8/100);

			int w = width * 93/100;
			int h = height * 98/100;
			
			ScoreboardLoader.LoaderListener listener = new ScoreboardLoader.LoaderListener(){
				@Override
				public void onLoadFinished(final ScoreboardLoader source) {
					enqueueTask(new Runnable() {
						@Override
						public void run() {
							// Results from a loader other than currentMatch() are dropped.
							if(currentMatch() != source)
								return;
							
							// Adds the loaded rows, refreshes the dialog, scrolls back to the top
							// and hides the overlay, in that order.
							source.addEntriesWithGolds();
							
							updateScoreboard();
							
							currentMatch().getListView().getScroll().resetScroll();
							loadingOverlay.disable();
							
							// state 3: load failed
							if(currentMatch().getState() == 3){
								// On failure the overlay comes back without an icon and shows the
								// loader's message, and the dialog shows the error text.
								loadingOverlay.setIcon(null, true);
								loadingOverlay.setText(currentMatch().getMessage());
								loadingOverlay.enable();
							
								String msg = LanguageManager.getString("scoreboard_error_dialog_user");
								scoreboardView.showLoadingError(msg);
							}
						}
					});
				}
			};
			
			ListItem.ItemListener itemListener = new ListItem.ItemListener() {
				@Override
				public void onItemCanceled(ListItem item) {
				}
				@Override
				public void onItemPressed(ListItem item) {
				}
				@Override
				public void onItemClicked(ListItem item) {
					// Stops the list's momentum scroll before opening the stats dialog for the
					// clicked row.
					currentMatch().getListView().getScroll().stopMomentum();
					
					// Every list item is assumed to be a PlayerScoreRow; any other item type would
					// throw ClassCastException.
					PlayerScoreRow row = (PlayerScoreRow) item;
					int playerId = row.getSeat();
					String avatarName = row.getAvatar();
					int rank = row.getRank();
					String nick = row.getPlayerName();
					int wins = row.getWins();
					int abandons = row.getAbandons();
					int losses = row.getLosses();
					int points = row.getPoints();
					cards.SlotImage avatar = row.getNameBox().getTexture();
					// The counts are passed as wins, losses, abandons, which differs from the
					// order they are read above.
					scoreboardView.showStats(playerId, avatarName, rank, nick, wins, losses, abandons, points, avatar);
					
					scoreboardView.show();
				}
			};
			
			// The space between items is 2% of the list width.
			int border = width * 2/100;
			com.badlogic.gdx.graphics.Color mask = com.badlogic.gdx.graphics.Color.valueOf("FDCA00");
			// The loader's rectangle uses the full width but the reduced height h.
			match = new ScoreboardLoader(scrollBar, scrollIndicator, new Rectangle(x, y, width, h), "GOLDS", itemListener);
			// Rows are separated by a 3-pixel line in the colour FDCA00, w wide.
			match.getListView().setSeparator(mask, w, 3);
			match.getListView().getScroll().setFadeEnabled(false);
			match.getListView().getScroll().setCenterContent(false);
			match.getListView().getScroll().setItemSpacing(border);
			match.setListener(listener);
		}

		// Bottom left view buttons ---------------------------------------------
		{	

			// Both the margin and the size come from screen height, so the button is square. A
			// height of 1000 gives a 110×110 button at (35, 35).
			int x = (int) (getScreenHeight() * 3.5f/100);
			int y = (int) (getScreenHeight() * 3.5f/100);
			int w = getScreenHeight() * 11/100;
			int h = getScreenHeight() * 11/100;
			
			Button comp = new Button(this, smallButtonBody, null, statsIcon, new Rectangle(x, y, w, h));
			comp.setIconPercent(65);
			comp.setClickListener(new Actor.ClickListener() {
				@Override
				public void onClick(Actor source) {
					playSound(clickSound);
					// Syncs the dialog with the current load state before showing it.
					updateScoreboard();
					scoreboardView.show();
				}
			});
			components.add(comp);
		}

		// Scoreboard modal dialog
		{
			// The style here is only used for its title and text sizes.
			DialogStyle style = new DialogFrame(this, panelBackground);
			
			com.badlogic.gdx.graphics.g2d.BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) style.getTitleSize());
			com.badlogic.gdx.graphics.g2d.BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) style.getTextSize());
			
			// The skin's image slots take the screen's regions, and every font slot except the
			// title uses bodyFont.
			Skin skin = new Skin();
			skin.normalImage = panelBackground;
			skin.pressedImage = scrollBar;
			skin.disabledImage = scrollIndicator;
			skin.hoverImage = closeButton;
			skin.uncheckedImage = buttonBody;
			skin.backgroundImage = smallButtonBody;
			
			skin.titleFont = titleFont;
			skin.bodyFont = bodyFont;
			skin.captionFont = bodyFont;
			skin.smallFont = bodyFont;
			
			scoreboardView = new StatisticsDialog(this, skin,loadingArrows, null, null);
			// List order decides input priority, because handlers stop at the first visible
			// dialog.
			popups.add(scoreboardView);
		}
		
		// Runs last so the loader's listener and the dialog already exist when loading starts.
		applyLoadState();
	}

	/**
	 * Returns active scoreboard presenter
	 * 
	 */
	private ScoreboardLoader currentMatch() {
		return match;
	}
	
	/**
	 * Assets loading
	 */
	private void loadAtlases() {
		GameAssets manager = GameAssets.getInstance();
		TextureAtlas gui = manager.getTextureAtlas2("gui.atlas");
		TextureAtlas buttons = manager.getTextureAtlas2("buttons.atlas");
		TextureAtlas tournament = manager.getTextureAtlas2("tournament.atlas");
		
		background = manager.getImage2("background.jpg");
		
		dialogBody = manager.getImage2("dialog_body.png");
		backIcon = buttons.findRegion("icon_back");
		statsIcon = buttons.findRegion("icon_online_stats");
		buttonBody = gui.findRegion("button_body");
		smallButtonBody = buttons.findRegion("button_small_body");
		closeButton = gui.findRegion("button_close");
		// The panel background reuses the same region as the frame body.
		panelBackground = dialogBody;
		
		scrollBar = gui.findRegion("scroll_bar");
		scrollIndicator = gui.findRegion("scroll_indicator");
		loadingArrows = gui.findRegion("loading_arrows");
		
		oroIcon = tournament.findRegion("icon_oros_small");
	}

	/** Sound effects load */
	private void loadSounds() {
		GameAssets manager = GameAssets.getInstance();
		clickSound = manager.getSound2("buttonClick.ogg");
	}
	
	/** Plays the given sound */
	private void playSound(com.badlogic.gdx.audio.Sound sound) {
		getGame().playSound(sound);
	}
	
	/**
	 * Updates scoreboard
	 */
	private void updateScoreboard() {
		
		// Loaded shows the user's record, state 3 shows the error text, and any other state shows
		// loading.
		if(currentMatch().isLoaded()) {
			scoreboardView.showLoading();
			scoreboardView.showStatsRecord(currentMatch().getUserScore());
			
		}else if(currentMatch().getState() == 3){
			String dialog = LanguageManager.getString("scoreboard_error_dialog_user"); 
			scoreboardView.showLoadingError(dialog);
		
		}else{
			scoreboardView.showLoading();
		}
	}

	@Override
	public void renderOverlay(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer stage, float delta) {
		// Draw order sets layering: background, card rain, widgets, list, overlay while loading,
		// then dialogs on top.
		backgroundImage.render(batch, stage, delta);

		CardRainScene rain = CardRainScene.getInstance(this);
		rain.drawCards(batch);
		
		for (Widget comp: components){
			comp.render(batch, stage, delta);
		}
		currentMatch().draw(batch, stage);
		if(!currentMatch().isLoaded()){
			loadingOverlay.render(batch, stage, delta);
		}
		
		for (BaseDialog element: popups){
			element.render(batch, stage, delta);
		}
	}
	
	@Override
	protected void onTouchDown(int x, int y, int pointer, int button) {
		// The first visible dialog takes the event and nothing behind it receives it.
		for(BaseDialog popup: popups){
			if(popup.isVisible()){
				popup.touchDown(x, y, pointer, button);
				return;
			}
		}
		
		// If the list handles the touch, the widgets do not get it.
		if (currentMatch().getListView().touchDown(x, y, pointer, button))
			return;
		
		for (Widget comp: components){
			comp.touchDown(x, y, pointer, button);
		}
	}
	
	@Override
	protected void onTouchDragged(int x, int y, int pointer) {
		for(BaseDialog popup: popups){
			if(popup.isVisible()){
				popup.touchDragged(x, y, pointer);
				return;
			}
		}
		
		for (Widget comp: components){
			comp.touchDragged(x, y, pointer);
		}
		// Drags reach both the widgets and the list.
		currentMatch().getListView().touchDragged(x, y, pointer);
	}
	
	@Override
	protected void onTouchUp(int x, int y, int pointer, int button) {
		for(BaseDialog popup: popups){
			if(popup.isVisible()){
				popup.touchUp(x, y, pointer, button);
				return;
			}
		}
		for (Widget comp: components){
			comp.touchUp(x, y, pointer, button);
		}
		
		currentMatch().getListView().touchUp(x, y, pointer, button);
	}
	
	@Override
	protected void onUpdate(float delta) {
		CardRainScene rain = CardRainScene.getInstance(this);
		rain.update(delta);
		
		// Every dialog and widget is updated each frame, whether or not it is visible.
		for(BaseDialog popup: popups){
			popup.update(delta);
		}
		for (Widget comp: components){
			comp.update(delta);
		}
		
		currentMatch().update(delta);
	}
	
	@Override
	public void exitToMenu() {
		// Clears the avatar manager before switching to the online tournaments screen.
		AvatarManager.getInstance().clear();
		getGame().setScreen(ScreenId.ONLINE_TOURNAMENTS);
	}
	
	@Override
	public boolean onFling(float x, float y, int pointer) {
		for(BaseDialog popup: popups){
			// A visible dialog receives the fling as handleClick and the method returns false
			// without calling super.
			if(popup.isVisible()){
				popup.handleClick(x, y, pointer);
				return false;
			}
		}
		// With no dialog open, the fling scrolls the list and then goes to the base handler.
		currentMatch().getListView().scrollBy(x, y, pointer);
		
		return super.onFling(x, y, pointer);
	}

	@Override
	public boolean keyUp(int keyCode) {
		switch (keyCode) {
		// back key
		case Input.Keys.BACK:
			for(BaseDialog popup: popups){
				if(popup.isVisible()){
					
					// A visible dialog that cannot be closed still consumes the back key, so the
					// screen stays open.
					if(popup.isCloseable())
						popup.hide();
					
					return false;
				}
			}
			
			exitToMenu();
			return false;
		}
		
		// Keys other than back go to the base screen.
		return super.keyUp(keyCode);
	}
	
}
