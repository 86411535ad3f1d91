/*
 * Runs the tournament lobby. onShow loads textures, then builds widgets and dialogs, then connects
 * to the server. On each update the screen advances a keep-alive timer, updates dialogs and
 * widgets, and polls at most one server message. That message is routed by its "action" field to
 * handlers that refresh the status label, gold counter, trophy board, bracket view and the play
 * and info button listeners. Flags shared across these handlers decide which replies are acted on:
 * creatingTournament for TOURNAMENT_START, rewardPending for VIDEOVIEW, and videoPending with
 * videoCompleted for the rewarded-video flow.
 */
package app.tournament;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonWriter;

import app.game.MainGame;
import app.game.RewardCallback;
import app.game3.AvatarFactory;
import app.game3.BanManager;
import app.game3.ConnectionManager;
import app.game3.ConnectionManager.ConnectionListener;
import app.game3.NotificationBanner;
import app.game3.UserPrefs;
import app.tournament2.CountdownBar.ExpireListener;
import app.tournament2.TournamentMenu;
import app.tournament2.TournamentSearchScreen;
import app.widget.Skin;
import app.widget.SpriteButton;

import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialog.DialogStyle;

import dialogs.DialogFrame;
import dialogs.LoadingDialog;

import game.manager.GameAssets;
import game.manager.LanguageManager;

import game.screen.BaseScreen;
import game.screen.ScreenId;

import controls.Actor;
import controls.Actor.ClickListener;
import controls.Button;
import controls.TextButton;

import text.Label;

import org.json.JSONObject;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import timing.Timer;

import ui.scroll.Widget;

/**
 * Main tournament screen. Dialogs, widgets and the server connection are all created in
 * buildLayout, so no handler here may run before onShow has run once.
 */
public class TournamentScreen extends BaseScreen {

	// текстуры
	private TextureRegion tournamentIcon;
	private TextureRegion backIcon;
	private TextureRegion scrollBar;
	private TextureRegion scrollIndicator;
	private TextureRegion closeButton;
	private TextureRegion dialogBody;
	private TextureRegion lineHorizontal;
	private TextureRegion lineVertical;
	private TextureRegion avatarUnknown;
	private TextureRegion searchDialogBody;
	private TextureRegion goldBody;
	private TextureRegion tournamentBar;
	private TextureRegion tournamentBarInto;
	private TextureRegion trophyBasto;
	private TextureRegion trophyCopa;
	private TextureRegion trophyEspada;
	private TextureRegion trophyOro;

	// виджеты
	private SpriteButton backdrop;
	private Label titleLabel;
	private Label statusLabel;
	private Button infoButton;
	private SpriteButton titlePanel;
	private TextButton playButton;
	private PulsingGraphic videoButton;
	private ScoreBox goldCounter;
	private RoundRow trophyBoard;
	private TournamentView bracket;

	/**
	 * Every entry is rendered, updated and offered every touch event while the bracket is hidden,
	 * in the order it was added.
	 */
	private ArrayList<Actor> widgets;
	/**
	 * Entries here are only rendered; they get no touch events or updates.
	 */
	private ArrayList<Widget> panels;
	/**
	 * Order matters: touch handlers stop at the first visible dialog that consumes an event,
	 * rendering follows list order, and BACK acts on the first visible one.
	 */
	private ArrayList<BaseDialog> dialogs;

	// кастомные диалоги
	private ChoiceDialog informationDialog;
	private ChoiceDialog errorDialog;
	private ChoiceDialog goldsDialog;
	private LoadingDialog loadingDialog;
	private TournamentSearchScreen roomDialog;
	private TournamentMenu prizeDialog;
	
	// estado del torneo
	private boolean tournamentFinished;
	/**
	 * Set by startNewTournament just before sending; handleStartResponse drops every
	 * TOURNAMENT_START reply while this is false.
	 */
	private boolean creatingTournament = false;
	/**
	 * Set by showRewardDialog; handleVideoResponse ignores VIDEOVIEW replies until then.
	 */
	private boolean rewardPending = false;
	/**
	 * Set on error code 110 so that exitToMenu uses transition 1 instead of 3.
	 */
	private boolean sessionExpired = false;
	/**
	 * True from requestVideoReward until showRewardDialog; onPause and retryConnection check it to
	 * resume an interrupted reward.
	 */
	private boolean videoPending = false;
	/**
	 * Once set, showConnectionError returns at once for every later error; no method here clears
	 * it.
	 */
	private boolean connectionErrorShown = false;
	/**
	 * Set when the rewarded video reports completion and cleared again by showRewardDialog.
	 */
	private boolean videoCompleted = false;
	
	// texturas adicionales
	private TextureRegion backgroundTexture;
	private TextureRegion goldIcon;
	private TextureRegion goldIconSmall;
	private TextureRegion buttonBody;
	private TextureRegion infoIcon;
	private TextureRegion videoIcon;
	private TextureRegion statusIcon;
	private RewardCallback videoListener;
	private TextureRegion lineHorizontalWin;
	/**
	 * Repeating keep-alive timer built in buildLayout and reset by retryConnection on each login.
	 */
	private Timer refreshTimer;
	private TextureRegion lineHorizontalLose;
	private TextureRegion lineVerticalWin;
	private TextureRegion lineVerticalLose;
	private TextureRegion roomTitleIcon;
	private TextureRegion paper;
	private TextureRegion loadingArrows;
	private TextureRegion buttonSmallBody;
	
	/**
	 * Only stores the collaborators; textures, widgets and the connection are all set up later in
	 * onShow.
	 */
	public TournamentScreen(Game game, Batch batch, ShapeRenderer camera) {
		super(game, batch, camera);
	}

	/**
	 * The cancel button stays disabled until the TOURNAMENT_PLAY reply, ROOM_WAITING or
	 * ROOM_COUNTING enables it again.
	 */
	private void playTournament() {
	    roomDialog.show();
	    roomDialog.disableCancel();
		
		getClient().sendAction("TOURNAMENT_PLAY");
	}
	
	/**
	 * Sends a prebuilt JSON body unchanged; startNewTournament uses it because its request carries
	 * a tn_type field, while the other requests go through sendAction.
	 */
	private void sendRequest(String body) {
		getClient().send(body);
	}

	/**
	 * The flag is raised before the ad is requested, so onPause and retryConnection can tell that
	 * a reward is in flight.
	 */
	private void requestVideoReward() {
		videoPending = true;
		getGame().showRewarded(videoListener);
	}
	
	/**
	 * Answers ROOM_CONFIRM automatically with PLAYER_CONFIRM, without asking the player; cancel is
	 * disabled so the room cannot be left from the dialog after confirming.
	 */
	private void showRoomConfirm() {
		roomDialog.disableCancel();
		roomDialog.setWaitingText(LanguageManager.getString("tournament_search_confirm"));
		
		getClient().sendAction("PLAYER_CONFIRM");
	}
	
	/**
	 * The loading dialog stays up until handleInfoResponse or showConnectionError dismisses it.
	 * Both successful listener outcomes lead to retryConnection, which asks for TOURNAMENT_INFO.
	 */
	private void connectToServer() {
		loadingDialog.setTitle(LanguageManager.getString("tournament_connection_title"));
		loadingDialog.setMessage(LanguageManager.getString("tournament_connection_text"));
		loadingDialog.show();
		
		getClient().setListener(new ConnectionListener() {
			@Override
			public void onNotConnected() {
				// NOP
			}
			
			@Override
			public void onError(JSONObject response, final int code, final String message) {
				showConnectionError(code, message);
			}
			
			@Override
			public void onLoggedIn() {
				retryConnection();
			}
			
			@Override
			public void onAlreadyConnected() {
				retryConnection();
			}
			
			@Override
			public void onDisconnected() {
				// -1 marks a plain disconnect; showConnectionError maps it to the generic
				// connection message, and the null message is logged as "null".
				showConnectionError(-1, null);
			}
		});
		
		getClient().connect();
	}
	
	/**
	 * Every size is a percentage of the shorter or longer screen side. For example, a shorter side
	 * of 720 gives 72-pixel buttons, because 10 * 720 / 100 = 72. The method must run after
	 * loadAtlases, since it reads every texture field, and it ends by opening the connection.
	 */
	private void buildLayout() {
		int width = getLongerSide();
		int height = getShorterSide();
		
		backdrop = new SpriteButton(backgroundTexture, 0, 0, width, height);
	
		int barHeight = 10 * getShorterSide() / 100;
		// Keeps the region's aspect ratio. For example, a 400x100 region at barHeight 72 gives
		// barWidth 288.
		int barWidth = (int) (((float) roomTitleIcon.getRegionWidth()) * (((float) barHeight) / ((float) roomTitleIcon.getRegionHeight())));
		int barX = (getLongerSide()-barWidth)/2;
		int barY = getShorterSide() - barHeight;
		titlePanel = new SpriteButton(roomTitleIcon, barX, barY, barWidth, barHeight);
		
		// The title text spans the middle half of the bar; with barWidth 288 it starts 72 pixels
		// in and is 144 wide.
		int fontX = barX + 25*barWidth/100;
		int fontWidth = 50*barWidth/100; 
		// Integer math truncates: 46 * 72 / 100 = 33.
		int fontSize = 46*barHeight/100;
		int fontY = (int) (titlePanel.getY() + 58*titlePanel.getHeight()/100.0F);
		
		BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
		String titleText = LanguageManager.getString("tournament_title");
		titleLabel = new Label(titleFont, titleText, fontX, fontY, fontSize, fontWidth, 1, false);
		// The y position is recomputed after construction because the label's height is known only
		// once it exists; it is then raised by half that height from 58% of the bar.
		fontY = (int) ((int) (titlePanel.getY() + 58*titlePanel.getHeight()/100.0F) + titleLabel.getHeight()/2.0F);
		titleLabel.setPosition(fontX, fontY);
		
		// The gold box is twice as wide as it is tall, in the top-left corner. For example, with a
		// shorter side of 720: valueWidth 79, margin 14, top 627, box 158x79.
		int valueWidth = 11 * getShorterSide() / 100;
		int valueMargin = 2 * getShorterSide() / 100;
		int valueLeft = valueMargin;
		int valueTop = getShorterSide() - valueMargin - valueWidth;
		
		goldCounter = new ScoreBox(goldBody, goldIcon, new Rectangle(valueLeft,valueTop,2*valueWidth,valueWidth));
		
		widgets = new ArrayList<Actor>();
		panels = new ArrayList<Widget>();
		dialogs = new ArrayList<BaseDialog>();
		
		// boton de ranking
		int rankingHeight = 10 * getShorterSide() / 100;
		int rankingWidth = (int) (((float) buttonBody.getRegionWidth())
				* (((float) rankingHeight) / ((float) buttonBody.getRegionHeight())));
		int rankingMargin = 4 * getShorterSide() / 100;
		
		TextureRegion rankingImage = buttonBody;
		// The font size equals the button height in pixels.
		BitmapFont rankingFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", rankingHeight);
		String rankingText = LanguageManager.getString("tournament_scoreboard");
		Rectangle rankingBounds = new Rectangle(rankingMargin, rankingMargin, rankingWidth, rankingHeight);
		TextButton rankingButton = new TextButton(
				this, 
				rankingImage, 
				null, 
				rankingFont, 
				rankingText, 
				rankingBounds );
		rankingButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(Actor button) {
				getGame().setScreen(ScreenId.SCOREBOARD_TOURNAMENTS);
			}
		});
		widgets.add(rankingButton);
		
		// The on-screen back button exists only in this case; without it, BACK handled in keyUp is
		// the way out.
		if(getGame().shouldShowTutorial()) {
			int buttonX = getLongerSide() - rankingMargin - rankingHeight;
			int buttonY = rankingMargin;

			TextureRegion buttonImage2 = buttonSmallBody;
			TextureRegion backTexture = backIcon;

			Rectangle buttonBounds = new Rectangle(buttonX, buttonY, rankingHeight, rankingHeight);
			Button backBtn = new Button(this, buttonImage2, null, backTexture, buttonBounds);
			backBtn.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor button) {
					exitToMenu();
				}
			});
			widgets.add(backBtn);
		}

		// boton video gratis
		int videoX = 3*getLongerSide()/100;
		int videoY = 73*getShorterSide()/100;

		TextureRegion videoButtonImage = buttonSmallBody;
		TextureRegion videoButtonIcon = videoIcon;

		Rectangle videoButtonBounds = new Rectangle(videoX, videoY, rankingHeight, rankingHeight);
		// Its pulsing reflects ad availability: it is set below from isRewardedAdReady and later
		// toggled by videoListener.
		videoButton = new PulsingGraphic(this, videoButtonImage, null, videoButtonIcon, videoButtonBounds);
		videoButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(Actor button) {
				requestVideoReward();
			}
		});
		widgets.add(videoButton);
		
		// boton de información
		int infoY = 38*getShorterSide()/100;
		int infoX = 26*getLongerSide()/100;
		
		TextureRegion infoButtonImage = buttonSmallBody;
		TextureRegion infoButtonIcon = tournamentIcon;
		
		Rectangle infoButtonBounds = new Rectangle(infoX, infoY, rankingHeight, rankingHeight);
		infoButton = new Button(this, infoButtonImage, null, infoButtonIcon, infoButtonBounds);
		// This initial listener opens the bracket. handleInfoResponse swaps it for the prize
		// dialog when no tournament is open, and handleStartResponse restores it.
		infoButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(Actor button) {
				bracket.setVisible(true);
			}
		});
		widgets.add(infoButton);
		
		// etiqueta de información
		int statusWidth = 40*getLongerSide()/100;
		// The status panel sits right of the info button, separated by 2% of the shorter side, on
		// the same row.
		int statusX = infoX + rankingHeight + 2*getShorterSide()/100;
		int statusY = infoY;
		
		TextureRegion statusImage = statusIcon;
		SpriteButton statusPanel = new SpriteButton(statusImage, statusX, statusY, statusWidth, rankingHeight);
		panels.add(statusPanel);
		
		// For rowHeight 72: font 28, text inset 5% and 90% wide, and baseline at statusY + 28 +
		// 21.
		fontSize = 40 * rankingHeight/100;
		fontWidth = 90 * statusWidth/100;
		fontX = statusX + 5*statusWidth/100;
		fontY = statusY + fontSize + 30*rankingHeight/100;
		
		BitmapFont statusFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
		// The "-" placeholder stays until the first TOURNAMENT_INFO reply sets the status text.
		statusLabel = new Label(statusFont, "-", fontX, fontY, fontSize, fontWidth, 1, true);
		statusLabel.setColor(Color.WHITE);
		panels.add(statusLabel);
		
		// boton de reproducción
		height = 10 * getShorterSide() / 100;
		width = (int) (((float) buttonBody.getRegionWidth())
				* (((float) height) / ((float) buttonBody.getRegionHeight())));
		int centerX = (getLongerSide() - width) / 2;
		// The play button is placed 14% of the shorter side below the info button, centered
		// horizontally, with the same size as the ranking button.
		int playY = (int) (infoButton.getY() - 14*getShorterSide()/100);
		
		TextureRegion playImage = buttonBody;
		BitmapFont playFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", height);
		String playText = LanguageManager.getString("tournament_play");
		Rectangle playBounds = new Rectangle(centerX, playY, width, height);
		// No listener is set here; the button only gets one from handleInfoResponse or
		// handleStartResponse.
		playButton = new TextButton(this, playImage, null, playFont, playText, playBounds);
		widgets.add(playButton);
		
		// boton de ayuda
		width = 10 * getShorterSide() / 100;
		int margin = 4 * getShorterSide() / 100;
		int x = getLongerSide() - margin - width;
		int y = getShorterSide() - margin - width;
		
		TextureRegion helpButtonImage = buttonSmallBody;
		TextureRegion helpButtonIcon = infoIcon;
		
		Rectangle helpButtonBounds = new Rectangle(x, y, width, width);
		Button helpButton = new Button(this, helpButtonImage, null, helpButtonIcon, helpButtonBounds);
		helpButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(Actor button) {
				informationDialog.show();
			}
		});
		widgets.add(helpButton);
		
		DialogStyle style = new DialogFrame(this, dialogBody);
		
		// The text size is shrunk to 90% before the fonts are created and the style is applied, so
		// both use the reduced size.
		style.textSize = 90 * style.textSize / 100;

		int titleSize = (int) style.getTitleSize();
		int textSize = (int) style.getTextSize();
		BitmapFont titleFont2 = AvatarFactory.createSprite("Oswald_FT_%d.fnt", titleSize);
		BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", textSize);
		
		// One skin object is shared by every dialog built below, so a later change to one of its
		// fields applies to all of them.
		Skin dialogSkin = new Skin();
		dialogSkin.normalImage = dialogBody;
		dialogSkin.pressedImage = scrollBar;
		dialogSkin.disabledImage = scrollIndicator;
		dialogSkin.hoverImage = closeButton;
		dialogSkin.checkedImage = null;
		dialogSkin.uncheckedImage = buttonBody;
		dialogSkin.iconImage = null;
		dialogSkin.backgroundImage = buttonSmallBody;
		dialogSkin.borderImage = null;
		dialogSkin.titleFont = titleFont2;
		dialogSkin.bodyFont = bodyFont;
		dialogSkin.captionFont = bodyFont;
		dialogSkin.smallFont = bodyFont;
		
		informationDialog = new ChoiceDialog(this, dialogSkin);
		informationDialog.getTextLabel().setAlignment(8);
		informationDialog.applyStyle(style);
		informationDialog.setTitle(LanguageManager.getString("tournament_information_title"));
		informationDialog.setText(LanguageManager.getString("tournament_information_text"));
		informationDialog.addItem(LanguageManager.getString("tournament_information_ok")).setClickListener(new ClickListener() {
			@Override
			public void onClick(Actor Actor) {
				informationDialog.hide();
			}
		});
	
		// Closeable dialogs are hidden by BACK in keyUp; non-closeable ones swallow BACK without
		// hiding.
		informationDialog.setAcceptingInput(true);
		informationDialog.setCloseable(true);

		dialogs.add(informationDialog);
		
		// cuadro de mensaje para oro
		goldsDialog = new ChoiceDialog(this, dialogSkin);
		goldsDialog.applyStyle(style);
		goldsDialog.setTitle(LanguageManager.getString("tournament_dialog_golds_title"));
		goldsDialog.setText(LanguageManager.getString("tournament_dialog_golds_text"));
		goldsDialog.addItem(LanguageManager.getString("tournament_dialog_golds_watchvideo"))
			.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor Actor) {
					// The ad is requested before the dialog hides, and the video flags are raised
					// in requestVideoReward.
					requestVideoReward();
					goldsDialog.hide();
				}
			});
		goldsDialog.addItem(LanguageManager.getString("tournament_dialog_golds_cancel"))
			.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor Actor) {
					goldsDialog.hide();
				}
			});
	
		goldsDialog.setAcceptingInput(true);
		goldsDialog.setCloseable(true);

		dialogs.add(goldsDialog);

		// cuadro de mensaje para error
		errorDialog = new ChoiceDialog(this, dialogSkin);
		errorDialog.applyStyle(style);
		errorDialog.addItem(LanguageManager.getString("tournament_information_ok"))
			.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor Actor) {
					errorDialog.hide();
				}
			});
	
		// BACK cannot dismiss the error dialog; only its own buttons can.
		errorDialog.setAcceptingInput(false);
		errorDialog.setCloseable(false);

		dialogs.add(errorDialog);
		
		// pantalla de búsqueda de partida
		TextureRegion dialogImage = searchDialogBody;
		TextureRegion barImage = tournamentBar;
		TextureRegion icon = tournamentBarInto;
		roomDialog = new TournamentSearchScreen(this, dialogSkin, dialogImage, barImage, icon);
		
		// leaveRoom disables the play button until the server's DISCONNECT_ROOM reply enables it
		// again through onRoomDisconnected.
		roomDialog.setCancelListener(new ClickListener() {
			@Override
			public void onClick(Actor button) {
				leaveRoom();
				roomDialog.hide();
			}
		});
		
		// Expiry behaves like cancel and then reports the timeout; clearItems drops any buttons an
		// earlier use left on the shared error dialog.
		roomDialog.setTimeoutListener(new ExpireListener() {
			@Override
			public void onExpired() {
				leaveRoom();
				roomDialog.hide();
				
				errorDialog.setTitle(LanguageManager.getString("tournament_timeout_title"));
				errorDialog.setText(LanguageManager.getString("tournament_timeout_text"));
				errorDialog.clearItems();
				errorDialog.addItem(LanguageManager.getString("tournament_timeout_ok")).setClickListener(new ClickListener() {
					@Override
					public void onClick(Actor button) {
						errorDialog.hide();
					}
				});
				
				errorDialog.show();
			}
		});
		
		dialogs.add(roomDialog);

		// Dialog menu
		TextureRegion[] trophies = { trophyBasto, trophyCopa, trophyEspada, trophyOro };

		prizeDialog = new TournamentMenu(this, dialogSkin, trophies, goldIconSmall);
		dialogs.add(prizeDialog);
		
		// diálogo de carga
		TextureRegion loadingImage = dialogSkin.normalImage = searchDialogBody;
		TextureRegion loadingArrowsRegion = loadingArrows;
		
		loadingDialog = new LoadingDialog(this, dialogSkin, loadingImage, loadingArrowsRegion);
		dialogs.add(loadingDialog);
		
		// vista de torneo
		width = 75*getLongerSide()/100;
		height = 20*getShorterSide()/100;
		x = (getLongerSide() - width)/2;
		y = 52*getShorterSide()/100;
		
		TextureRegion trophy1 = trophyBasto;
		TextureRegion trophy2 = trophyCopa;
		TextureRegion trophy3 = trophyEspada;
		TextureRegion trophy4 = trophyOro;
		
		TextureRegion gridImage = paper;
		Rectangle gridBounds = new Rectangle(x, y, width, height);
		
		trophyBoard = new RoundRow(trophy1, trophy2, trophy3, trophy4, gridImage, gridBounds);
		
		// When this view is visible it replaces the normal drawing and touch handling, and BACK
		// closes it first.
		bracket = new TournamentView(this, lineHorizontal, lineVertical, lineHorizontalWin, lineVerticalWin,
				lineHorizontalLose, lineVerticalLose, buttonSmallBody, backIcon, trophyBasto, avatarUnknown);

		// listener del video de recompensa
		videoListener = new RewardCallback() {
			@Override
			public void onDismissed() {
				videoButton.setPulsing(false);
				// The listener is unregistered from the game once the ad is dismissed.
				getGame().setRewardListener(null);
			}
			
			@Override
			public void onShown() {
				videoButton.setPulsing(false);
			}
			
			@Override
			public void onLoaded() {
				videoButton.setPulsing(true);
			}
			
			@Override
			public void onComplete() {
				// showRewardDialog clears videoCompleted and videoPending again, so the completion
				// triggers one VIDEOVIEW request here.
				videoCompleted = true;
				showRewardDialog();
			}
		};

		// The reward listener is registered with the game only when no rewarded ad is ready.
		// requestVideoReward passes it to showRewarded directly either way.
		if(getGame().isRewardedAdReady()) {
			videoButton.setPulsing(true);
		} else {
			videoButton.setPulsing(false);
			getGame().setRewardListener(videoListener);
		}

		// Periodic keep-alive. The timer advances only through onUpdate's delta and is restarted
		// on every login.
		Timer.Listener timerListener = new Timer.Listener() {
			@Override
			public void onFinish(Timer timer) {
				getClient().sendActive();
			}
		};
		
		// Fires sendActive after every 10 seconds of delta accumulated in onUpdate.
		refreshTimer = new Timer(10.0F, timerListener, true);
		refreshTimer.start();
		
		// The connection is opened last, so every dialog the listener touches already exists.
		connectToServer();
	}
	
	/**
	 * The first error latches connectionErrorShown, and the dialog work is deferred through
	 * enqueueTask. Codes: -1 is a disconnect, 110 clears the saved session, 160 offers the store
	 * page, and 600 reads the message as a remaining ban time; any other code shows the
	 * unknown-error text. Every button the dialog gets here leads to exitToMenu.
	 */
	private void showConnectionError(final int code, final String message) {
		if(connectionErrorShown) {
			return;
		}
		
		connectionErrorShown = true;
		
		enqueueTask(new Runnable() {
			@Override
			public void run() {
				if(loadingDialog.isVisible()) {
					// The loading dialog is removed first, so the error is the only dialog left
					// open.
					loadingDialog.dismiss(true);
				}
				
				MainGame.log("Error de conexion","Error al conectar al servidor. [CODE "+code+"] "+message);
		
				// The shared error dialog may still carry buttons from another use, so they are
				// replaced first.
				errorDialog.clearItems();
				errorDialog.addItem(LanguageManager.getString("connection_error_ok")).setClickListener(new ClickListener() {
					@Override
					public void onClick(Actor button) {
						exitToMenu();
					}
				});
				
				if(code == -1) {
					errorDialog.setTitle(LanguageManager.getString("connection_error_title"));
					errorDialog.setText(LanguageManager.getString("connection_error_text"));
				} else if(code == 110) {
					errorDialog.setTitle(LanguageManager.getString("connection_error_110_title"));
					errorDialog.setText(LanguageManager.getString("connection_error_110_text"));
					
					sessionExpired = true;
					UserPrefs.clearSession();
				} else if(code == 160) {
					errorDialog.setTitle(LanguageManager.getString("connection_error_160_title"));
					errorDialog.setText(LanguageManager.getString("connection_error_160_text"));

					// Code 160 drops the single OK button again and offers two choices instead.
					errorDialog.clearItems();
					errorDialog.addItem(LanguageManager.getString("connection_error_update"))
						.setClickListener(new ClickListener() {

							@Override
							public void onClick(Actor button) {
								getGame().openStorePage();
								exitToMenu();
							}
					});
					errorDialog.addItem(LanguageManager.getString("connection_error_back"))
						.setClickListener(new ClickListener() {
							@Override
							public void onClick(Actor button) {
								exitToMenu();
							}
					});
				} else if(code == 600) {
					// The message must be a decimal number here; otherwise Long.parseLong throws
					// NumberFormatException before the dialog is shown.
					long timeRemaining = Long.parseLong(message);
					
					errorDialog.setTitle(LanguageManager.getString("ban_multiplayer_title"));
					String text = BanManager.formatBanMessage(LanguageManager.getString("ban_multiplayer_text"), timeRemaining);
					errorDialog.setText(text);
				} else {
					errorDialog.setTitle(LanguageManager.getString("connection_error_unknown_title"));
					errorDialog.setText(LanguageManager.getString("connection_error_unknown_text"));
				}
				
				errorDialog.animate(true);
			}
		});
	}
	
	/**
	 * Runs on every login or reconnect. It refreshes the lobby data and resends VIDEOVIEW if a
	 * finished video had not been reported yet, then restarts the keep-alive count from zero.
	 */
	private void retryConnection() {
		enqueueTask(new Runnable() {
			@Override
			public void run() {
				requestInfo();

				if(videoPending && videoCompleted) {
					showRewardDialog();
				}
			}
		});
		
		refreshTimer.reset();
	}
	
	private ConnectionManager getClient() {
		return ConnectionManager.getInstance();
	}
	
	/**
	 * Must run before buildLayout. libGDX's findRegion returns null for a name not in the atlas,
	 * which would surface later when the region is used.
	 */
	private void loadAtlases() {
		GameAssets assets = GameAssets.getInstance();
		
		TextureAtlas guiAtlas = assets.getTextureAtlas2("gui.atlas");
		TextureAtlas buttonsAtlas = assets.getTextureAtlas2("buttons.atlas");
		TextureAtlas tournamentAtlas = assets.getTextureAtlas2("tournament.atlas");
		
		backgroundTexture = assets.getImage2("background.jpg");
		buttonBody = guiAtlas.findRegion("button_body");
		goldIcon = tournamentAtlas.findRegion("icon_oros");
		goldIconSmall = tournamentAtlas.findRegion("icon_oros_small");
		videoIcon = tournamentAtlas.findRegion("icon_video");
		backIcon = buttonsAtlas.findRegion("icon_back");
		scrollBar = guiAtlas.findRegion("scroll_bar");
		scrollIndicator = guiAtlas.findRegion("scroll_indicator");
		loadingArrows = guiAtlas.findRegion("loading_arrows");
		roomTitleIcon = guiAtlas.findRegion("list_room_title");
		buttonSmallBody = buttonsAtlas.findRegion("button_small_body");
		closeButton = guiAtlas.findRegion("button_close");
		dialogBody = assets.getImage2("dialog_body.png");
		paper = tournamentAtlas.findRegion("paper");
		tournamentIcon = tournamentAtlas.findRegion("icon_tournament");
		statusIcon = tournamentAtlas.findRegion("tournament_status");
		infoIcon = tournamentAtlas.findRegion("button_info");
		
		trophyBasto = tournamentAtlas.findRegion("trofeo_basto");
		trophyCopa = tournamentAtlas.findRegion("trofeo_copa");
		trophyEspada = tournamentAtlas.findRegion("trofeo_espada");
		trophyOro = tournamentAtlas.findRegion("trofeo_oro");
		
		lineHorizontal = tournamentAtlas.findRegion("line_horizontal");
		lineVertical = tournamentAtlas.findRegion("line_vertical");
		lineHorizontalWin = tournamentAtlas.findRegion("line_horizontal_win");
		lineVerticalWin = tournamentAtlas.findRegion("line_vertical_win");
		lineHorizontalLose = tournamentAtlas.findRegion("line_horizontal_lose");
		lineVerticalLose = tournamentAtlas.findRegion("line_vertical_lose");
		avatarUnknown = tournamentAtlas.findRegion("avatar_unknown");
		
		// The search dialog reuses the generic dialog body image.
		searchDialogBody = dialogBody;
		goldBody = tournamentAtlas.findRegion("gold_body");
		tournamentBar = assets.getImage2("tournament_bar.png");
		tournamentBarInto = tournamentAtlas.findRegion("tournament_bar_into");
	}

	/**
	 * Marks the reward as awaiting the server and clears both video flags. It shows a wait dialog
	 * until handleVideoResponse receives the VIDEOVIEW reply.
	 */
	private void showRewardDialog() {
		rewardPending = true;
		videoCompleted = false;
		videoPending = false;

		loadingDialog.setTitle(LanguageManager.getString("tournament_reward_title"));
		loadingDialog.setMessage(LanguageManager.getString("tournament_reward_text"));
		loadingDialog.show();

		getClient().sendAction("VIDEOVIEW");
	}

	/**
	 * libGDX JsonValue getters throw IllegalArgumentException for a missing field, so any absent
	 * key, like a non-OK status, ends in the catch block. There, an error dialog offers only a way
	 * back to the menu.
	 */
	private void handleInfoResponse(JsonValue response) {
		if(loadingDialog.isVisible()) {
			loadingDialog.dismiss(true);
		}
		
		try {
			String status = response.getString("status");

			if(status.equals("OK")) {
				// The tn_* fields are read only while a tournament is open.
				boolean tournamentRunning = response.getBoolean("tn_open");
				
				if(tournamentRunning) {
					tournamentFinished = response.getBoolean("tn_finished");
					boolean tournamentResult = response.getBoolean("tn_result");
					int tournamentType = response.getInt("tn_type");
					int tournamentRound = response.getInt("tn_current_round");
					String opponents = response.getString("tn_opponents");
					
					if(tournamentFinished) {
						if(tournamentResult) {
							statusLabel.setText(LanguageManager.getString("tournament_win"));
						} else {
							statusLabel.setText(LanguageManager.getString("tournament_lose"));
						}
					} else {
						// Rounds 1 to 4 have their own text; any other round number shares
						// tournament_round_x.
						switch(tournamentRound) {
						case 1:
							statusLabel.setText(LanguageManager.getString("tournament_round_1"));
							break;
						case 2:
							statusLabel.setText(LanguageManager.getString("tournament_round_2"));
							break;
						case 3:
							statusLabel.setText(LanguageManager.getString("tournament_round_3"));
							break;
						case 4:
							statusLabel.setText(LanguageManager.getString("tournament_round_4"));
							break;
						default:
							statusLabel.setText(LanguageManager.getString("tournament_round_x"));
						}
					}
					
					// The bracket is loaded even for a finished tournament, so the final results
					// stay viewable.
					bracket.loadResults(opponents, tournamentResult);
					
					// A tn_type outside 0 to 3 leaves the bracket's trophy texture unchanged.
					switch(tournamentType) {
					case 0: bracket.setTrophyTexture(trophyBasto);
							break;
					case 1: bracket.setTrophyTexture(trophyCopa);
							break;
					case 2: bracket.setTrophyTexture(trophyEspada);
							break;
					case 3: bracket.setTrophyTexture(trophyOro);
							break;
					}
				} else {
					statusLabel.setText(LanguageManager.getString("tournament_empty"));
					infoButton.setClickListener(new ClickListener() {
						@Override
						public void onClick(Actor button) {
							prizeDialog.show();
						}
					});
				}
					
				int golds = response.getInt("golds");
				goldCounter.setScore(golds);
				
				// Play enters matchmaking only for an open, unfinished tournament. For example,
				// tn_open true with tn_finished true makes it open the prize dialog instead.
				if(tournamentRunning && !tournamentFinished) {
					playButton.setClickListener(new ClickListener() {
						@Override
						public void onClick(Actor button) {
							playTournament();
						}
					});
				} else {
					playButton.setClickListener(new ClickListener() {
						@Override
						public void onClick(Actor button) {
							prizeDialog.show();
						}
					});
				}
				
				// Won-trophy counts go into board slots 0 to 3, in the same order as the trophies
				// array.
				int bastos = response.getInt("tnw_bastos");
				int copas = response.getInt("tnw_copas");
				int espadas = response.getInt("tnw_espadas");
				int oros = response.getInt("tnw_oros");
				
				trophyBoard.setLabelText(0, bastos);
				trophyBoard.setLabelText(1, copas);
				trophyBoard.setLabelText(2, espadas);
				trophyBoard.setLabelText(3, oros);
			} else {
				// A non-OK status is thrown so it shares the catch path's error dialog.
				throw new Exception("Status is ERROR");
			}
		} catch (Exception e) {
			// The title format gets 0 when the reply has no error_code; with error_code 42 it is
			// formatted with 42 instead.
			String title = String.format(Locale.getDefault(), 
					LanguageManager.getString("tournament_first_data_error_title"), 0);
			String text = LanguageManager.getString("tournament_first_data_error_text");
			
			if(response.has("error_code")) {
				title = String.format(Locale.getDefault(), 
						LanguageManager.getString("tournament_first_data_error_title"), response.getInt("error_code"));
			}
			
			errorDialog.setTitle(title);
			errorDialog.setText(text);
			
			errorDialog.clearItems();
			errorDialog.addItem(LanguageManager.getString("tournament_first_data_error_ok")).setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor button) {
					exitToMenu();
				}
			});
			errorDialog.show();
		}
	}

	/**
	 * The error dialog's buttons are not replaced here, so it shows whatever items its previous
	 * use left on it.
	 */
	private void handlePlayResponse(JsonValue response) {
		String status = response.getString("status");
		
		if(status.equals("OK")) {
			roomDialog.enableCancel();
		} else {
			roomDialog.dismiss(true);
			
			errorDialog.setTitle(LanguageManager.getString("tournament_search_error_title"));
			errorDialog.setText(LanguageManager.getString("tournament_search_error_text"));
			errorDialog.show();
		}
	}

	/**
	 * Re-enables the play button that leaveRoom disabled.
	 */
	private void onRoomDisconnected() {
		playButton.setEnabled(true);
	}

	/**
	 * The flag is cleared before anything else, so a second TOURNAMENT_START reply for the same
	 * request is dropped.
	 */
	private void handleStartResponse(JsonValue response) {
		if(creatingTournament) {
			creatingTournament = false;
		} else {
			return;
		}
		
		if(loadingDialog.isVisible()) {
			loadingDialog.dismiss(true);
		}
		
		String status = response.getString("status");
		
		if(status.equals("OK")) {
			// A fresh tournament starts with an empty bracket, no results and the round 1 text.
			bracket.refreshImages();
			bracket.resetMatches();
			bracket.loadResults("", false);
			statusLabel.setText(LanguageManager.getString("tournament_round_1"));
			
			// If the reply has no golds field, the current score is kept.
			goldCounter.setScore(response.getInt("golds", goldCounter.getScore()));
			infoButton.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor button) {
					bracket.setVisible(true);
				}
			});
			playButton.setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor button) {
					playTournament();
				}
			});
		} else {
			errorDialog.setTitle(LanguageManager.getString("tournament_create_error_title"));
			errorDialog.setText(LanguageManager.getString("tournament_create_error_text"));
			
			errorDialog.clearItems();
			errorDialog.addItem(LanguageManager.getString("connection_error_ok")).setClickListener(new ClickListener() {
				@Override
				public void onClick(Actor button) {
					errorDialog.hide();
				}
			});
			
			errorDialog.show();
		}
	}

	/**
	 * Adds 2 to the displayed score locally rather than reading a total from the reply; for
	 * example, 5 becomes 7.
	 */
	private void handleVideoResponse() {
		if(!rewardPending) {
			return;
		}
		
		if(loadingDialog.isVisible()) {
			loadingDialog.dismiss(true);
		}

		goldCounter.setScore(goldCounter.getScore() + 2);
	}
	
	/**
	 * Parse errors and exceptions thrown by the handlers are logged and the message is dropped;
	 * unknown actions are ignored. handleInfoResponse catches its own exceptions and shows a
	 * dialog instead.
	 */
	private void handleServerMessage(String message) {
	    try {
	        JsonReader parser = new JsonReader();
	        JsonValue response = parser.parse(message);
	        
			String action = response.getString("action");

			if (action.equals("TOURNAMENT_INFO")) {
				handleInfoResponse(response);
			} else if (action.equals("TOURNAMENT_START")) {
				handleStartResponse(response);
			} else if(action.equals("TOURNAMENT_PLAY")) {
				handlePlayResponse(response);
			} else if(action.equals("ROOM_CONFIRM")) {
				showRoomConfirm();
			} else if(action.equals("GAME_START")) {
				// Switches to the online game screen with transition 1.
				getGame().changeScreen(ScreenId.ONLINE_GAME, 1);
			} else if(action.equals("ROOM_WAITING")) {
				roomDialog.setWaitingText(LanguageManager.getString("tournament_search_wating"));
				roomDialog.enableCancel();
			} else if(action.equals("ROOM_COUNTING")) {
				roomDialog.setWaitingText(LanguageManager.getString("tournament_search_ready"));
				roomDialog.enableCancel();
			} else if(action.equals("DISCONNECT_ROOM")) {
				onRoomDisconnected();
			} else if (action.equals("VIDEOVIEW")) {
				handleVideoResponse();
			}
		} catch (Exception e) {
			MainGame.log("Error Tournament", "Error procesando mensaje: " + "\n" + message + "\n" + e.getMessage());
		}
	}

	/**
	 * The play button stays disabled until the server answers with DISCONNECT_ROOM.
	 */
	private void leaveRoom() {
		playButton.setEnabled(false);
		
		getClient().sendAction("DISCONNECT_ROOM");
	}
	
	private void requestInfo() {
		getClient().sendAction("TOURNAMENT_INFO");
	}
	
	/**
	 * The backdrop and notification banner are always drawn. While the bracket is visible, nothing
	 * else is drawn, dialogs included; otherwise dialogs are drawn after the widgets and panels.
	 */
	@Override
	public void renderOverlay(Batch batch, ShapeRenderer camera, float delta) {
		backdrop.render(batch, camera, delta);
		
		if(bracket.isVisible()) {
			bracket.draw(batch, camera);
		} else {
			titlePanel.render(batch, camera, delta);
			titleLabel.render(batch, camera, delta);
			
			goldCounter.draw(batch, camera);
			
			for(Actor image : widgets) {
				image.render(batch, camera, delta);
			}
			for(Widget image : panels) {
				image.render(batch, camera, delta);
			}
			
			trophyBoard.draw(batch, camera);
			
			for(BaseDialog dialog : dialogs) {
				dialog.render(batch, camera, delta);
			}
		}

		NotificationBanner.getInstance().render(batch, camera, delta);
	}
	
	/**
	 * Cost by type: 0 costs 0, 1 costs 5, 2 costs 10 and 3 costs 20; any other type costs 0. For
	 * example, a score of 8 with type 2 opens the golds dialog. Otherwise it sends
	 * {"action":"TOURNAMENT_START","tn_type":type}.
	 */
	public void startNewTournament(int type) {
		int gold = 0;
		switch(type) {
		case 0: gold = 0;
				break;
		case 1: gold = 5;
				break;
		case 2: gold = 10;
				break;
		case 3: gold = 20;
				break;
		}
		
		if(goldCounter.getScore() < gold) {
			goldsDialog.show();
		} else {
			loadingDialog.setTitle(LanguageManager.getString("tournament_create_title"));
			loadingDialog.setMessage(LanguageManager.getString("tournament_create_text"));
			loadingDialog.show();
			// The flag must be set before sending, or handleStartResponse would drop the reply.
			creatingTournament = true;
			
			try {
				StringWriter strWriter = new StringWriter();
				JsonWriter json = new JsonWriter(strWriter);
				json.object()
					.set("action", "TOURNAMENT_START")
					.set("tn_type", type)
				.pop();
				json.close();
		
				final String body = strWriter.toString();
				
				sendRequest(body);
			} catch (Exception e) {
				MainGame.log("startNewTournament", "Exception: " + e.getMessage());
			}
		}
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		
		// Textures must be loaded before buildLayout reads them.
		loadAtlases();
		buildLayout();
	}

	/**
	 * The first visible dialog that consumes the touch stops it. Otherwise the bracket gets it if
	 * visible, else every widget does.
	 */
	@Override
	protected void onTouchDown(int x, int y, int pointer, int button) {
		for(BaseDialog dialog : dialogs) {
			if(dialog.isVisible() && dialog.touchDown(x, y, pointer, button)) {
				return;
			}
		}
		
		if(bracket.isVisible()) {
			bracket.touchDown(x, y, pointer, button);
		} else {
			for(Actor button2 : widgets) {
				button2.touchDown(x, y, pointer, button);
			}		
		}
	}

	@Override
	protected void onTouchDragged(int x, int y, int pointer) {
		for(BaseDialog dialog : dialogs) {
			if(dialog.isVisible() && dialog.touchDragged(x, y, pointer)) {
				return;
			}
		}
		
		if(bracket.isVisible()) {
			bracket.touchDragged(x, y, pointer);
		} else {
			for(Actor button : widgets) {
				button.touchDragged(x, y, pointer);
			}		
		}
	}

	@Override
	protected void onTouchUp(int x, int y, int pointer, int button) {
		for(BaseDialog dialog : dialogs) {
			if(dialog.isVisible() && dialog.touchUp(x, y, pointer, button)) {
				return;
			}
		}
		
		if(bracket.isVisible()) {
			bracket.touchUp(x, y, pointer, button);
		} else {
			for(Actor button2 : widgets) {
				button2.touchUp(x, y, pointer, button);
			}		
		}
	}

	/**
	 * At most one server message is handled per update, after the timer, dialogs and widgets have
	 * been updated; the bracket is not updated here.
	 */
	@Override
	protected void onUpdate(float delta) {
		refreshTimer.update(delta);
		
		for(BaseDialog dialog : dialogs) {
			dialog.update(delta);
		}
		
		for(Actor button : widgets) {
			button.update(delta);
		}
		
		String msg = ConnectionManager.getInstance().pollMessage();
		if(msg != null) {
			handleServerMessage(msg);
		}
	}

	@Override
	public void exitToMenu() {
		// The listener is removed before disconnecting, so this screen's onDisconnected handler is
		// no longer registered when the connection closes.
		ConnectionManager.getInstance().setListener(null);
		ConnectionManager.getInstance().disconnect();

		int transition = 3;
		if(sessionExpired) {
			transition = 1;
		}
		getGame().changeScreen(ScreenId.MAIN_MENU, transition);
	}

	/**
	 * Unlike the touch handlers, a fling reaches every visible dialog, not just the first one.
	 */
	@Override
	public boolean onFling(float x, float y, int pointer) {
		for(BaseDialog dialog : dialogs) {
			if(dialog.isVisible()) {
				dialog.handleClick(x, y, pointer);
			}
		}
		
		return super.onFling(x, y, pointer);
	}
	
	/**
	 * While a reward is pending, a lost connection is reopened after clearing any error dialog,
	 * and retryConnection then resends VIDEOVIEW once logged in. If the connection is still up and
	 * the video finished, the reward is claimed at once.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if(videoPending) {
			if(!getClient().isConnected()) {
				if(errorDialog.isVisible()) {
					errorDialog.dismiss(true);
				}
				
				connectToServer();
			} else {
				if(videoCompleted) {
					showRewardDialog();
				}
			}
		}
	}
	
	/**
	 * BACK first closes the bracket, then acts on the first visible dialog, hiding it only if it
	 * is closeable. Only when neither is showing does it leave the screen; every BACK path returns
	 * false.
	 */
	@Override
	public boolean keyUp(int keycode) {
		// tecla BACK
		if(keycode == Input.Keys.BACK) {
			if(bracket.isVisible()) {
				bracket.setVisible(false);
				return false;
			} else {
				for(BaseDialog dialog : dialogs) {
					if(dialog.isVisible()) {
						if(dialog.isCloseable()) {
							dialog.hide();
						}
						return false;
					}
				}
			}
			
			exitToMenu();
			return false;
		}
		
		return super.keyUp(keycode);
	}
	
}
