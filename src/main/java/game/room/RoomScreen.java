/*
 * Runs the lobby screen for one online room: it builds a fixed landscape layout of background,
 * title bar, status line, an optional back button and three overlay dialogs, then asks the server
 * for the room data if a connection exists. Each frame, onUpdate advances dialogs, widgets, seats
 * and two timers, then takes at most one server message from ConnectionManager and dispatches it
 * by its "action" value. Those messages add or remove seats, mark confirmations, change the room
 * state shown in the status line, or switch to the game screen. Seats live in players, laid out as
 * a centred row, and removed seats move to leavingPlayers until they stop being active. The
 * overlays list order decides both drawing and which visible dialog takes touch input. A lost
 * connection sets connectionLost, which changes how exitToMenu leaves the room.
 */
package game.room;

import app.game.MainGame;
import app.game.StatusListener;
import app.game3.AvatarManager;
import app.game3.ConnectionManager;
import app.game3.AvatarFactory;
import app.game3.NotificationBanner;
import app.widget.Skin;
import app.widget.SpriteButton;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialogs.DialogFrame;
import dialogs.LoadingDialog;
import dialogs.StatisticsDialog;
import com.badlogic.gdx.math.Rectangle;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.screen.BaseScreen;
import game.screen.ScreenId;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import controls.Actor;
import controls.Button;
import ui.scroll.Widget;
import text.Label;
import timing.Timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class RoomScreen extends BaseScreen implements StatusListener {
    private Label statusLabel;
    private ChoiceDialog errorDialog;
    private LoadingDialog loadingPanel;
    private StatisticsDialog statsDialog;
    /**
     * Seats in row order, left to right; layoutPlayers assigns x positions in this order.
     */
    private ArrayList<PlayerSeat> players;
    /**
     * Seats already removed from the room. They are still updated and drawn, but get no touches,
     * until isActive() turns false and onUpdate drops them.
     */
    private ArrayList<PlayerSeat> leavingPlayers;
    private ArrayList<Widget> views;
    /**
     * Draw order is list order, so the last dialog is drawn on top. The touch handlers scan from
     * the end, so the last visible dialog takes input first. showOverlay moves a dialog to the
     * end.
     */
    private ArrayList<BaseDialog> overlays;
    private Timer keepAliveTimer;
    private Timer countdownTimer;
    /**
     * Used both as seat width and as the step between seats (with seatSpacing). titleHeight is the
     * seat height. Both are set to the same value at the end of buildLayout.
     */
    private int seatHeight;
    private int titleHeight;
    private int playersTop;
    private int seatSpacing;
    private int titleX;
    private int titleY;
    private TextureRegion backgroundTexture;
    private TextureRegion iconBackTexture;
    private TextureRegion scrollBarTexture;
    private TextureRegion scrollIndicatorTexture;
    private TextureRegion loadingArrowsTexture;
    private TextureRegion listRoomTitleTexture;
    private TextureRegion buttonBodyTexture;
    private TextureRegion buttonSmallBodyTexture;
    private TextureRegion buttonCloseTexture;
    private TextureRegion dialogBodyTexture;
    private TextureRegion loadingBodyTexture;
    private TextureRegion buttonSmallRedTexture;
    private TextureRegion iconReportTexture;
    private com.badlogic.gdx.audio.Sound clickSound;
    private Label roomNameLabel;
    /**
     * Seconds left in the ROOM_COUNTING state. It is set from time_left and lowered by one on each
     * countdownTimer tick.
     */
    private int countdownSeconds = 0;
    /**
     * True from ROOM_CONFIRM until a later ROOM_WAITING or ROOM_COUNTING runs endConfirm. While it
     * is set, exitToMenu refuses to leave unless the connection is lost.
     */
    private boolean confirming = false;
    private boolean isHost = false;
    private boolean connectionLost = false;
    private String initialRoomName;

    public RoomScreen(com.badlogic.gdx.Game game, com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, int mode) {
        this(game, batch, camera, mode, null);
    }

    public RoomScreen(com.badlogic.gdx.Game game, com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, int mode, String roomName) {
        super(game, batch, camera);
        // Any positive mode counts as host; zero or negative does not.
        this.isHost = (mode > 0);
        this.initialRoomName = roomName;
        // Textures and sounds must be loaded first, because buildLayout reads those fields to
        // build its widgets.
        loadAtlases();
        loadSounds();
        buildLayout();
    }

    /**
     * Skips any id that already has a seat, so a repeated connect message or repeated room data
     * never duplicates a seat. A new seat is placed in the slot of the new last seat, and then the
     * whole row is re-centred.
     */
    private void addPlayer(JsonValue playerJson) {
        boolean found = false;
        int id = playerJson.getInt("id");
        Iterator iterator = this.players.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                if (!found) {
                    int playerId = playerJson.getInt("id");
                    String name = playerJson.getString("name");
                    String avatar = playerJson.getString("avatar");
                    // This is the width of the row once the new seat is added: n+1 seats plus n
                    // gaps. Half of it past the screen centre is the row's right edge; minus one
                    // seat gives the new seat's x. Example: width 1280, seat 144, gap 36, one seat
                    // present: seatsEnd = 324, seatX = 802 - 144 = 658. That matches what
                    // layoutPlayers gives the second seat.
                    int seatsEnd = (this.players.size() + 1) * this.seatHeight + this.players.size() * this.seatSpacing;
                    int seatX = (getLongerSide() + seatsEnd) / 2 - this.seatHeight;
                    PlayerSeat seat = new PlayerSeat(this, playerId, name, avatar, new Rectangle(seatX, this.playersTop, this.seatHeight, this.titleHeight));
                    this.players.add(seat);
                    layoutPlayers();
                }
                return;
            }
            // A match sets found and breaks out of the loop, which ends the method without adding
            // a seat.
            if (((PlayerSeat) iterator.next()).getId() != id)
                continue;
            found = true;
            break;
        }
    }

    /**
     * Does nothing unless a confirm round is active. Otherwise it clears the flag and resets each
     * current seat's confirm mark.
     */
    private void endConfirm() {
        if (!this.confirming) {
            return;
        }
        this.confirming = false;
        Iterator iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            seat.resetConfirm();
        }
    }

    /**
     * Places the label half its current height above titleY. setRoomName calls this after each
     * setText, so the position follows the new text's height.
     */
    private void positionRoomName() {
        int x = titleX;
        float height = this.roomNameLabel.getHeight();
        int y = (int) (titleY + height / 2.0F);
        this.roomNameLabel.setPosition(x, y);
    }

    private void buildLayout() {
        AvatarManager.getInstance().clear();

        this.players = new ArrayList();
        this.leavingPlayers = new ArrayList();
        this.views = new ArrayList();
        this.overlays = new ArrayList();
        // 3.5% of the short side, used as the back button's gap from the right and bottom edges.
        int margin = (int) (getShorterSide() * 0.035F);
        int screenWidth = getLongerSide();
        int screenHeight = getShorterSide();
        // The width uses the longer side and the height the shorter side, so the whole layout
        // assumes landscape.
        SpriteButton background = new SpriteButton(this.backgroundTexture, 0, 0, screenWidth, screenHeight);
        this.views.add(background);

        // Status bar (list_room_title) scaled to 10% screen height
        int titleBarH = getShorterSide() * 10 / 100;
        // The bar is 10% of the short side high, and its width keeps the texture's aspect ratio.
        // For example, a 720 short side gives 72 high, and a 400x80 region gives 360 wide.
        int titleBarW = (int) (this.listRoomTitleTexture.getRegionWidth() * ((float) titleBarH / this.listRoomTitleTexture.getRegionHeight()));
        int titleBarX = (getLongerSide() - titleBarW) / 2;
        int titleBarY = getShorterSide() - titleBarH;

        // Title bar background - uses list_room_title texture
        SpriteButton titleBar = new SpriteButton(this.listRoomTitleTexture, titleBarX, titleBarY, titleBarW, titleBarH);
        this.views.add(titleBar);

        // Text centered on the status bar both horizontally and vertically
        this.titleX = titleBarX + titleBarW * 25 / 100;
        int titleWidth = titleBarW * 50 / 100;
        // Font size is 46% of the bar height
        int titleFontSize = titleBarH * 46 / 100;
        // The baseline reference sits at 58% of the bar height above the bar's y.
        this.titleY = (int) (titleBar.getY() + titleBar.getHeight() * 58.0F / 100.0F);
        this.roomNameLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", titleFontSize), "", this.titleX, this.titleY, titleFontSize, titleWidth, 1, false);
        this.views.add(this.roomNameLabel);
        // A null name from the short constructor becomes an empty string until room data supplies
        // one. setRoomName would throw on null.
        setRoomName(this.initialRoomName != null ? this.initialRoomName : "");
        // The status line spans 90% of the width with 5% margins on each side. With a 720 short
        // side the font is 28 and y = 28 + 21 = 49.
        int statusX = getLongerSide() * 5 / 100;
        int statusFontSize = getShorterSide() * 4 / 100;
        int statusWidth = getLongerSide() * 90 / 100;
        int statusY = statusFontSize + getShorterSide() * 3 / 100;
        this.statusLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", statusFontSize), "", statusX, statusY, statusFontSize, statusWidth, 1, true);
        this.statusLabel.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        this.views.add(this.statusLabel);

        // The back button exists only when shouldShowTutorial() is true. Without it, the Back key
        // in keyUp still reaches exitToMenu.
        if (getGame().shouldShowTutorial()) {
            int buttonHeight = (int) (getShorterSide() * 0.11F);
            float regionWidth = this.buttonSmallBodyTexture.getRegionWidth();
            float height = buttonHeight;
            // The button is 11% of the short side high, with a width that keeps the region's
            // aspect ratio. It sits margin pixels in from the right and bottom edges.
            int buttonWidth = (int) (regionWidth * (height / this.buttonSmallBodyTexture.getRegionHeight()));
            int buttonX = getLongerSide() - (buttonWidth + margin);
            Actor backButton = new Button(this, this.buttonSmallBodyTexture, null, this.iconBackTexture, new Rectangle(buttonX, margin, buttonWidth, height));
            backButton.setClickListener(new Actor.ClickListener() {
                @Override
                public void onClick(Actor button) {
                    // exitToMenu may still refuse to leave during a confirm round. The click sound
                    // plays either way.
                    RoomScreen.this.playSound(RoomScreen.this.clickSound);
                    RoomScreen.this.exitToMenu();
                }
            });
            this.views.add(backButton);
        }

        DialogFrame frame = new DialogFrame(this, this.dialogBodyTexture);
        com.badlogic.gdx.graphics.g2d.BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) frame.getTitleSize());
        com.badlogic.gdx.graphics.g2d.BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) frame.getTextSize());
        // The same Skin object serves all three dialogs. normalImage is reassigned before each
        // constructor, so each dialog is built with its own body texture.
        Skin skin = new Skin();
        skin.normalImage = this.dialogBodyTexture;
        skin.pressedImage = this.scrollBarTexture;
        skin.disabledImage = this.scrollIndicatorTexture;
        skin.hoverImage = this.buttonCloseTexture;
        skin.uncheckedImage = this.buttonBodyTexture;
        skin.backgroundImage = this.buttonSmallBodyTexture;
        skin.titleFont = titleFont;
        skin.bodyFont = bodyFont;
        skin.captionFont = bodyFont;
        skin.smallFont = bodyFont;
        // The connection error dialog has one button, which leaves through exitToMenu. Because it
        // is not closeable, keyUp's Back handling will not hide it.
        this.errorDialog = new ChoiceDialog(this, skin);
        this.errorDialog.applyStyle(frame);
        this.errorDialog.addItem(LanguageManager.getString("dialog_game_conn_lose_button")).setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor button) {
                RoomScreen.this.exitToMenu();
            }
        });
        this.errorDialog.setCloseable(false);
        this.errorDialog.setAcceptingInput(false);
        // The dialogs are added in this order: error, statistics, loading. This order matters for
        // keyUp, which scans from the front.
        this.overlays.add(this.errorDialog);
        skin.normalImage = this.dialogBodyTexture;
        this.statsDialog = new StatisticsDialog(this, skin, this.loadingArrowsTexture, this.buttonSmallRedTexture,
                this.iconReportTexture);
        this.overlays.add(this.statsDialog);
        skin.normalImage = this.loadingBodyTexture;
        this.loadingPanel = new LoadingDialog(this, skin, this.loadingBodyTexture, this.loadingArrowsTexture);
        this.overlays.add(this.loadingPanel);
        // Time only advances through update() calls in onUpdate. Once started, each completed
        // 10-second period sends an activity ping.
        this.keepAliveTimer = new Timer(10.0F, new Timer.Listener() {
            @Override
            public void onFinish(Timer timer) {
                RoomScreen.this.getRoomManager().sendActive();
            }
        }, true);
        // Both timers are stopped right after creation. keepAliveTimer starts with the first room
        // data and then pings through its listener. countdownTimer only runs in the COUNTING
        // state.
        this.keepAliveTimer.stop();
        this.countdownTimer = new Timer(1.0F, new Timer.Listener() {
            @Override
            public void onFinish(Timer timer) {
                // After the count passes zero, updateCountdown shows the "starting game" text
                // instead of a number.
                RoomScreen.this.countdownSeconds--;
                RoomScreen.this.updateCountdown();
            }
        }, true);
        this.countdownTimer.stop();
        // Only onDisconnected reacts. The other callbacks are intentionally empty for this screen.
        ConnectionManager.getInstance().setListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onAlreadyConnected() {
            }

            @Override
            public void onError(JSONObject response, int code, String message) {
            }

            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onNotConnected() {
            }

            @Override
            public void onDisconnected() {
                RoomScreen.this.showConnectionError();
            }
        });
        // requestRoomData writes to statusLabel, so it must run after the label above is created.
        // Without a connection, the error dialog is queued at once.
        if (ConnectionManager.getInstance().isConnected()) {
            this.loadingPanel.setTitle(LanguageManager.getString("quickgame_loading_title"));
            this.loadingPanel.setMessage(LanguageManager.getString("quickgame_loading_text"));
            this.loadingPanel.show();
            requestRoomData();
        } else {
            showConnectionError();
        }
        // These sizes are set after requestRoomData, and that is fine because replies are only
        // read in onUpdate, after construction. With a shorter side of 720, seats are 144 wide and
        // high, 36 apart, and their top is at 288.
        this.seatHeight = (this.titleHeight = getShorterSide() * 20 / 100);
        this.playersTop = ((getShorterSide() - this.titleHeight) / 2);
        this.seatSpacing = (this.seatHeight / 4);
    }

    /**
     * Called only from exitToMenu, and only while the connection is still up.
     */
    private void sendDisconnect() {
        getRoomManager().sendAction("DISCONNECT_ROOM");
    }

    private ConnectionManager getRoomManager() {
        return ConnectionManager.getInstance();
    }

    private void loadAtlases() {
        GameAssets assets = GameAssets.getInstance();
        TextureAtlas guiAtlas = assets.getTextureAtlas("gui.atlas");
        TextureAtlas buttonsAtlas = assets.getTextureAtlas("buttons.atlas");
        this.backgroundTexture = assets.getRegion("background.jpg");
        this.iconBackTexture = buttonsAtlas.findRegion("icon_back");
        this.scrollBarTexture = guiAtlas.findRegion("scroll_bar");
        this.scrollIndicatorTexture = guiAtlas.findRegion("scroll_indicator");
        this.loadingArrowsTexture = guiAtlas.findRegion("loading_arrows");
        this.listRoomTitleTexture = guiAtlas.findRegion("list_room_title");
        this.buttonBodyTexture = guiAtlas.findRegion("button_body");
        this.buttonSmallBodyTexture = buttonsAtlas.findRegion("button_small_body");
        this.buttonCloseTexture = guiAtlas.findRegion("button_close");
        // The loading panel and the dialogs share the same body region. The other regions come
        // from two atlases, where findRegion returns null for a missing name.
        this.loadingBodyTexture = this.dialogBodyTexture = assets.getRegion("dialog_body.png");
        this.buttonSmallRedTexture = guiAtlas.findRegion("button_small_red");
        this.iconReportTexture = buttonsAtlas.findRegion("icon_report");
    }

    private void loadSounds() {
        GameAssets assets = GameAssets.getInstance();
        this.clickSound = assets.getSound("buttonClick.ogg");
    }

    private void onPlayerConnected(JsonValue message) {
        addPlayer(message.get("player"));
    }

    private void onPlayerDisconnected(JsonValue message) {
        removePlayer(message.get("player"));
    }

    /**
     * The work is posted through enqueueTask instead of running inside the listener callback.
     * Setting connectionLost makes exitToMenu skip the disconnect message, ignore the confirm lock
     * and return to the main menu. showOverlay puts the error dialog on top.
     */
    private void showConnectionError() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                if (RoomScreen.this.loadingPanel.isVisible()) {
                    RoomScreen.this.loadingPanel.dismiss(true);
                }
                RoomScreen.this.connectionLost = true;
                RoomScreen.this.errorDialog.setTitle(LanguageManager.getString("connection_error_title"));
                RoomScreen.this.errorDialog.setText(LanguageManager.getString("connection_error_loss"));
                RoomScreen.this.showOverlay(RoomScreen.this.errorDialog);
            }
        });
    }

    /**
     * Re-centres the row; only x changes, and y stays at playersTop. Example: width 1280 with
     * three seats gives a total width of 432 + 72 = 504, so the seats are at x = 388, 568 and 748.
     * With no seats the loop does nothing.
     */
    private void layoutPlayers() {
        int totalWidth = this.players.size() * this.seatHeight + (this.players.size() - 1) * this.seatSpacing;
        int x = (getLongerSide() - totalWidth) / 2;
        Iterator iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            seat.setX(x);
            x += this.seatHeight + this.seatSpacing;
        }
    }

    private void playSound(com.badlogic.gdx.audio.Sound sound) {
        getGame().playSound(sound);
    }

    /**
     * Marks only the first seat with the given id. An unknown id is ignored.
     */
    private void onPlayerConfirm(JsonValue message) {
        int id = message.get("player").getInt("id");
        Iterator iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            if (seat.getId() != id)
                continue;
            seat.setConfirmed();
            break;
        }
    }

    /**
     * Only messages whose status is "OK" are dispatched; others are logged. The three
     * ROOM_PLAYER_* actions are tested before the general "ROOM_" prefix so they never reach
     * onRoomUpdate. Actions that match nothing are dropped. A missing key makes
     * JsonValue.getString throw, and that exception, like a parse failure, is caught below and the
     * message is lost.
     */
    private void handleMessage(String text) {
        try {
            JsonReader parser = new JsonReader();
            JsonValue message = parser.parse(text);
            String action;
            if (message.getString("status").equals("OK")) {
                action = message.getString("action");
                if (action.equals("GET_ROOM_DATA"))
                    onRoomData(message);
                else if (action.equals("ROOM_PLAYER_CONNECTED"))
                    onPlayerConnected(message);
                else if (action.equals("ROOM_PLAYER_DISCONNECTED"))
                    onPlayerDisconnected(message);
                else if (action.equals("PLAYER_CONFIRM"))
                    onPlayerConfirm(message);
                else if (action.equals("GAME_START"))
                    getGame().setScreen(ScreenId.ONLINE_GAME);
                else if (action.startsWith("ROOM_"))
                    onRoomUpdate(message);
            } else {
                MainGame.log("RoomInto", "Json status ERROR processMessage: " + message.toString());
            }
        } catch (Exception exception) {
            MainGame.log("RoomInto", "Exception processMessage: " + exception.getMessage());
        }
    }

    /**
     * The index only advances when nothing was removed, so consecutive seats with the same id are
     * all handled. Each one starts its leaving animation and is moved to leavingPlayers. The row
     * is re-laid only if something changed.
     */
    private void removePlayer(JsonValue playerJson) {
        int id = playerJson.getInt("id");
        boolean removed = false;
        int j = 0;
        while (j <= this.players.size() - 1)
            if (this.players.get(j).getId() == id) {
                PlayerSeat seat = this.players.get(j);
                seat.startLeaving();
                this.leavingPlayers.add(seat);
                this.players.remove(j);
                removed = true;
            } else {
                j++;
            }
        if (removed)
            layoutPlayers();
    }

    /**
     * The reply is handled by onRoomData when onUpdate polls it.
     */
    private void requestRoomData() {
        setStatus(LanguageManager.getString("roominto_waiting_data"));
        this.getRoomManager().sendAction("GET_ROOM_DATA");
    }

    private void setStatus(String text) {
        this.statusLabel.setText(text);
    }

    /**
     * Removing and re-adding moves the dialog to the end of the list, so it is drawn last and
     * checked first for touches.
     */
    private void showOverlay(BaseDialog dialog) {
        if (this.overlays.contains(dialog))
            this.overlays.remove(dialog);
        this.overlays.add(dialog);
        dialog.show();
    }

    /**
     * Each room data message starts the keep-alive timer and dismisses the loading panel. The room
     * state is applied before the player list is read, so in ROOM_CONFIRM requestConfirm reaches
     * only seats that existed before this message. A missing time_left counts as 0.
     */
    private void onRoomData(JsonValue message) {
        this.keepAliveTimer.start();
        this.loadingPanel.dismiss(true);
        String status = message.getString("room_status");
        int timeLeft = message.getInt("time_left", 0);
        updateRoomState(status, timeLeft);
        if (message.has("players")) {
            JsonValue playerList = message.get("players");
            int j = 0;
            while (j <= playerList.size - 1) {
                JsonValue player = playerList.get(j);
                addPlayer(player);
                j++;
            }
        }
        // A missing name sets the fallback text directly, so it skips setRoomName's truncation and
        // positionRoomName.
        if (message.has("room_name"))
            setRoomName(message.getString("room_name"));
        else
            roomNameLabel.setText(LanguageManager.getString("roominto_no_name"));
    }

    /**
     * ROOM_WAITING and ROOM_COUNTING fall through to endConfirm. ROOM_CONFIRM, ROOM_START and
     * unknown states return early, so an unknown state leaves the timer and confirm flag as they
     * were. Example: ROOM_COUNTING with time_left 5 shows 5 at once, then 4, 3 and so on, one per
     * timer second.
     */
    private void updateRoomState(String status, int timeLeft) {
        if (status.equals("ROOM_WAITING")) {
            this.countdownTimer.stop();
            setStatus(LanguageManager.getString("roominto_waiting_player"));
        } else if (status.equals("ROOM_COUNTING")) {
            this.countdownTimer.stop();
            countdownSeconds = timeLeft;
            updateCountdown();
            this.countdownTimer.start();
        } else if (status.equals("ROOM_CONFIRM")) {
            this.countdownTimer.stop();
            setStatus(LanguageManager.getString("roominto_confirm_game"));
            // This client sends PLAYER_CONFIRM on its own as soon as the confirm state arrives,
            // with no user step.
            this.confirming = true;
            Iterator iterator = this.players.iterator();
            while (iterator.hasNext()) {
                PlayerSeat seat = (PlayerSeat) iterator.next();
                seat.requestConfirm();
            }
            getRoomManager().sendAction("PLAYER_CONFIRM");
            return;
        } else if (status.equals("ROOM_START")) {
            this.countdownTimer.stop();
            setStatus(LanguageManager.getString("roominto_starting_game"));
            return;
        } else {
            return;
        }
        endConfirm();
    }

    /**
     * The action name itself is used as the state, so ROOM_* update actions must use the same
     * strings as room_status. A failure is logged here and does not reach handleMessage.
     */
    private void onRoomUpdate(JsonValue message) {
        try {
            String action = message.getString("action");
            int timeLeft = message.getInt("time_left", 0);
            updateRoomState(action, timeLeft);
        } catch (Exception exception) {
            MainGame.log("RoomInto", "Error updateRoomStatus(): " + exception.getMessage());
        }
    }

    private void updateCountdown() {
        // The default locale decides how the number of seconds is written into the localized text.
        if (this.countdownSeconds > 0)
            setStatus(String.format(Locale.getDefault(), LanguageManager.getString("roominto_starting_in"),
                    this.countdownSeconds));
        else
            setStatus(LanguageManager.getString("roominto_starting_game"));
    }

    /**
     * Drawing goes views, then seats, then leaving seats, then dialogs, so dialogs always cover
     * the rest.
     */
    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.Batch batch, ShapeRenderer camera, float delta) {
        super.renderOverlay(batch, camera, delta);
        for (Widget widget : this.views) {
            widget.render(batch, camera, delta);
        }
        for (PlayerSeat seat : this.players) {
            seat.render(batch, camera, delta);
        }
        for (PlayerSeat seat : this.leavingPlayers) {
            seat.render(batch, camera, delta);
        }
        for (BaseDialog dialog : this.overlays) {
            dialog.render(batch, camera, delta);
        }
    }

    @Override
    protected void onShow() {
        onBack();
    }

    /**
     * Only the topmost visible dialog gets the touch, and nothing below it does. With no visible
     * dialog, every view and then every current seat gets it; leaving seats never do.
     */
    @Override
    protected void onTouchDown(int x, int y, int pointer, int button) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).isVisible()) {
                overlays.get(i).touchDown(x, y, pointer, button);
                return;
            }
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            Widget widget = (Widget) iterator.next();
            widget.touchDown(x, y, pointer, button);
        }
        iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            seat.touchDown(x, y, pointer, button);
        }
    }

    /**
     * Drags follow the same routing as onTouchDown.
     */
    @Override
    protected void onTouchDragged(int x, int y, int pointer) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).isVisible()) {
                overlays.get(i).touchDragged(x, y, pointer);
                return;
            }
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            Widget widget = (Widget) iterator.next();
            widget.touchDragged(x, y, pointer);
        }
        iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            seat.touchDragged(x, y, pointer);
        }
    }

    /**
     * Releases follow the same routing as onTouchDown.
     */
    @Override
    protected void onTouchUp(int x, int y, int pointer, int button) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).isVisible()) {
                overlays.get(i).touchUp(x, y, pointer, button);
                return;
            }
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            Widget widget = (Widget) iterator.next();
            widget.touchUp(x, y, pointer, button);
        }
        iterator = this.players.iterator();
        while (iterator.hasNext()) {
            PlayerSeat seat = (PlayerSeat) iterator.next();
            seat.touchUp(x, y, pointer, button);
        }
    }

    @Override
    protected void onUpdate(float delta) {
        // Dialogs, views, seats and leaving seats are advanced first. Then inactive leaving seats
        // are removed, the timers run, and last of all one pending message is handled.
        super.onUpdate(delta);
        for (BaseDialog dialog : this.overlays) {
            dialog.update(delta);
        }
        for (Widget widget : this.views) {
            widget.update(delta);
        }
        for (PlayerSeat seat : this.players) {
            seat.update(delta);
        }
        for (PlayerSeat seat : this.leavingPlayers) {
            seat.update(delta);
        }
        int i = 0;
        while (i <= this.leavingPlayers.size() - 1) {
            if (!this.leavingPlayers.get(i).isActive()) {
                this.leavingPlayers.remove(i);
                // Stepping back after a removal keeps the index on the element that shifted into
                // this slot.
                i--;
            }
            i++;
        }
        this.keepAliveTimer.update(delta);
        this.countdownTimer.update(delta);
        // At most one message is read per frame, so a backlog drains one message per frame.
        String text = ConnectionManager.getInstance().pollMessage();
        if (text != null)
            handleMessage(text);
    }

    @Override
    public void onBack() {
    }

    @Override
    public void exitToMenu() {
        // During a confirm round the player may not leave while still connected; a banner is shown
        // instead.
        if (this.confirming && !this.connectionLost) {
            NotificationBanner.getInstance().show(null, null,
                    LanguageManager.getString("roominto_not_allow"));
            return;
        }
        if (!this.connectionLost)
            sendDisconnect();
        // A host, or any player after a lost connection, drops the listener and the connection and
        // goes to the main menu. A non-host keeps the connection and returns to the room list.
        if (this.isHost || this.connectionLost) {
            ConnectionManager.getInstance().setListener(null);
            ConnectionManager.getInstance().disconnect();
            getGame().changeScreen(ScreenId.MAIN_MENU, 3);
        } else {
            getGame().setScreen(ScreenId.ONLINE_ROOMLIST);
        }
    }

    public void setRoomName(String name) {
        // Names longer than 28 characters become their first 25 characters plus "...", which is
        // again 28. For example, a 30-character name is shown as 25 characters followed by the
        // dots.
        if (name.length() > 28)
            name = name.substring(0, 25) + "...";
        this.roomNameLabel.setText(name);
        positionRoomName();
    }

    @Override
    public boolean keyUp(int keyCode) {
        // Back scans the dialogs from the front of the list and skips the loading panel. The first
        // visible dialog is hidden if it is closeable, and either way Back stops there. The error
        // dialog is not closeable, so it blocks leaving by Back. With no other dialog visible,
        // Back goes to exitToMenu.
        if (keyCode == Input.Keys.BACK) {
            for (BaseDialog dialog : this.overlays) {
                if (dialog == this.loadingPanel)
                    continue;
                if (dialog.isVisible()) {
                    if (dialog.isCloseable())
                        dialog.hide();
                    return false;
                }
            }
            exitToMenu();
            return false;
        }
        return super.keyUp(keyCode);
    }

    @Override
    public void onStatus(int status) {
        // Forwards the status code, together with this screen, to the statistics dialog.
        this.statsDialog.loadStats(this, status);
    }
}
