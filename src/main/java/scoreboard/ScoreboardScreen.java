package scoreboard;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;

import ui.scroll.Widget;

import controls.Actor;
import controls.Button;

import app.dialog.PlayerStatsRow;

import app.game3.AvatarFactory;
import app.game3.AvatarManager;

import app.widget.ListItem;
import app.widget.NinePatchBox;
import app.widget.Skin;
import app.widget.SpriteButton;

import cards.CaptionedButton;
import cards.CardRainScene;
import cards.PanelWidget;

import dialog.BaseDialog;
import dialog.DialogStyle;

import dialogs.DialogFrame;
import dialogs.StatisticsDialog;

import game.manager.GameAssets;
import game.manager.LanguageManager;

import game.screen.BaseScreen;
import game.screen.ScreenId;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Scoreboard screen displaying player rankings by period.
 *
 * <p>This screen manages three lists (week, month, always) with asynchronous
 * loading via {@link ScoreboardLoader}. Each data type is loaded only once
 * and switching tabs simply displays the corresponding list.
 * The user's statistics dialog is opened from the stats button.</p>
 */
public class ScoreboardScreen extends BaseScreen {

	/** Widgets rendered behind the modal overlay. */
	private List<Widget> widgets;

	/** Modal dialogs rendered on top of the widgets. */
	private List<BaseDialog> overlays;

	/** User statistics dialog overlay. */
	private StatisticsDialog scoreboardPanel;

	/** Active tab visual controls. */
	private TabButton weekTab, monthTab, historicalTab;

	/** Per-type scoreboard loaders (indexed by data type). */
	private ScoreboardLoader[] boards;

	/** Scoreboard loading indicator with spinner and message. */
	private CaptionedButton loadingLabel;

	/** Background backdrop behind the scoreboard panel. */
	private SpriteButton backdrop;

	/** Index of the selected scoreboard, -1 before the first selection. */
	private int currentTab = -1;

	// Textures
	private TextureRegion background, dialogBody, iconBack, iconStats;
	private TextureRegion buttonBody, buttonSmallBody, buttonClose, dialogRegion, scrollBar, scrollIndicator, loadingArrows;
	private TextureRegion bodySelected, bodyUnselected, panelRegion, boxRegion;

	// Sounds
	private com.badlogic.gdx.audio.Sound clickSound;

	// Flags
	/** True when the server reported error code 110. */
	private boolean connectionFailed = false;

	public ScoreboardScreen(Game game, Batch spriteBatch, ShapeRenderer camera) {
		super(game, spriteBatch, camera);
		loadTextures();
		loadSounds();
		buildUi();
	}

	// ── Tab switching ───────────────────────────────────────────────────────

	/**
	 * Switches the visible scoreboard to another period.
	 *
	 * @param board zero-based scoreboard number to display
	 */
	private void selectPeriod(int board) {
		// currentTab starts at -1, so the first selectPeriod(0) always runs.
		if (currentTab == board) return;
		// Set before refresh(), so the load callback's currentBoard() == b check matches this
		// board.
		currentTab = board;

		// Update loading label with current state message
		loadingLabel.setText( currentBoard().getMessage() );
		// Only a loaded board stops the spinner; loading, idle and failed boards show the arrows
		// spinning.
		if ( currentBoard().getState() == 2 ) {
			loadingLabel.setEnabled(false);
		} else {
			loadingLabel.setIcon(loadingArrows, false);
			loadingLabel.setEnabled(true);
		}

		// The first visit sends the request. Later visits re-notify, and the callback then adds
		// rows that arrived while another tab was shown.
		currentBoard().refresh();
	}

	/** Returns the loader matching the active period selection. */
	private ScoreboardLoader currentBoard() {
		// Requires currentTab >= 0; render, update and input handlers all depend on
		// selectPeriod(0) having run in buildUi().
		return boards[currentTab];
	}

	/** Builds scoreboard lists, filter tabs, loading display, panel, and stat dialog. */
	private void buildUi() {
		// Avatars are cleared on entry and again in exitToMenu().
		AvatarManager.getInstance().clear(); // Clear cached avatars
		widgets = new ArrayList<>();
		overlays = new ArrayList<>();

		boards = new ScoreboardLoader[3];

		int W = getScreenWidth();
		int H = getScreenHeight();


		// Full-screen backdrop; the panel is 85% of the screen height and keeps the dialog body's aspect ratio
		backdrop = new SpriteButton(background, 0, 0, W, H);

		// The height is integer-divided before the cast: with height 1000, dialogH is 850, and
		// with a dialogBody region 600 wide and 1200 high, dialogW is 600 * 850 / 1200 = 425.
		int dialogW = (int) (dialogBody.getRegionWidth() * ((float) (getScreenHeight() * 85 / 100) / dialogBody.getRegionHeight()));
		int dialogH = (int) (getScreenHeight() * 85 / 100);
		int dialogX = (W - dialogW) / 2;
		int dialogY = (H - dialogH) / 2;

		PanelWidget panel = new PanelWidget(this,
				dialogBody, buttonSmallBody, iconBack,
				LanguageManager.getString("scoreboard_title"),
				new Rectangle(dialogX, dialogY, dialogW, dialogH));
		panel.setPopupListener(new Actor.ClickListener() {
			@Override
			public void onClick(Actor actor) {
				playSound(clickSound);
				exitToMenu();
			}
		});

		panel.setOverlayVisible(getGame().shouldShowTutorial());
		widgets.add(panel);

		// The loading message box is 60% by 20% of the panel, centred in it.
		int messageW = (int) (panel.getWidth() * 60.0F / 100.0F);
		int messageH = (int) (panel.getHeight() * 20.0F / 100.0F);
		int messageX = (int) (panel.getX() + (panel.getWidth() - messageW) / 2.0F);
		int messageY = (int) (panel.getY() + (panel.getHeight() - messageH) / 2.0F);
		loadingLabel = new CaptionedButton(loadingArrows,
				LanguageManager.getString("scoreboard_loading"),
				messageX, messageY,
				messageW, messageH);
		widgets.add(loadingLabel);

		// The content area is 90% of the panel width with a 5% margin on each side, and 68% of its
		// height, offset 8% from panel.getY().
		int contentW = (int) (panel.getWidth() - ((panel.getWidth() * 10.0F) / 100.0F));
		int contentH = (int) (panel.getHeight() * 68.0F / 100.0F);
		int contentX = (int) (panel.getX() + ((panel.getWidth() * 5.0F) / 100.0F));
		int contentY = (int) (panel.getY() + ((panel.getHeight() * 8.0F) / 100.0F));

		int tabH = (int) (panel.getHeight() * 9.0F / 100.0F);
		int tabSpacing = (contentW * 2) / 100;
		// Worked layout for contentW 900: spacing 18, tabW 264, tabs start at +18, +318 and +618,
		// leaving 36 between neighbours.
		int tabW  = (contentW / 3) - (tabSpacing * 2);

		// One tab for each period
		TabButton btnWeek = new TabButton(bodySelected, bodyUnselected, LanguageManager.getString("scoreboard_type_week"),
				new Rectangle(contentX + tabSpacing,
						contentY + contentH - tabH,
						tabW, tabH * 2));
		// Week starts selected to match selectPeriod(0) at the end of this method.
		btnWeek.select();
		widgets.add(btnWeek);
		weekTab = btnWeek;
		// Each tab listener selects its own tab and deselects the other two before switching,
		// keeping exactly one tab selected.
		btnWeek.setListener(new TabButton.TabListener() {
			@Override
			public void onSelected(TabButton b) {
				weekTab.select();
				historicalTab.deselect();
				monthTab.deselect();
				selectPeriod(0);
			}
		});

		TabButton btnMonth = new TabButton(bodySelected, bodyUnselected, LanguageManager.getString("scoreboard_type_month"),
				new Rectangle(contentX + tabW + tabSpacing * 3,
						contentY + contentH - tabH,
						tabW, tabH * 2));
		btnMonth.deselect();
		widgets.add(btnMonth);
		monthTab = btnMonth;
		btnMonth.setListener(new TabButton.TabListener() {
			@Override
			public void onSelected(TabButton b) {
				historicalTab.deselect();
				monthTab.select();
				weekTab.deselect();
				selectPeriod(1);
			}
		});

		TabButton btnAlways = new TabButton(bodySelected, bodyUnselected, LanguageManager.getString("scoreboard_type_historical"),
				new Rectangle(contentX + contentW - tabSpacing - tabW,
						contentY + contentH - tabH,
						tabW, tabH * 2));
		btnAlways.deselect();
		widgets.add(btnAlways);
		historicalTab = btnAlways;
		btnAlways.setListener(new TabButton.TabListener() {
			@Override
			public void onSelected(TabButton b) {
				monthTab.deselect();
				historicalTab.select();
				weekTab.deselect();
				selectPeriod(2);
			}
		});

		// Added after the tabs, so it is drawn over the half of each tab (height tabH * 2) that
		// lies inside the content area.
		NinePatchBox contentBox = new NinePatchBox(bodySelected, contentX, contentY, contentW, contentH);
		widgets.add(contentBox);

		int listW = contentW * 93 / 100;
		int listH = contentH * 98 / 100;

		// Loading callback
		ScoreboardLoader.LoaderListener loadListener = new ScoreboardLoader.LoaderListener() {
			@Override
			public void onLoadFinished(final ScoreboardLoader b) {
				// Loader callbacks may come from the network thread, so UI work is posted rather
				// than done here.
				enqueueTask(new Runnable() {
					@Override
					public void run() {
						// Results for a tab that is not shown are ignored; their entries wait
						// until that tab is selected and refresh() reports again.
						if (currentBoard() == b) {
							connectionFailed = b.isConnectionError();
							// Every board uses addEntries(), so every row is a PlayerStatsRow,
							// which the cast in onItemClick relies on.
							b.addEntries();
							refreshDialog();

							currentBoard().getListView().getScroll().resetScroll();

							loadingLabel.disable();

							// If there was an error, show the message in the loading label and the dialog
							if (currentBoard().getState() == 3) {
								loadingLabel.setIcon(null, true);
								loadingLabel.setText( currentBoard().getMessage() );
								loadingLabel.enable();
								scoreboardPanel.showLoadingError( LanguageManager.getString("scoreboard_error_dialog_user") );
							}

						}
					}
				});
			}
		};

		// Row click - fill dialog with the row's player stats
		ListItem.ItemListener rowListener = new ListItem.ItemListener() {
			@Override
			public void onItemClicked(ListItem item) {
				currentBoard().getListView().getScroll().stopMomentum();

				PlayerStatsRow row = (PlayerStatsRow) item;

				scoreboardPanel.showStats(
						row.getSeat(),
						row.getAvatar(),
						row.getRank(),
						row.getPlayerName(),
						row.getWins(),
						row.getLosses(),
						row.getAbandons(),
						row.getPoints(),
						row.getNameBox().getTexture()
				);

				scoreboardPanel.show();
			}
			@Override
			public void onItemPressed(ListItem item) {}
			@Override
			public void onItemCanceled(ListItem item) {}
		};

		// Worked sizes for height 1000: scaleW 35 and scaleH 110.
		int scaleW = (int) (getScreenHeight() * 3.5F / 100);
		int scaleH = (getScreenHeight() * 11 / 100);

		// Instanciar los 3 scoreboards
		com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.valueOf("FDCA00");
		// Index order must match the selectPeriod() numbers used by the tabs: 0 week, 1 month, 2
		// always.
		for (int i = 0; i < 3; i++) {
			String type = null;
			switch (i) {
				case 0: type = "WEEK"; break;
				case 1: type = "MONTH"; break;
				case 2: type = "ALWAYS"; break;
			}
			ScoreboardLoader board = null;
			// Each list uses the content width but only 98% of its height.
			board = new ScoreboardLoader(scrollBar, scrollIndicator, new Rectangle(contentX, contentY, contentW, listH), type, rowListener);
			board.getListView().setSeparator(color, listW, 3);
			board.getListView().getScroll().setFadeEnabled(false);
			board.getListView().getScroll().setCenterContent(false);
			board.getListView().getScroll().setItemSpacing(tabSpacing);
			board.setListener(loadListener);

			boards[i] = board;
		}

		// Stats button that opens the user statistics dialog
		Button statsButton = new Button(this,
				buttonSmallBody, null, iconStats,
				new Rectangle(scaleW, scaleW, scaleH, scaleH));
		statsButton.setIconPercent(65);
		statsButton.setClickListener(new Actor.ClickListener() {
			@Override
			public void onClick(Actor actor) {
				playSound(clickSound);
				// The dialog is refreshed first so it matches the board shown right now.
				refreshDialog();
				scoreboardPanel.show();
			}
		});
		widgets.add(statsButton);

		// Dialog overlay
		DialogStyle dialogStyle = new DialogFrame(this, dialogRegion);
		com.badlogic.gdx.graphics.g2d.BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogStyle.getTitleSize());
		com.badlogic.gdx.graphics.g2d.BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogStyle.getTextSize());

		// Build a skin that binds widget-specific visuals to shared fonts
		Skin dialogSkin = new Skin();
		dialogSkin.normalImage = dialogRegion;
		dialogSkin.pressedImage = scrollBar;
		dialogSkin.disabledImage = scrollIndicator;
		dialogSkin.hoverImage = buttonClose;
		dialogSkin.uncheckedImage = buttonBody;
		dialogSkin.backgroundImage = buttonSmallBody;
		dialogSkin.titleFont = titleFont;
		dialogSkin.bodyFont = bodyFont;
		dialogSkin.captionFont = bodyFont;
		dialogSkin.smallFont = bodyFont;
		dialogSkin.checkedImage = GameAssets.getInstance().getAtlas("gui.atlas").findRegion("config_textfield");

		// panelRegion and boxRegion are always null here, as set in loadTextures().
		scoreboardPanel = new StatisticsDialog(this, dialogSkin, loadingArrows, panelRegion, boxRegion);
		overlays.add(scoreboardPanel);

		// Must come last: it starts the first request, whose callback uses loadingLabel, boards
		// and scoreboardPanel.
		selectPeriod(0);
	}

	/** Loads all textures required by this screen. */
	private void loadTextures() {
		GameAssets assets = GameAssets.getInstance();
		TextureAtlas guiAtlas = assets.getAtlas("gui.atlas");
		TextureAtlas buttonsAtlas = assets.getAtlas("buttons.atlas");

		background = assets.getTexture("background.jpg");

		dialogBody = assets.getTexture("dialog_body.png");
		iconBack = buttonsAtlas.findRegion("icon_back");
		iconStats = buttonsAtlas.findRegion("icon_online_stats");
		buttonBody = guiAtlas.findRegion("button_body");
		buttonSmallBody = buttonsAtlas.findRegion("button_small_body");
		buttonClose = guiAtlas.findRegion("button_close");
		// The dialog skin's normal image is the same texture as the panel body.
		dialogRegion  = dialogBody;
		scrollBar = guiAtlas.findRegion("scroll_bar");
		scrollIndicator = guiAtlas.findRegion("scroll_indicator");
		loadingArrows = guiAtlas.findRegion("loading_arrows");

		bodySelected = assets.getTexture("body_selected.png");
		bodyUnselected = assets.getTexture("body_no_selected.png");
		panelRegion = null;
		boxRegion = null;
	}

	/** Loads all sound effects required by this screen. */
	private void loadSounds() {
		GameAssets assets = GameAssets.getInstance();
		clickSound = assets.getSound("buttonClick.ogg");
	}

	/** Plays a sound effect. */
	private void playSound(com.badlogic.gdx.audio.Sound sound) {
		getGame().playSound(sound);
	}

	/** Refreshes the stats dialog based on the loader's findings */
	private void refreshDialog() {
		// A loaded board shows the user entry, a failed one an error, and an idle or loading one
		// an empty dialog.
		if ( currentBoard().isLoaded() ) {
			scoreboardPanel.showLoading();
			scoreboardPanel.showStatsRecord( currentBoard().getUserScore() );
		} else if ( currentBoard().getState() == 3 ) {
			scoreboardPanel.showLoadingError( LanguageManager.getString("scoreboard_error_dialog_user") );
		} else {
			scoreboardPanel.showLoading();
		}
	}


	// ── Lifecycle ───────────────────────────────────────────────────────────

	@Override
	public void renderScene(Batch spriteBatch, ShapeRenderer camera, float deltaTime) {
		backdrop.render(spriteBatch, camera, deltaTime);
		CardRainScene.getInstance(this).drawCards(spriteBatch);
		for (Widget w : widgets) w.render(spriteBatch, camera, deltaTime);

		// Draw active scoreboard list
		currentBoard().draw(spriteBatch, camera);

		// Only show the loading label while async data is still pending.
		if ( !currentBoard().isLoaded() ) {
			loadingLabel.render(spriteBatch, camera, deltaTime);
		}

		// Paint the open dialog overlay last so it stays above panel controls.
		for (BaseDialog o : overlays) o.render(spriteBatch, camera, deltaTime);
	}

	@Override
	protected void onPause() {
		resume();
	}

	/**
	 * Routes touch press events to the active overlay or screen widgets.
	 *
	 * @param x screen X coordinate in pixels.
	 * @param y screen Y coordinate in pixels.
	 * @param pointer touch identifier.
	 * @param button pressed mouse or touch button.
	 */
	@Override
	protected void onTouchDown(int x, int y, int pointer, int button) {
		// An open dialog is modal: it takes the event and nothing underneath sees it.
		for (BaseDialog o : overlays) {
			if (o.isVisible()) {
				o.touchDown(x, y, pointer, button);
				return;
			}
		}

		// Handle active scoreboard list touch feedback.
		if ( currentBoard().getListView().touchDown(x, y, pointer, button) ) {
			return;
		}

		for (Widget w : widgets) w.touchDown(x, y, pointer, button);
	}

	/**
	 * Routes touch drag events to the active overlay or screen widgets.
	 *
	 * @param x screen X coordinate in pixels.
	 * @param y screen Y coordinate in pixels.
	 * @param pointer touch identifier.
	 */
	@Override
	protected void onTouchDragged(int x, int y, int pointer) {
		for (BaseDialog o : overlays) {
			if (o.isVisible()) {
				o.touchDragged(x, y, pointer);
				return;
			}
		}
		for (Widget w : widgets) w.touchDragged(x, y, pointer);
		currentBoard().getListView().touchDragged(x, y, pointer);
	}

	/**
	 * Routes touch release events to the active overlay or screen widgets.
	 *
	 * @param x screen X coordinate in pixels.
	 * @param y screen Y coordinate in pixels.
	 * @param pointer touch identifier.
	 * @param button pressed mouse or touch button.
	 */
	@Override
	protected void onTouchUp(int x, int y, int pointer, int button) {
		for (BaseDialog o : overlays) {
			if (o.isVisible()) {
				o.touchUp(x, y, pointer, button);
				return;
			}
		}
		for (Widget w : widgets) w.touchUp(x, y, pointer, button);
		currentBoard().getListView().touchUp(x, y, pointer, button);
	}

	/** Updates modal overlays, screen widgets, and the active list. */
	@Override
	protected void onUpdate(float deltaTime) {
		CardRainScene.getInstance(this).update(deltaTime);
		for (BaseDialog o : overlays) o.update(deltaTime);
		for (Widget w : widgets) w.update(deltaTime);

		// Update active scoreboard list.
		currentBoard().update(deltaTime);
	}

	/** Intentionally empty. */
	@Override
	public void resume() {}

	/** Clears cached avatars and returns to the main menu. */
	@Override
	public void exitToMenu() {
		AvatarManager.getInstance().clear();

		// connectionFailed reflects only loads that finished while their tab was shown.
		getGame().changeScreen(ScreenId.MAIN_MENU, (connectionFailed) ? 1 : 3);
	}

	/**
	 * Forwards the gesture to the open dialog, or otherwise to the active list view.
	 *
	 * @param x gesture X value.
	 * @param y gesture Y value.
	 * @param pointer pointer identifier.
	 * @return {@code false} when a dialog is open, or the base result otherwise.
	 */
	@Override
	public boolean onFling(float x, float y, int pointer) {
		for (BaseDialog o : overlays) {
			if (o.isVisible()) {
				o.handleClick(x, y, pointer);
				return false;
			}
		}
		currentBoard().getListView().scrollBy(x, y, pointer);
		return super.onFling(x, y, pointer);
	}

	/**
	 * Handles Android back by closing the overlay when open or
	 * navigating back to the main menu.
	 *
	 * @param keycode Android key code.
	 * @return {@code false} for the back key, or the base result otherwise.
	 */
	@Override
	public boolean keyUp(int keycode) {
		// Android back key
		if (keycode == Input.Keys.BACK) {
			for (BaseDialog o : overlays) {
				if (o.isVisible()) {
					// A non-cancelable dialog stays open, but the back key is still consumed and
					// does not leave the screen.
					if (o.isCloseable())
						o.hide();
					return false;
				}
			}
			exitToMenu();
			return false;
		}

		return super.keyUp(keycode);
	}
}
