/*
 * Connects to the game server, asks it for a quick game and joins the room named in its answer,
 * showing a loading dialog meanwhile and an error dialog on failure. The constructor loads image
 * regions, builds the background, the title and two dialogs, then starts the search straight away.
 * The connection listener's callbacks only enqueue tasks, so dialog changes and the join request
 * happen during the screen's update. onUpdate also polls one server message per frame and joins
 * the room when the reply is OK. The responded and sessionCleared flags carry state from those
 * tasks to the connection-loss handler and to exitToMenu.
 */
package game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import controls.Actor;
import text.Label;
import ui.scroll.Widget;
import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialog.DialogStyle;
import dialogs.DialogFrame;
import dialogs.LoadingDialog;
import app.widget.SpriteButton;
import app.widget.Skin;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import app.game.MainGame;
import app.game3.AvatarFactory;
import app.game3.AvatarManager;
import app.game3.BanManager;
import app.game3.ConnectionManager;
import app.game3.UserPrefs;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the server for a quick game and joins the room it answers with.
 */
public class QuickGameScreen extends BaseScreen {

	private TextureRegion backgroundTexture;
	private TextureRegion scrollBarTexture;
	private TextureRegion scrollIndicatorTexture;
	private TextureRegion loadingArrowsTexture;
	private TextureRegion listTitleTexture;
	private TextureRegion buttonBodyTexture;
	private TextureRegion smallButtonTexture;
	private TextureRegion closeButtonTexture;
	private TextureRegion dialogBodyTexture;
	private TextureRegion panelTexture;
	
	/**
	 * A single error dialog serves every failure: its title, text and, for code 160, its buttons
	 * are rewritten before each show.
	 */
	private ChoiceDialog dialog;
	private LoadingDialog connectionDialog;

	/**
	 * Static widgets are only drawn and updated and never receive touches.
	 */
	private ArrayList<Widget> staticWidgets;
	/**
	 * Order matters: the error dialog is drawn before the loading dialog and is checked first when
	 * Back is pressed.
	 */
	private ArrayList<BaseDialog> dialogs;
	/**
	 * Set by error code 110, and it makes exitToMenu pass 1 instead of 3 to changeScreen.
	 */
	private boolean sessionCleared = false;
	/**
	 * Set when an error is shown, so a later disconnect does not overwrite that message. Cleared
	 * at the start of each search.
	 */
	private boolean responded = false;
	
	public QuickGameScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer) {
		super(game, batcher, shapeRenderer);
		loadTextures();
		buildWidgets();
	}
	
	private void startQuickGameSearch(){
		responded = false;
		connectionDialog.setTitle(LanguageManager.getString("quickgame_loading_title"));
		connectionDialog.setMessage(LanguageManager.getString("quickgame_loading_text"));
		connectionDialog.show();
		
		// The listener on the shared ConnectionManager is replaced before connect. A fresh login
		// and an existing connection both lead to the join request, and onNotConnected does
		// nothing.
		ConnectionManager.getInstance().setListener(new ConnectionManager.ConnectionListener() {
			@Override
			public void onNotConnected() {}
			@Override
			public void onError(JSONObject msg, int code, String payload) {
				showConnectionError(code, payload);
			}
			@Override
			public void onLoggedIn() {
				onReadyToJoin();
			}
			@Override
			public void onAlreadyConnected() {
				onReadyToJoin();
			}
			@Override
			public void onDisconnected() {
				showConnectionLoss();
			}
		});
		ConnectionManager.getInstance().connect();
	}
	
	/**
	 * Needs loadTextures to have run, and it ends by starting the search, which uses
	 * connectionDialog built just before.
	 */
	private void buildWidgets() {
		AvatarManager.getInstance().clear();
		staticWidgets = new ArrayList<Widget>();
		dialogs = new ArrayList<BaseDialog>();

		int bgWidth = getLongerSide();
		int bgHeight = getShorterSide();
		SpriteButton backgroundImage = new SpriteButton(backgroundTexture, 0, 0, bgWidth, bgHeight);
		staticWidgets.add(backgroundImage);
				
		// The title bar is 10% of the shorter side tall, centred and pinned to the top. A 720 px
		// side gives 72 tall at y 648.
		int listTitleHeight = (getShorterSide()*10)/100;	
		int listTitleWidth = (int)(listTitleTexture.getRegionWidth() * (listTitleHeight/(float)listTitleTexture.getRegionHeight()));
		int listTitleX = (getLongerSide()-listTitleWidth)/2;
		int listTitleY = getShorterSide() - listTitleHeight;
		SpriteButton listTitle = new SpriteButton(listTitleTexture, listTitleX, listTitleY, listTitleWidth, listTitleHeight);
		staticWidgets.add(listTitle);
		
		// The label spans the middle 60% of the bar, and its height is 46% of the bar with a floor
		// of 10. For a 72-tall bar at y 648 the height is 33, the centred y is 667, and adding 1.1
		// heights gives y 703.
		int labelX = listTitleX + (20*listTitleWidth)/100;
		int labelWidth = (60*listTitleWidth)/100;
		int labelHeight = (46*listTitleHeight)/100;
		
		labelHeight = Math.max(10, labelHeight);
		int rawLabelY = listTitleY + (listTitleHeight - labelHeight) / 2;
		int labelY = (int)(rawLabelY + (labelHeight * 1.1f));
		Label titleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", labelHeight), LanguageManager.getString("quickgame_find_game"), labelX, labelY, labelHeight, labelWidth, 1, false);
		staticWidgets.add(titleLabel);
				
		DialogStyle style = new DialogFrame(this, dialogBodyTexture);
		BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)style.getTitleSize());
		BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)style.getTextSize());
		
		// One skin feeds both dialogs. normalImage is reassigned to panelTexture for the loading
		// dialog, and loadTextures sets panelTexture to the same dialog body image.
		Skin skin = new Skin();
		skin.normalImage 		= dialogBodyTexture;
		skin.pressedImage 		= scrollBarTexture;
		skin.disabledImage		= scrollIndicatorTexture;
		skin.hoverImage 		= closeButtonTexture;
		skin.uncheckedImage 	= buttonBodyTexture;
		skin.backgroundImage 	= smallButtonTexture;
		skin.titleFont 			= titleFont;
		skin.bodyFont 			= bodyFont;
		skin.captionFont 		= bodyFont;
		skin.smallFont 			= bodyFont;

		dialog = new ChoiceDialog(this, skin);
		dialog.applyStyle(style);
		// The default single button returns to the menu, and code 160 later replaces the items.
		dialog.addItem(LanguageManager.getString("dialog_game_conn_lose_button"))
			.setClickListener(new Actor.ClickListener() {
			@Override
			public void onClick(Actor actor) {
				exitToMenu();
			}
		});
		dialog.setAcceptingInput(false);
		// Not closeable, so Back in keyUp leaves it showing instead of hiding it.
		dialog.setCloseable(false);
		dialogs.add(dialog);

		skin.normalImage = panelTexture;
		connectionDialog = new LoadingDialog(this, skin, panelTexture, loadingArrowsTexture);
		dialogs.add(connectionDialog);
		
		startQuickGameSearch();
	}
	
	private ConnectionManager getNetworkManager(){
		return ConnectionManager.getInstance();
	}
	
	/**
	 * roomName is null when the reply lacks room_data or room_name, and it is passed on as is.
	 */
	private void joinRoom(String roomName){
		getGame().joinOnlineRoom(roomName, true);
	}
	
	private void loadTextures() {		
		GameAssets assets = GameAssets.getInstance();
		TextureAtlas guiAtlas = assets.getTextureAtlas("gui.atlas");
		TextureAtlas buttonAtlas = assets.getTextureAtlas("buttons.atlas");
		backgroundTexture = assets.getImage("background.jpg");
		scrollBarTexture = guiAtlas.findRegion("scroll_bar");
		scrollIndicatorTexture = guiAtlas.findRegion("scroll_indicator");
		loadingArrowsTexture = guiAtlas.findRegion("loading_arrows");
		listTitleTexture = guiAtlas.findRegion("list_room_title");
		buttonBodyTexture = guiAtlas.findRegion("button_body");
		smallButtonTexture = buttonAtlas.findRegion("button_small_body");
		closeButtonTexture = guiAtlas.findRegion("button_close");
		dialogBodyTexture = assets.getImage("dialog_body.png");
		panelTexture = dialogBodyTexture;
	}
	
	/**
	 * The listener supplies code and payload, and the work is queued so the dialogs change on the
	 * update thread.
	 */
	private void showConnectionError(final int code, final String payload){
		enqueueTask(new Runnable(){
			@Override
			public void run() {
				// Set before the dialog shows, so a connection-loss task queued afterwards returns
				// early.
				responded = true;
				if(connectionDialog.isVisible()){
					connectionDialog.dismiss(true);
				}

				// Codes -1, 110, 160 and 600 get their own texts, and any other code falls to the
				// generic message.
				if(code == -1){
					dialog.setTitle(LanguageManager.getString("connection_error_title"));
					dialog.setText(LanguageManager.getString("connection_error_text"));
				}else if(code == 110){
					dialog.setTitle(LanguageManager.getString("connection_error_110_title"));
					dialog.setText(LanguageManager.getString("connection_error_110_text"));
					sessionCleared = true;
					// The stored session is cleared, and sessionCleared changes the value
					// exitToMenu passes.
					UserPrefs.clearSession();
				}else if(code == 160){
					dialog.setTitle(LanguageManager.getString("connection_error_160_title"));
					dialog.setText(LanguageManager.getString("connection_error_160_text"));
					// The default button is swapped for two: one opens the store page and both
					// return to the menu. The items stay swapped for any later show of this
					// dialog.
					dialog.clearItems();
					
					dialog.addItem(LanguageManager.getString("connection_error_update")).setClickListener(new Actor.ClickListener() {
						@Override
						public void onClick(Actor actor) {
							getGame().openStorePage();
							exitToMenu();
						}
					});
					
					dialog.addItem(LanguageManager.getString("connection_error_back")).setClickListener(new Actor.ClickListener() {
						@Override
						public void onClick(Actor actor) {
							exitToMenu();
						}
					});
				}else if(code == 600){
					// The payload is parsed as a long and passed to formatBanMessage together with
					// the localised template.
					long banExpires = Long.parseLong(payload);
					dialog.setTitle(LanguageManager.getString("ban_multiplayer_title"));
					String message = BanManager.formatBanMessage(LanguageManager.getString("ban_multiplayer_text"), banExpires);
					dialog.setText(message);
				}else{
					dialog.setTitle(LanguageManager.getString("connection_error_unknown_title"));
					dialog.setText(LanguageManager.getString("connection_error_unknown_text"));
				}
				dialog.show();
				MainGame.log("QuickGame", "Connection error " + String.format(Locale.getDefault(), "[%s] %s", code, payload));
			}
		});
	}
	
	private void onReadyToJoin() {
		enqueueTask(new Runnable() {
			@Override
			public void run() {
				// Runs on the update thread once the connection is logged in or already open.
				sendJoinQuickGame();
			}
		});
	}

	private void showConnectionLoss(){
		enqueueTask(new Runnable(){
			@Override
			public void run() {
				// If an error has already answered this search, its dialog is kept unchanged.
				if(responded) return;
				if(connectionDialog.isVisible()){
					connectionDialog.dismiss(true);
				}
				dialog.setTitle(LanguageManager.getString("connection_error_title"));
				dialog.setText(LanguageManager.getString("connection_error_loss"));
				dialog.show();
			}
		});
	}
	
	/**
	 * Only JOIN_QUICK_GAME replies are acted on, and other actions are ignored. Parse errors and
	 * missing keys end up in the catch and are logged, not rethrown.
	 */
	private void processServerMessage(String jsonMessage) {
		try{
			JsonValue msg = new JsonReader().parse(jsonMessage);
			String type = msg.getString("action");

			if(type.equals("JOIN_QUICK_GAME")){
				String typeStatus = msg.getString("status");
				if(typeStatus.equals("OK")){
					String roomName = null;
					if(msg.has("room_data")){
						JsonValue room = msg.get("room_data");
						roomName = room.getString("room_name", null);
					}
					joinRoom(roomName);
				}else{
					MainGame.log("QuickGame", "Json status ERROR processMessage: " + msg.toString());
				}
			}
		}catch(Exception e){
			MainGame.log("QuickGame", "Exception processMessage: " + e.getMessage());
		}
	}
	
	private void sendJoinQuickGame(){
		getNetworkManager().sendAction("JOIN_QUICK_GAME");
	}
	
	@Override
	public void renderOverlay(Batch batcher, ShapeRenderer shapeRenderer, float alpha) {
		// Static widgets are drawn first, so the dialogs appear over the background and the title.
		for(Widget component : staticWidgets){
			component.render(batcher, shapeRenderer, alpha);
		}
		for(BaseDialog bd : dialogs){
			bd.render(batcher, shapeRenderer, alpha);
		}
	}

	@Override
	protected void onHide() {
		onBack();
	}
	
	@Override
	protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
		// Touches go only to the dialogs, each of which receives every event.
		for(BaseDialog baseDialog : dialogs){
			baseDialog.touchDown(screenX, screenY, pointer, button);
		}
	}

	@Override
	protected void onTouchDragged(int screenX, int screenY, int pointer) {
		for(BaseDialog baseDialog : dialogs){
			baseDialog.touchDragged(screenX, screenY, pointer);
		}
	}

	@Override
	protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
		for(BaseDialog baseDialog : dialogs){
			baseDialog.touchUp(screenX, screenY, pointer, button);
		}
	}

	@Override
	protected void onUpdate(float delta) {
		for(Widget component : staticWidgets){
			component.update(delta);
		}
		for(BaseDialog baseDialog : dialogs){
			baseDialog.update(delta);
		}
		// At most one message is taken per frame, and a null result means nothing is waiting.
		String message = getNetworkManager().pollMessage();
		if(message != null){
			processServerMessage(message);
		}
	}
	
	@Override
	public void exitToMenu() {
		// The disconnect comes before the screen change. The second argument is 1 after a cleared
		// session and 3 otherwise.
		ConnectionManager.getInstance().disconnect();
		getGame().changeScreen(ScreenId.MAIN_MENU, sessionCleared ? 1 : 3);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		if(keycode == Keys.BACK){
			// Back is taken by the first visible dialog other than the connection dialog
			for(BaseDialog baseDialog : dialogs){
				if(baseDialog == connectionDialog){
					continue;
				}
				if(baseDialog.isVisible()){
					// A non-closeable dialog still consumes Back, which does nothing until a
					// button is pressed.
					if(baseDialog.isCloseable()){
						baseDialog.hide();
					}
					return false;
				}
			}
			// With no visible dialog besides the loading one, Back leaves for the menu even while
			// the search is running.
			exitToMenu();
			return false;
		}
		return super.keyUp(keycode);
	}
	
	/**
	 * Left empty, so onHide does no work for this screen.
	 */
	@Override
	public void onBack() {}
}
