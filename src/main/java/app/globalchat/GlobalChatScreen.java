/*
 * Runs a global chat room screen: it connects through the shared ConnectionManager, joins the
 * chat, and then turns each polled server message into member-list and message updates on a
 * ChatList. Connection callbacks arrive through a listener and are handed to enqueueTask, which
 * reacts by sending JOIN_CHAT or by filling in and showing the error dialog. Each update polls the
 * connection for at most one message and dispatches it by its status and action fields. Three
 * overlay dialogs (error, loading, player statistics) share one list that sets both input priority
 * and draw order. Leaving the screen sends DISCONNECT_CHAT and may show an interstitial ad.
 */
package app.globalchat;

import app.game.MainGame;
import app.game.StatusListener;
import app.game3.AvatarFactory;
import app.game3.AvatarManager;
import app.game3.BanManager;
import app.game3.ConnectionManager;
import app.game3.UserPrefs;
import app.widget.Skin;
import app.widget.SpriteButton;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;
import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialogs.DialogFrame;
import dialogs.LoadingDialog;
import dialogs.StatisticsDialog;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import game.screen.ScreenId;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import timing.Timer;
import controls.Actor;
import controls.Actor.ClickListener;
import controls.Button;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Also acts as a StatusListener, so another component can ask it to open the statistics dialog for
 * a given player id.
 */
public class GlobalChatScreen extends BaseScreen implements StatusListener {

    /**
     * Created once in initViews and reused for every message parsed in processMessage.
     */
    private JsonReader jsonParser;

    private TextureRegion background;

    private TextureRegion dialogBody;
    private TextureRegion backIcon;

    private TextureRegion scrollBar;
    private TextureRegion scrollIndicator;
    private TextureRegion textField;

    private TextureRegion loadingArrows;
    private TextureRegion tapeBody;

    private TextureRegion separatorVertical;
    private TextureRegion separatorHorizontal;

    private TextureRegion messageBody;
    private TextureRegion arrow;
    private TextureRegion panelBody;
    private TextureRegion panelBodyAlt;
    private TextureRegion buttonBody;
    private TextureRegion smallButtonBody;
    private TextureRegion closeButton;

    /**
     * Full-screen sprite drawn first in renderOverlay, so every other element is drawn over it.
     */
    private SpriteButton chatBackground;
    /**
     * Stays null unless the tutorial flag is set in initViews, which is why every use is
     * null-checked.
     */
    private Button chatInput;
    private ChatList chatList;
    private Timer keepAliveTimer;

    /**
     * Set when a connection error is handled, so a disconnect notice that follows does not replace
     * the error dialog; connect resets it.
     */
    private boolean disconnected = false;
    /**
     * Only code 110 sets this; it changes the argument passed to changeScreen when the error
     * dialog's back button is pressed.
     */
    private boolean banned = false;

    private LoadingDialog loadingDialog;
    private ChoiceDialog errorDialog;
    private StatisticsDialog statsDialog;

    /**
     * The first visible dialog in this list takes touch, drag, fling and BACK input; all of them
     * are drawn and updated each frame.
     */
    private ArrayList<BaseDialog> overlays;


    public Sound clickSound;

    /**
     * Sum of every onUpdate argument since construction; exitToMenu compares it with 120 to decide
     * whether to show an ad.
     */
    private float elapsedTime = 0.0F;

    /**
     * Images and sounds must be loaded before initViews, because initViews passes those regions
     * straight into the chat list, skin and dialogs.
     */
    public GlobalChatScreen(Game game, Batch batch, ShapeRenderer camera) {
        super(game, batch, camera);
        loadImages();
        loadSounds();
        initViews();
    }


    /**
     * Applies a CHAT_CHANGED update: JOIN adds the player's id and name, LEAVE removes by id, and
     * any other type is only logged. A missing field or player object throws inside the try, and
     * the exception is logged instead of reaching processMessage.
     */
    private void handleMembersChanged(JsonValue response) {
        try {
            String changeType = response.getString("type");
            JsonValue player = response.get("player");

            if (changeType.equals("JOIN")) {
                int id = player.getInt("id");
                String name = player.getString("name");
                chatList.addMember(id, name);
            } else if (changeType.equals("LEAVE")) {
                int id = player.getInt("id");
                chatList.removeMember(id);
            } else {
                MainGame.log("GlobalChat", "Tipo de cambio de miembros invalido.");
            }
        } catch (Exception e) {
            MainGame.log("GlobalChat", "Error al actualizar lista de integrantes: " + e.getMessage());
        }
    }

    /**
     * Shows the loading dialog, installs a fresh listener on the shared connection and then starts
     * connecting. Both a new login and an existing connection lead to onConnected, which sends
     * JOIN_CHAT. onNotConnected is left empty, so that case changes nothing on screen.
     */
    private void connect() {
        loadingDialog.setTitle(LanguageManager.getString("globalchat_loading_title"));
        loadingDialog.setMessage(LanguageManager.getString("globalchat_loading_text"));
        loadingDialog.show();
        // Cleared before connecting so that a lost connection during this attempt can show its own
        // dialog again.
        disconnected = false;

        // The listener replaces any earlier one on the singleton, so only this screen receives the
        // callbacks from here on.
        getConnection().setListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onNotConnected() {
            }

            @Override
            public void onError(JSONObject json, int code, String msg) {
                handleConnectionError(json, code, msg);
            }

            @Override
            public void onLoggedIn() {
                onConnected();
            }

            @Override
            public void onAlreadyConnected() {
                onConnected();
            }

            @Override
            public void onDisconnected() {
                onConnectionLost();
            }
        });
        getConnection().connect();
    }


    /**
     * Builds the chat view, the three overlay dialogs in their priority order, the keep-alive
     * timer and the optional back button, and ends by clearing avatars and connecting.
     */
    private void initViews() {
        // 3.5% of screen height, truncated; a 720-pixel-tall screen gives 25.
        final int padding = (int) (getScreenHeight() * 0.035F);

        jsonParser = new JsonReader();
        int width = getScreenWidth();
        int height = getScreenHeight();

        // background de chat
        chatBackground = new SpriteButton(background, 0, 0, width, height);

        // lista de de chat
        chatList = new ChatList(this,
                dialogBody, tapeBody, textField, buttonBody, separatorHorizontal,
                separatorVertical, scrollBar, scrollIndicator, messageBody, arrow);

        // List order sets priority for input and draw order: errorDialog, loadingDialog, statsDialog.
        overlays = new ArrayList<>();

        DialogFrame dialogFrame = new DialogFrame(this, panelBody);

        // Dialogo de error
        int normTitleSize = (int) dialogFrame.getTitleSize();
        int normTextSize = (int) dialogFrame.getTextSize();

        // Both fonts come from the same pattern, sized from the dialog frame's title and text
        // sizes.
        final BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", normTitleSize);
        final BitmapFont textFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", normTextSize);

        // One skin object is passed to all three dialogs. normalImage is switched to panelBodyAlt
        // just before loadingDialog is built and set back to panelBody before statsDialog.
        Skin skin = new Skin();
        skin.normalImage = panelBody;
        skin.pressedImage = scrollBar;
        skin.disabledImage = scrollIndicator;
        skin.hoverImage = closeButton;
        skin.checkedImage = textField;
        skin.uncheckedImage = buttonBody;
        skin.backgroundImage = smallButtonBody;
        skin.titleFont = titleFont;
        skin.bodyFont = textFont;
        skin.captionFont = textFont;
        skin.smallFont = textFont;

        // Starts with placeholder credit strings; every error path sets its own title, text and
        // button before show.
        errorDialog = new ChoiceDialog(this, skin);
        errorDialog.applyStyle(dialogFrame);
        errorDialog.setTitle(LanguageManager.getString("dialog_credits_title"));
        errorDialog.setText(LanguageManager.getString("dialog_credits_msj"));
        errorDialog.setAcceptingInput(false);
        errorDialog.setCloseable(false);

        overlays.add(errorDialog);

        skin.normalImage = panelBodyAlt;

        loadingDialog = new LoadingDialog(this, skin, panelBodyAlt, loadingArrows);
        overlays.add(loadingDialog);

        GameAssets assets = GameAssets.getInstance();
        TextureAtlas guiAtlas = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas buttonAtlas = assets.getTextureAtlas2("buttons.atlas");

        TextureAtlas.AtlasRegion closeIcon = guiAtlas.findRegion("button_small_red");
        TextureAtlas.AtlasRegion reportIcon = buttonAtlas.findRegion("icon_report");

        skin.normalImage = panelBody;
        statsDialog = new StatisticsDialog(this, skin, loadingArrows, closeIcon, reportIcon);
        overlays.add(statsDialog);

        // Sends an activity ping every 10 units, starting after the first 10. It only advances
        // when onUpdate feeds it.
        keepAliveTimer = new Timer(10.0F, 10.0F, new Timer.Listener() {
            @Override
            public void onFinish(Timer timer) {
                getConnection().sendActive();
            }
        }, true);

        // The back button exists only when the game asks for the tutorial, so without it the only
        // way out is the BACK key.
        if (getGame().shouldShowTutorial()) {
            int bodyHeight = (int) (getScreenHeight() * 0.11F);
            float regionWidth = smallButtonBody.getRegionWidth();
            // Width keeps the region's aspect ratio at the new height: with a 720-pixel screen,
            // bodyHeight is 79, and a 100 by 50 region becomes 158 wide.
            float bodyWidth = regionWidth * ((float) bodyHeight / smallButtonBody.getRegionHeight());

            // Placed padding from the left and bodyHeight plus padding below the screen height:
            // 720 - 79 - 25 gives a y of 616.
            Rectangle bodyBounds = new Rectangle(padding, getScreenHeight() - bodyHeight - padding, (int) bodyWidth, (float) bodyHeight);
            chatInput = new Button(this, smallButtonBody, null, backIcon, bodyBounds);

            chatInput.setClickListener(new ClickListener() {
                @Override
                public void onClick(Actor actor) {
                    playSound(clickSound);
                    exitToMenu();
                }
            });
        }

        // connect must run last, because it writes to loadingDialog and the listener it installs
        // can open errorDialog, so both must already exist.
        AvatarManager.getInstance().clear();
        connect();
    }

    /**
     * Handles a non-OK JOIN_CHAT reply by choosing title, text and button target from error_code,
     * which defaults to "-1" when absent.
     */
    private void handleJoinError(JsonValue response) {
        if (loadingDialog.isVisible()) {
            loadingDialog.dismiss(true);
        }
        String code = response.getString("error_code", "-1");
        Actor addItem;
        ClickListener itemListener;

        // Code 170 and code 900 both send the user back to the room list; every other code goes
        // through exitToMenu instead.
        if (code.equals("170")) {
            errorDialog.setTitle(LanguageManager.getString("globalchat_error_filled_title"));
            errorDialog.setText(LanguageManager.getString("globalchat_error_filled_text"));
            addItem = errorDialog.addItem(LanguageManager.getString("globalchat_error_ok"));

            itemListener = new ClickListener() {
                @Override
                public void onClick(Actor actor) {
                    getGame().setScreen(ScreenId.ONLINE_ROOMLIST);
                }
            };
        } else if (code.equals(String.valueOf(900))) {
            errorDialog.setTitle(response.getString("title", "ERROR"));
            errorDialog.setText(response.getString("description"));
            addItem = errorDialog.addItem(LanguageManager.getString("globalchat_error_ok"));

            itemListener = new ClickListener() {
                @Override
                public void onClick(Actor actor) {
                    getGame().setScreen(ScreenId.ONLINE_ROOMLIST);
                }
            };
        } else {
            String errorTitle = LanguageManager.getString("globalchat_error_title");
            // The localized title is used as a format pattern and the error code is its argument.
            String formatStr = String.format(Locale.getDefault(), errorTitle, code);

            errorDialog.setTitle(formatStr);
            errorDialog.setText(LanguageManager.getString("globalchat_error_text"));
            addItem = errorDialog.addItem(LanguageManager.getString("globalchat_error_ok"));

            itemListener = new ClickListener() {
                @Override
                public void onClick(Actor actor) {
                    exitToMenu();
                }
            };
        }

        // The button is added without clearing the earlier items, and the dialog is left
        // non-closeable, so BACK in keyUp will not hide it.
        addItem.setClickListener(itemListener);
        errorDialog.setCloseable(false);
        errorDialog.setAcceptingInput(false);
        errorDialog.show();
    }

    /**
     * Tells the server this client is leaving the chat; called from exitToMenu before the screen
     * changes.
     */
    private void sendDisconnect() {
        getConnection().sendAction("DISCONNECT_CHAT");
    }

    private ConnectionManager getConnection() {
        return ConnectionManager.getInstance();
    }


    /**
     * Fetches every texture region the screen uses from the asset singleton, some as standalone
     * images and the rest from the gui and buttons atlases.
     */
    private void loadImages() {
        GameAssets assets = GameAssets.getInstance();
        TextureAtlas guiAtlas = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas buttonAtlas = assets.getTextureAtlas2("buttons.atlas");

        // Cargar imagenes
        background = assets.getImage2("background.jpg");

        dialogBody = assets.getImage2("dialog_body.png");

        backIcon = buttonAtlas.findRegion("icon_back");

        scrollBar = guiAtlas.findRegion("scroll_bar");

        scrollIndicator = guiAtlas.findRegion("scroll_indicator");

        textField = guiAtlas.findRegion("config_textfield");

        loadingArrows = guiAtlas.findRegion("loading_arrows");

        tapeBody = guiAtlas.findRegion("tape_body");

        separatorHorizontal = guiAtlas.findRegion("chat_separator_h");

        separatorVertical = guiAtlas.findRegion("chat_separator_v");

        messageBody = guiAtlas.findRegion("chat_message_body");

        arrow = guiAtlas.findRegion("chat_arrow");

        // Both panel fields point to the same dialog body region.
        panelBody = dialogBody;
        panelBodyAlt = dialogBody;
        buttonBody = guiAtlas.findRegion("button_body");
        smallButtonBody = buttonAtlas.findRegion("button_small_body");
        closeButton = guiAtlas.findRegion("button_close");
    }

    private void loadSounds() {
        GameAssets assets = GameAssets.getInstance();
        clickSound = assets.getSound2("buttonClick.ogg");
    }

    /**
     * Adds one CHAT_MSG to the list using the sender's id, avatar key and name; missing fields
     * throw and are only logged.
     */
    private void handleChatMessage(JsonValue response) {
        try {
            String message = response.getString("message");
            JsonValue player = response.get("player");

            int playerId = player.getInt("id");
            String username = player.getString("name");
            String avatarKey = player.getString("avatar");

            chatList.addMessage(playerId, avatarKey, username, message);
        } catch (Exception e) {
            MainGame.log("GlobalChat", "Error al procesar mensaje de chat recibido: " + e.getMessage());
        }
    }

    /**
     * Handles the successful JOIN_CHAT reply: fills the member list, replays the message history
     * in array order and then refreshes the list once.
     */
    private void handleJoinChat(JsonValue response) {
        if (loadingDialog.isVisible()) {
            loadingDialog.dismiss(true);
        }
        try {
            JsonValue players = response.get("players");
            // Runs from 0 to size - 1, so each entry is visited once and an empty array adds
            // nothing.
            for (int i = 0; i <= players.size - 1; i++) {
                JsonValue player = players.get(i);
                int playerProfileId = player.getInt("id");
                String playerNickname = player.getString("name");

                chatList.addMember(playerProfileId, playerNickname);
            }
            JsonValue history = response.get("messages");

            for (int i = 0; i <= history.size - 1; i++) {
                JsonValue message = history.get(i);
                JsonValue sender = message.get("player");

                int playerId = sender.getInt("id");
                String avatarKey = sender.getString("avatar");
                String username = sender.getString("name");
                String text = message.getString("message");

                chatList.addMessage(playerId, avatarKey, username, text);
            }
            // Reached only if every member and message parsed; an exception earlier leaves the
            // entries added so far in place but skips this refresh.
            chatList.refresh();
        } catch (Exception e) {
            MainGame.log("GlobalChat", "Erorr procesando datos : (" + e.getClass().getSimpleName() + ") " + e.getMessage());
        }
    }

    /**
     * Connection errors are queued through enqueueTask like the other callbacks; the task maps the
     * numeric code to dialog strings and always ends with a back button and a non-closeable
     * dialog.
     */
    private void handleConnectionError(final JSONObject connectionError, final int code, final String message) {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                // Set first, so an onConnectionLost task that runs after this one returns early
                // instead of overwriting this dialog.
                disconnected = true;
                if (loadingDialog.isVisible()) {
                    loadingDialog.dismiss(true);
                }
                MainGame.log("GlobalChat", "ErrorConexion: " + code + " - " + message);

                if (code == -1) {
                    errorDialog.setTitle(LanguageManager.getString("connection_error_title"));
                    errorDialog.setText(LanguageManager.getString("connection_error_text"));
                } else if (code == 110) {
                    errorDialog.setTitle(LanguageManager.getString("connection_error_110_title"));
                    errorDialog.setText(LanguageManager.getString("connection_error_110_text"));
                    // Along with the ban flag, the stored session is cleared.
                    banned = true;
                    UserPrefs.clearSession();
                } else if (code == 160) {
                    errorDialog.setTitle(LanguageManager.getString("connection_error_160_title"));
                    errorDialog.setText(LanguageManager.getString("connection_error_160_text"));
                    // Only this branch clears the items, so it ends with the update button plus
                    // the back button added below.
                    errorDialog.clearItems();
                    errorDialog.addItem(LanguageManager.getString("connection_error_update")).setClickListener(new ClickListener() {
                        @Override
                        public void onClick(Actor actor) {
                            getGame().openStorePage();
                            getGame().changeScreen(ScreenId.MAIN_MENU, 3);
                        }
                    });
                } else if (code == 600) {
                    // The message text carries the ban end time here; if it is not numeric,
                    // parseLong throws before anything on the dialog changes.
                    long banTimeEnd = Long.parseLong(message);
                    errorDialog.setTitle(LanguageManager.getString("ban_multiplayer_title"));
                    String formattedMessage = BanManager.formatBanMessage(
                            LanguageManager.getString("ban_multiplayer_text"),
                            banTimeEnd
                    );
                    errorDialog.setText(formattedMessage);
                } else if (code == 900) {
                    errorDialog.setTitle(connectionError.optString("title", "ERROR"));
                    errorDialog.setText(message);
                } else {
                    errorDialog.setTitle(LanguageManager.getString("connection_error_unknown_title"));
                    errorDialog.setText(LanguageManager.getString("connection_error_unknown_text"));
                }
                // Added in every branch, after any branch-specific button.
                errorDialog.addItem(LanguageManager.getString("connection_error_back")).setClickListener(new ClickListener() {
                    @Override
                    public void onClick(Actor actor) {
                        // Passes 1 when code 110 set the ban flag and 3 otherwise.
                        getGame().changeScreen(ScreenId.MAIN_MENU, banned ? 1 : 3);
                    }
                });

                errorDialog.setCloseable(false);
                errorDialog.setAcceptingInput(false);
                errorDialog.show();
            }
        });
    }


    /**
     * Queues the JOIN_CHAT request; the server's reply comes back through processMessage and goes
     * to handleJoinChat or handleJoinError.
     */
    private void onConnected() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                ConnectionManager connection = getConnection();
                connection.sendAction("JOIN_CHAT");
            }
        });
    }

    /**
     * Shows a connection-lost dialog with a button back to the main menu, unless an error was
     * handled first.
     */
    private void onConnectionLost() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                if (loadingDialog.isVisible()) {
                    loadingDialog.dismiss(true);
                }
                errorDialog.setTitle(LanguageManager.getString("connection_error_title"));
                errorDialog.setText(LanguageManager.getString("connection_error_loss"));

                // Like the other error paths, this adds to the dialog's existing items rather than
                // replacing them.
                errorDialog.addItem(LanguageManager.getString("connection_error_ok")).setClickListener(new ClickListener() {
                    @Override
                    public void onClick(Actor actor) {
                        getGame().changeScreen(ScreenId.MAIN_MENU, 3);
                    }
                });

                errorDialog.setCloseable(false);
                errorDialog.setAcceptingInput(false);
                errorDialog.show();
            }
        });
    }


    /**
     * Parses one raw server message and dispatches it. status OK routes by action, with unknown
     * actions ignored. A non-OK JOIN_CHAT goes to handleJoinError, and any other non-OK reply is
     * checked only for error code 630. Parse errors and missing required fields are caught and
     * logged here.
     */
    private void processMessage(String rawMessage) {
        try {
            JsonValue response = jsonParser.parse(rawMessage);
            // libGDX getString without a default throws when the field is absent, so a reply
            // without status or action is only logged.
            String status = response.getString("status");
            if (status.equals("OK")) {
                String responseAction = response.getString("action");
                if (responseAction.equals("JOIN_CHAT")) {
                    handleJoinChat(response);
                } else if (responseAction.equals("CHAT_MSG")) {
                    handleChatMessage(response);
                } else if (responseAction.equals("CHAT_CHANGED")) {
                    handleMembersChanged(response);
                }
            } else if (response.getString("action").equals("JOIN_CHAT")) {
                handleJoinError(response);
            } else if (response.getInt("error_code", -1) == 630) {
                // A chat ban notice: the end time defaults to 0 when missing and is passed to
                // BanManager with the localized text.
                long endTime = response.getLong("time_end", 0L);
                BanManager.showBanNotification(
                        LanguageManager.getString("ban_chat_notification_text"),
                        endTime
                );
            }
        } catch (Exception e) {
            MainGame.log("GlobalChat", "Error process message: " + e.getMessage());
        }
    }


    /**
     * Sends an already built JSON string over the shared connection; sendChatMessage uses it.
     */
    private void sendRaw(String message) {
        getConnection().send(message);
    }



    /**
     * The chat list sees every typed character before the base screen does, whichever dialog is
     * visible.
     */
    @Override
    public boolean keyTyped(char character) {
        chatList.keyTyped(character);
        return super.keyTyped(character);
    }


    @Override
    public void renderOverlay(Batch batch, ShapeRenderer camera, float delta) {
        // Drawn in this order, so the chat list and back button are drawn over the background and
        // the dialogs over everything.
        chatBackground.render(batch, camera, delta);

        chatList.render(batch, camera, delta);

        if (chatInput != null) {
            chatInput.render(batch, camera, delta);
        }

        // Overlays are drawn in list order, so statsDialog ends up above loadingDialog, which is above
        // errorDialog.
        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        while (dialogIterator.hasNext()) {
            BaseDialog dialog = dialogIterator.next();
            dialog.render(batch, camera, delta);
        }
    }

    @Override
    protected void onShow() {
        onBack();
    }

    /**
     * A visible dialog takes the touch and stops it. Otherwise both the chat list and the back
     * button receive it.
     */
    @Override
    protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        BaseDialog dialog;
        while (dialogIterator.hasNext()) {
            dialog = dialogIterator.next();
            if (dialog.isVisible()) {
                dialog.touchDown(screenX, screenY, pointer, button);
                return;
            }
        }
        chatList.touchDown(screenX, screenY, pointer, button);

        if (chatInput != null) {
            chatInput.touchDown(screenX, screenY, pointer, button);
        }
    }

    /**
     * Uses the same routing as onTouchDown: the first visible dialog, otherwise the chat list and
     * then the back button.
     */
    @Override
    protected void onTouchDragged(int screenX, int screenY, int pointer) {
        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        BaseDialog dialog;
        while (dialogIterator.hasNext()) {
            dialog = dialogIterator.next();
            if (dialog.isVisible()) {
                dialog.touchDragged(screenX, screenY, pointer);
                return;
            }
        }
        chatList.touchDragged(screenX, screenY, pointer);

        if (chatInput != null) {
            chatInput.touchDragged(screenX, screenY, pointer);
        }
    }

    /**
     * Uses the same routing again, so a press and its release reach the same receiver as long as
     * dialog visibility has not changed in between.
     */
    @Override
    protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        BaseDialog dialog;
        while (dialogIterator.hasNext()) {
            dialog = dialogIterator.next();
            if (dialog.isVisible()) {
                dialog.touchUp(screenX, screenY, pointer, button);
                return;
            }
        }

        chatList.touchUp(screenX, screenY, pointer, button);

        if (chatInput != null) {
            chatInput.touchUp(screenX, screenY, pointer, button);
        }
    }

    /**
     * Advances dialogs, back button, chat list and keep-alive timer by the frame value, then
     * handles incoming data.
     */
    @Override
    protected void onUpdate(float scrollAmount) {
        // The same value that drives the timers is summed here for the ad threshold in exitToMenu.
        elapsedTime += scrollAmount;

        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        while (dialogIterator.hasNext()) {
            BaseDialog dialog = dialogIterator.next();
            dialog.update(scrollAmount);
        }

        if (chatInput != null) {
            chatInput.update(scrollAmount);
        }

        chatList.update(scrollAmount);
        keepAliveTimer.update(scrollAmount);

        // Only one message is polled per update, so a burst of messages is handled over that many
        // updates.
        String message = getConnection().pollMessage();
        if (message != null) {
            processMessage(message);
        }
    }

    /**
     * Sends DISCONNECT_CHAT first, then shows an interstitial ad only after at least 120
     * accumulated units, and then switches to the room list. At 119.9 no ad is shown; at 120.0 one
     * is.
     */
    @Override
    public void exitToMenu() {
        sendDisconnect();
        if (elapsedTime >= 120.0F) {
            getGame().showInterstitialAd();
        }
        getGame().setScreen(ScreenId.ONLINE_ROOMLIST);
    }

    /**
     * A visible dialog receives the fling as a click and false is returned without calling the
     * base class; otherwise the chat list scrolls and the base result is returned.
     */
    @Override
    public boolean onFling(float x, float y, int pointer) {
        Iterator<BaseDialog> dialogIterator = overlays.iterator();
        BaseDialog dialog;
        while (dialogIterator.hasNext()) {
            dialog = dialogIterator.next();
            if (dialog.isVisible()) {
                dialog.handleClick(x, y, pointer);
                return false;
            }
        }
        chatList.onFling(x, y, pointer);
        return super.onFling(x, y, pointer);
    }

    public void playSound(Sound sound) {
        getGame().playSound(sound);
    }

    /**
     * Wraps the text in a JSON object with action CHAT_MSG and sends it. If writing fails, the
     * error is logged and nothing is sent.
     */
    public void sendChatMessage(String message) {
        try {
            StringWriter stringWriter = new StringWriter();

            JsonWriter request = new JsonWriter(stringWriter);
            request.object()
                    .set("action", "CHAT_MSG")
                    .set("message", message)
                    .pop();
            request.close();

            String finalMessage = stringWriter.toString();
            sendRaw(finalMessage);
        } catch (Exception e) {
            MainGame.log("GlobalChat", "Error sending CHAT_MSG: " + e.getMessage());
        }
    }

    /**
     * The chat list gets first refusal on every released key; if it consumes the key, nothing else
     * sees it.
     */
    @Override
    public boolean keyUp(int keyCode) {
        if (chatList.handleKeyUp(keyCode)) {
            return false;
        } else if (keyCode == Input.Keys.BACK) {
            Iterator<BaseDialog> dialogIterator = overlays.iterator();
            BaseDialog next;
            while (dialogIterator.hasNext()) {
                next = dialogIterator.next();
                // The loading dialog is skipped, so BACK while only it is showing falls through
                // and leaves the screen. A visible non-closeable dialog, such as the error dialog,
                // blocks BACK entirely.
                if (next != loadingDialog && next.isVisible()) {
                    if (next.isCloseable()) {
                        next.hide();
                    }
                    return false;
                }
            }
            // With no other dialog visible, BACK leaves the chat the same way the on-screen back
            // button does.
            exitToMenu();
            return false;
        } else {
            return super.keyUp(keyCode);
        }
    }


    /**
     * StatusListener callback: loads the statistics for the given player id into the stats dialog.
     */
    @Override
    public void onStatus(int playerId) {
        statsDialog.loadStats(this, playerId);
    }

    @Override
    public void onBack() {
        super.onBack();
    }
}
