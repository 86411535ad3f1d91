/*
 * Runs the online lobby's room list: builds the header, corner buttons, connecting spinner,
 * empty-list hint, dialogs and a scrolling room table, then connects through the ConnectionManager
 * singleton. Each frame, renderScene advances a refresh timer that requests the room list and
 * polls one server message. processServerMessage routes that message by its status and action to
 * the list, join and create handlers. Connection callbacks are deferred through postRunnable and
 * end in a dialog or an early list request. pendingRoomName links a join or create request to the
 * later joinOnlineRoom call, and openDialogs records shown dialogs for the back key.
 */
package app.roomlist;

import app.game.MainGame;

import app.game3.AvatarFactory;
import app.game3.AvatarManager;
import app.game3.BanManager;
import app.game3.BanType;
import app.game3.ConnectionManager;
import app.game3.NotificationBanner;
import app.game3.PlayerInfoManager;
import app.game3.UserPrefs;

import dialogs.DialogFrame;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import game.manager.GameAssets;
import game.manager.LanguageManager;

import game.screen.ScreenId;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import lobby.BaseScreen;
import lobby.RoomItem;
import lobby.RoomListProcessor;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import org.json.JSONObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.dialog.BaseDialog;
import ui.dialog.ButtonDialog;
import ui.dialog.CreateRoomDialog;
import ui.dialog.LoadingDialog;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import widgets.ImageButton;
import widgets.TextButton;
import widgets.TextLabel;

import timing.Timer;

public class RoomListScreen extends BaseScreen {

    /**
     * Read by onChatClicked; when true, chat is refused unless UserPrefs reports a Facebook login.
     */
    public static boolean onlyRegistersAllowed = false;

    private TextureRegion dialogBodyTexture;
    /**
     * Refers to the same region as dialogBodyTexture (both are assigned at once in loadTextures);
     * it becomes the theme panel for the loading and create-room dialogs.
     */
    private TextureRegion dialogBodyCopy;
    private Sound buttonClickSound;
    private ButtonDialog creditsDialog;
    private ButtonDialog errorDialog;
    /**
     * Shared waiting dialog for both joining and creating a room; the error handlers,
     * showConnectionLost and the create path all close it with onIconClicked.
     */
    private LoadingDialog enterRoomDialog;
    private CreateRoomDialog createRoomDialog;
    /**
     * Each shown dialog appears once, with the most recently shown at the end; entries are never
     * removed when a dialog is hidden.
     */
    private ArrayList<BaseDialog> openDialogs;

    private Group connectingPanel;
    private TextureRegion loadingArrowsTexture;

    private Timer refreshTimer;

    private ScrollPane roomListPanel;
    private RoomListProcessor roomListAdapter;

    private Group hintPanel;

    private TextureRegion backIconTexture;
    private TextureRegion chatIconTexture;
    private TextureRegion createRoomIconTexture;
    private TextureRegion backgroundTexture;
    private TextureRegion scrollBarTexture;
    private TextureRegion scrollIndicatorTexture;

    private TextureRegion avatarCleanTexture;

    private TextureRegion listBodyTexture;
    private TextureRegion listRoomTitleTexture;

    private TextureRegion configTextFieldTexture;
    private TextureRegion configSelectorTexture;
    private TextureRegion configButtonOnTexture;
    private TextureRegion configButtonOffTexture;
    private TextureRegion tapeBodyTexture;
    private TextureRegion configYesTexture;
    private TextureRegion configNoTexture;
    private TextureRegion smallButtonBodyTexture;
    private TextureRegion closeButtonTexture;
    private TextureRegion buttonBodyTexture;
    /**
     * Set by showConnectionError so that a later disconnect callback does not replace the error
     * dialog with the connection-lost one.
     */
    private boolean connectionErrorShown = false;
    /**
     * Set for error 110; returnToMainMenu then uses animation speed 1 instead of 3.
     */
    private boolean connectionBanned = false;
    private boolean loadingStarted = false;

    /**
     * Name handed to joinOnlineRoom once the server confirms a join or a create; set by joinRoom
     * or from the create reply.
     */
    private String pendingRoomName = null;

    /**
     * Order matters: buildUi reads the texture and sound fields, and setupConnection comes last
     * because its callbacks touch dialogs and the timer that buildUi creates.
     */
    public RoomListScreen(MainGame game) {
        super(game);
        loadTextures();
        loadSounds();
        buildUi();
        setupConnection();
    }

    /**
     * Every callback except onNotConnected calls a helper that queues its work with postRunnable,
     * so dialogs and the timer are touched only when the queued work runs.
     */
    private void setupConnection() {
        connectionErrorShown = false;
        ConnectionManager.getInstance().setListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onNotConnected() {}

            @Override
            public void onError(JSONObject responseJson, int errorCode, String message) {
                showConnectionError(errorCode, message);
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
                showConnectionLost();
            }
        });
        // The listener is registered before connecting so early login or error callbacks reach
        // this screen.
        ConnectionManager.getInstance().connect();
    }

    // ----- UI BUILD -----

    private void buildUi() {
        // Avatar and player-info caches are emptied each time this screen is built.
        AvatarManager.getInstance().clear();
        PlayerInfoManager.getInstance().clearCache();
        openDialogs = new ArrayList<>();

        final float w = getScreenWidth();
        final float h = getScreenHeight();

        // Background
        Actor background = new Image(backgroundTexture);
        background.setBounds(0, 0, w, h);
        stage.addActor(background);

        // Header
        float headerHeight = getScreenHeight() * 0.10f;
        // Width keeps the title image's aspect ratio: with a 400x100 region on a 720-pixel-high
        // screen, height is 72 and width 288.
        float headerWidth = listRoomTitleTexture.getRegionWidth() * (headerHeight / listRoomTitleTexture.getRegionHeight());
        // Truncated to whole pixels so the centered x below is not fractional from the width.
        headerWidth = (int) headerWidth;
        float headerX = (getScreenWidth() - headerWidth) / 2f;
        float headerY = getScreenHeight() - headerHeight;
        Group headerGroup = new Group();
        headerGroup.setBounds(headerX, headerY, headerWidth, headerHeight);
        Actor listRoomTitleActor = new Image(listRoomTitleTexture);
        listRoomTitleActor.setBounds(0, 0, headerWidth, headerHeight);
        headerGroup.addActor(listRoomTitleActor);

        // Font size is 45% of the header height, and the same size is passed to createSprite with
        // the font name pattern.
        float fontSize = listRoomTitleActor.getHeight() * 0.45f;
        TextLabel headerLabel = new TextLabel(AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) fontSize));
        headerLabel.setColor(Color.WHITE);
        headerLabel.setMaxWidth(listRoomTitleActor.getWidth());
        // 1 is the value libGDX's Align uses for center.
        headerLabel.setAlignment(1);
        headerLabel.setFontSize(fontSize);
        headerLabel.setText(LanguageManager.getString("roomlist_title"));
        // Centers the label vertically inside the title image.
        headerLabel.setPosition(0, (listRoomTitleActor.getHeight() - headerLabel.getHeight()) / 2);
        headerGroup.addActor(headerLabel);
        stage.addActor(headerGroup);

        // Botones superior derecha
        float btnHeight = (int) (getScreenHeight() * 0.11f);
        float btnWidth = smallButtonBodyTexture.getRegionWidth() * (btnHeight / smallButtonBodyTexture.getRegionHeight());
        btnWidth = (int) btnWidth;
        float margin = getScreenHeight() * 0.035f;
        // Chat button sits in the top-right corner, inset by margin on both sides.
        float btnY = getScreenHeight() - margin - btnHeight;
        float btnX = getScreenWidth() - margin - btnWidth;
        Actor chatBtn = new ImageButton(smallButtonBodyTexture, null, chatIconTexture, new Rectangle(btnX, btnY, btnWidth, btnHeight));
        chatBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSound(buttonClickSound);
                onChatClicked();
            }
        });
        stage.addActor(chatBtn);

        // Places the create-room button one button height plus one margin below the chat button:
        // at 720 pixels high, btnHeight is 79 and margin 25.2, so chat is at y 615.8 and
        // create-room at 511.6.
        float createRoomY = getScreenHeight() - margin * 2 - (btnHeight * 2);
        Actor createRoomBtn = new ImageButton(smallButtonBodyTexture, null, createRoomIconTexture, new Rectangle(btnX, createRoomY, btnWidth, btnHeight));
        createRoomBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSound(buttonClickSound);
                onCreateRoomClicked();
            }
        });
        stage.addActor(createRoomBtn);

        // The back button exists only when shouldShowTutorial returns true; otherwise the back key
        // is the only way out.
        if(getGame().shouldShowTutorial()) {
            // Recomputes the same x as before; only y moves to the bottom margin.
            btnX = getScreenWidth() - (btnWidth + margin);
            btnY = margin;
            Actor backBtn = new ImageButton(smallButtonBodyTexture, null, backIconTexture, new Rectangle(btnX, btnY, btnWidth, btnHeight));
            backBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    playSound(buttonClickSound);
                    returnToMainMenu();
                }
            });
            stage.addActor(backBtn);
        }

        // Hint shown when the server returns an empty list, inviting the player to create a room.
        hintPanel = new Group();
        float hintTextSize = getScreenHeight() * 0.045f;
        float hintWidth = getScreenWidth() * 0.6f;
        float hintPadding = (getScreenWidth() - hintWidth) / 2;

        // The hint text starts at mid-screen height.
        float hintLineNro = getScreenHeight() * 0.5f;
        TextLabel hintTextLabel = new TextLabel(AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)hintTextSize));
        hintTextLabel.setFontSize(hintTextSize);
        hintTextLabel.setAlignment(1);
        hintTextLabel.setMaxWidth(hintWidth);
        hintTextLabel.setColor(Color.BLACK);
        hintTextLabel.setWrapping(true);
        hintTextLabel.setText(LanguageManager.getString("roomlist_hint_text"));
        hintTextLabel.setPosition(hintPadding, hintLineNro);
        hintPanel.addActor(hintTextLabel);

        float buttonSize = getScreenHeight() * 0.085f;
        float buttonWidth = buttonBodyTexture.getRegionWidth() * (buttonSize / buttonBodyTexture.getRegionHeight());
        float buttonX = (getScreenWidth() - buttonWidth) / 2f;
        // The hint button sits below the label, one button height plus half the font size lower.
        float buttonY = hintTextLabel.getY() - buttonSize - hintTextLabel.getFontSize() / 2;
        TextButton hintButton = new TextButton(
            buttonBodyTexture,
            null, AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)buttonSize),
            LanguageManager.getString("roomlist_hint_button"),
            new Rectangle(buttonX, buttonY, buttonWidth, buttonSize)
        );
        hintButton.setLabelColor(Color.WHITE);
        hintButton.setClickListener(new TextButton.ClickListener() {
            @Override
            public void onClick(TextButton boton) {
                playSound(buttonClickSound);
                // Goes through the same ban check as the top create-room button.
                onCreateRoomClicked();
            }
        });
        hintPanel.addActor(hintButton);
        // Stays hidden until handleRoomList reports zero rooms.
        hintPanel.setVisible(false);

        // Panel de conectando
        connectingPanel = new Group();
        float loadSize = getScreenHeight() * 0.12f;
        float loadWidth = loadingArrowsTexture.getRegionWidth() * (loadSize / loadingArrowsTexture.getRegionHeight());
        float loadX = (getScreenWidth() - loadWidth) / 2f;
        float loadY = getScreenHeight() * 0.48f;
        Actor loadingArrows = new Image(loadingArrowsTexture);
        loadingArrows.setBounds(loadX, loadY, loadWidth, loadSize);
        // Origin 1 is libGDX's center alignment, so the arrows spin in place; repeat(-1) repeats
        // forever, one full turn per second.
        loadingArrows.setOrigin(1);
        loadingArrows.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 1f)));
        connectingPanel.addActor(loadingArrows);

        float connTextSize = getScreenHeight() * 0.038f;
        float connTextWidth = getScreenWidth();
        // The caption sits one and a half font sizes below the spinner's bottom edge.
        float connTextY = loadingArrows.getY() - connTextSize * 1.5f;
        TextLabel connTextLabel = new TextLabel(AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)connTextSize));
        connTextLabel.setColor(Color.BLACK);
        connTextLabel.setFontSize(connTextSize);
        connTextLabel.setAlignment(1);
        connTextLabel.setMaxWidth(connTextWidth);
        connTextLabel.setText(LanguageManager.getString("roomlist_connecting"));
        connTextLabel.setPosition(0, connTextY);
        connectingPanel.addActor(connTextLabel);

        // The frame supplies the title and text sizes used to build both dialog fonts.
        DialogFrame dialogFrame = new DialogFrame(this, dialogBodyTexture);
        BitmapFont dialogTitleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)dialogFrame.getTitleSize());
        BitmapFont dialogTextFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int)dialogFrame.getTextSize());

        // Fondo negro solido para los dialogos
        Pixmap dialogPixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        dialogPixmap.setColor(new Color(0, 0, 0, 1.0f));
        dialogPixmap.fill();
        Texture solidBg = new Texture(dialogPixmap);
        dialogPixmap.dispose();

        // One theme object configures all four dialogs; its panel field is changed before the last
        // two are built.
        BaseDialog.Theme theme = new BaseDialog.Theme();
        theme.background = solidBg;
        theme.panel = dialogBodyTexture;
        theme.buttonNormal = buttonBodyTexture;
        theme.buttonPressed = null;
        theme.titleFont = dialogTitleFont;
        theme.messageFont = dialogTextFont;
        theme.icon = closeButtonTexture;

        // Dialogo Creditos
        creditsDialog = new ButtonDialog(new Vector2(getScreenWidth(), getScreenHeight()), theme);
        creditsDialog.applyLayout(dialogFrame);
        creditsDialog.setTitle(LanguageManager.getString("dialog_credits_title"));
        creditsDialog.setMessage(LanguageManager.getString("dialog_credits_msj"));

        // The button's text comes from the dialog_loading_button string key.
        TextButton okBtn = creditsDialog.addButton(LanguageManager.getString("dialog_loading_button"));
        okBtn.setClickListener(new TextButton.ClickListener() {
            @Override
            public void onClick(TextButton boton) {
                returnToMainMenu();
            }
        });
        creditsDialog.setEnabled(false);
        // Dialogo Error
        errorDialog = new ButtonDialog(new Vector2(getScreenWidth(), getScreenHeight()), theme);
        errorDialog.applyLayout(dialogFrame);
        TextButton okBtn2 = errorDialog.addButton(LanguageManager.getString("dialog_loading_button"));
        okBtn2.setClickListener(new TextButton.ClickListener() {
            @Override
            public void onClick(TextButton boton) {
                // Closes the dialog through the same path as its close icon.
                errorDialog.onIconClicked();
            }
        });
        errorDialog.setEnabled(false);

        // Points the panel at dialogBodyCopy for the loading and create-room dialogs; the region
        // is the same one used above.
        theme.panel = dialogBodyCopy;
        enterRoomDialog = new LoadingDialog(new Vector2(getScreenWidth(), getScreenHeight()), theme, loadingArrowsTexture);
        createRoomDialog = new CreateRoomDialog(new Vector2(getScreenWidth(), getScreenHeight()), theme);
        createRoomDialog.setIconVisible(true);
        // Restores the last chosen options with defaults 1, 2 and true; createNewRoom writes them
        // back.
        createRoomDialog.setOptions(
            UserPrefs.getInt("newroom_limitpoints", 1),
            UserPrefs.getInt("newroom_numberopponents", 2),
            UserPrefs.getBoolean("newroom_penalization", true)
        );
        createRoomDialog.getCreateButton().setClickListener(new TextButton.ClickListener() {
            @Override
            public void onClick(TextButton boton) {
                // The dialog's selected indices are passed on and sent to the server unchanged.
                createNewRoom(createRoomDialog.getPointsIndex(), createRoomDialog.getOpponentsIndex(), createRoomDialog.isPenaltyEnabled());
            }
        });

        // Lista de salas
        float listPanelWidth = (getScreenWidth() * 0.75f);
        float listPanelHeight = (getScreenHeight() * 0.85f);
        float listPanelX = (getScreenWidth() - listPanelWidth) / 2f;
        float listPanelY = 0;

        Table roomListTable = new Table();
        // 2 is libGDX's top alignment, so rows stack from the top of the table.
        roomListTable.align(2);
        roomListPanel = new ScrollPane(roomListTable);
        roomListPanel.setBounds(listPanelX, listPanelY, listPanelWidth, listPanelHeight);
        // Horizontal scrolling is off; only vertical scrolling remains.
        roomListPanel.setScrollingDisabled(true, false);
        stage.addActor(roomListPanel);

        TextureAtlas guiAtlas = GameAssets.getInstance().getTextureAtlas2("gui.atlas");
        RoomItem.RoomItemStyle roomItemStyle = new RoomItem.RoomItemStyle();
        roomItemStyle.background = GameAssets.getInstance().getImage2("list_room_item_body.png");
        roomItemStyle.avatar = avatarCleanTexture;
        roomItemStyle.panel = guiAtlas.findRegion("item_room_title");
        roomItemStyle.frame = guiAtlas.findRegion("item_room_config");
        roomItemStyle.pointsIcon = guiAtlas.findRegion("icon_points");
        roomItemStyle.penaltyIcon = guiAtlas.findRegion("icon_penalization");
        roomItemStyle.font = dialogTextFont;

        roomListAdapter = new RoomListProcessor(this, roomListTable, roomItemStyle);

        // Every 1.5 seconds of frame time the timer calls requestRoomList; handleRoomList resets
        // it after each list reply, and retryConnection asks it to fire early.
        refreshTimer = new Timer(1.5f, new Timer.Listener() {
            @Override
            public void onFinish(Timer timer) {
                requestRoomList();
            }
        }, false);
        refreshTimer.start();

        // Added after the list so both panels are drawn above it.
        stage.addActor(connectingPanel);
        stage.addActor(hintPanel);
    }

    // ----- ERROR HANDLERS -----

    private void handleCreateRoomError(JsonValue responseJson) {
        enterRoomDialog.onIconClicked();
        int errorCode = responseJson.getInt("error_code", -1);
        String title, message;

        if (errorCode == 170) {
            title = LanguageManager.getString("dialog_createroom_error_title");
            message = LanguageManager.getString("dialog_createroom_error_filled_text");
        } else if (errorCode == 610) {
            long timeRemaining = responseJson.getLong("time_end");
            String notifMessage = LanguageManager.getString("ban_roomcreate_notification_text");
            BanManager.showBanNotification(notifMessage, timeRemaining);
            return;
        } else {
            title = LanguageManager.getString("dialog_createroom_error_title");
            message = LanguageManager.getString("dialog_createroom_error_text");
        }

        showErrorDialog(title, message);
    }

    /**
     * Unlike create errors, join errors appear in the notification banner rather than a dialog:
     * 170 picks the room-filled text, anything else the generic one.
     */
    private void handleJoinRoomError(JsonValue responseJson) {
        int errorCode = responseJson.getInt("error_code", -1);
        String message;

        if (errorCode == 170) {
            message = LanguageManager.getString("roomlist_enter_error_filled");
        } else {
            message = LanguageManager.getString("roomlist_enter_error");
        }

        NotificationBanner banner = NotificationBanner.getInstance();
        banner.show(null, null, message);
        enterRoomDialog.onIconClicked();
    }

    // ----- CONNECTION -----

    private ConnectionManager getConnection() {
        return ConnectionManager.getInstance();
    }

    // ----- TEXTURES & SOUNDS -----

    private void loadTextures() {
        GameAssets ga = GameAssets.getInstance();
        TextureAtlas gui = ga.getTextureAtlas2("gui.atlas");
        TextureAtlas buttons = ga.getTextureAtlas2("buttons.atlas");
        TextureAtlas avatars = ga.getTextureAtlas2("avatars.atlas");

        backgroundTexture = ga.getImage2("background.jpg");

        listBodyTexture = ga.getImage2("list_room_body.png");

        backIconTexture = buttons.findRegion("icon_back");
        chatIconTexture = buttons.findRegion("icon_chat");
        createRoomIconTexture = buttons.findRegion("icon_createroom");
        scrollBarTexture = gui.findRegion("scroll_bar");
        scrollIndicatorTexture = gui.findRegion("scroll_indicator");

        avatarCleanTexture = avatars.findRegion("avatar_clean");

        loadingArrowsTexture = gui.findRegion("loading_arrows");
        listRoomTitleTexture = gui.findRegion("list_room_title");

        configTextFieldTexture = gui.findRegion("config_textfield");
        configSelectorTexture = gui.findRegion("config_selector");
        configButtonOnTexture = gui.findRegion("config_button_on");
        configButtonOffTexture = gui.findRegion("config_button_off");
        tapeBodyTexture = gui.findRegion("tape_body");
        configYesTexture = gui.findRegion("config_yes");
        configNoTexture = gui.findRegion("config_no");
        smallButtonBodyTexture = buttons.findRegion("button_small_body");
        closeButtonTexture = gui.findRegion("button_close");
        buttonBodyTexture = gui.findRegion("button_body");

        // Both fields receive the same region.
        dialogBodyTexture = dialogBodyCopy  = ga.getImage2("dialog_body.png");
    }

    private void loadSounds() {
        GameAssets ga = GameAssets.getInstance();
        buttonClickSound = ga.getSound2("buttonClick.ogg");
    }

    /**
     * The listener is detached before disconnecting so no later connection callback reaches this
     * screen after it is left.
     */
    private void returnToMainMenu() {
        ConnectionManager.getInstance().setListener(null);
        ConnectionManager.getInstance().disconnect();

        // A banned player leaves with animation speed 1, everyone else with 3.
        int animationSpeed = connectionBanned ? 1 : 3;
        getGame().changeScreen(ScreenId.MAIN_MENU, animationSpeed);
    }

    // ----- CONNECTION ERROR HANDLING -----

    private void showConnectionError(final int errorCode, final String errorMessage) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                connectionErrorShown = true;
                MainGame.log("RoomList", "ErrorConexion: " + errorCode + " - " + errorMessage);

                // -1 selects the general connection-error text.
                if (errorCode == -1) {
                    creditsDialog.setTitle(LanguageManager.getString("connection_error_title"));
                    creditsDialog.setMessage(LanguageManager.getString("connection_error_text"));
                } else if (errorCode == 110) {
                    creditsDialog.setTitle(LanguageManager.getString("connection_error_110_title"));
                    creditsDialog.setMessage(LanguageManager.getString("connection_error_110_text"));
                    // Error 110 marks the player banned and clears the saved session.
                    connectionBanned = true;
                    UserPrefs.clearSession();
                } else if (errorCode == 160) {
                    creditsDialog.setTitle(LanguageManager.getString("connection_error_160_title"));
                    creditsDialog.setMessage(LanguageManager.getString("connection_error_160_text"));
                    // The default OK button is replaced by two buttons, and the replacement lasts
                    // for the rest of this screen's life. Both buttons leave; the first also calls
                    // openStorePage.
                    creditsDialog.clearButtons();
                    TextButton updateButton = creditsDialog.addButton(LanguageManager.getString("connection_error_update"));
                    updateButton.setClickListener(new TextButton.ClickListener() {
                        @Override
                        public void onClick(TextButton button) {
                            getGame().openStorePage();
                            returnToMainMenu();
                        }
                    });
                    TextButton backButton = creditsDialog.addButton(LanguageManager.getString("connection_error_back"));
                    backButton.setClickListener(new TextButton.ClickListener() {
                        @Override
                        public void onClick(TextButton button) {
                            returnToMainMenu();
                        }
                    });
                } else if (errorCode == 600) {
                    // For 600, the message text carries the ban's remaining time as a number.
                    long timeRemaining = Long.parseLong(errorMessage);
                    creditsDialog.setTitle(LanguageManager.getString("ban_multiplayer_title"));
                    String baseText = LanguageManager.getString("ban_multiplayer_text");
                    String formattedText = BanManager.formatBanMessage(baseText, timeRemaining);
                    creditsDialog.setMessage(formattedText);
                } else {
                    creditsDialog.setTitle(LanguageManager.getString("connection_error_unknown_title"));
                    creditsDialog.setMessage(LanguageManager.getString("connection_error_unknown_text"));
                }

                // showDialog resets and re-adds the dialog, so it is also the top stage actor.
                showDialog(creditsDialog);
            }
        });
    }

    /**
     * Called after login or when already connected, so the room list is requested without waiting
     * for the timer.
     */
    private void retryConnection() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                refreshTimer.trigger();
            }
        });
    }

    /**
     * Does nothing if a connection error is already on screen; otherwise closes any pending join
     * or create wait and reports the lost connection.
     */
    private void showConnectionLost() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (connectionErrorShown) return;
                enterRoomDialog.onIconClicked();
                creditsDialog.setTitle(LanguageManager.getString("connection_error_title"));
                creditsDialog.setMessage(LanguageManager.getString("connection_error_loss"));
                showDialog(creditsDialog);
            }
        });
    }

    // ----- BUTTON CLICK HANDLERS -----

    private void onCreateRoomClicked() {
        if (BanManager.getInstance().isBanned(BanType.ROOM_CREATE)) {
            long remainingTime = BanManager.getInstance().getRemainingTime(BanType.ROOM_CREATE);

            if (remainingTime > 0) {
                // Evitar spamear notificaciones
                if (!NotificationBanner.getInstance().isVisible()) {
                    String message = LanguageManager.getString("ban_roomcreate_notification_text");
                    BanManager.showBanNotification(message, remainingTime);
                }
                return;
            }
        }
        showDialog(createRoomDialog);
    }

    private void onChatClicked() {
        // Guest players are blocked only while onlyRegistersAllowed is true.
        if (onlyRegistersAllowed && !UserPrefs.isFacebookLogin()) {
            String title = LanguageManager.getString("roomlist_only_registers_title");
            String message = LanguageManager.getString("roomlist_only_registers_text");
            showErrorDialog(title, message);
        } else {
            getGame().setScreen(ScreenId.ONLINE_GLOBALCHAT);
        }
    }

    private void playSound(Sound soundSrc) {
        getGame().playSound(soundSrc);
    }

    // ----- MESSAGE PROCESSING -----

    private void processServerMessage(String messageText) {
        try {
            JsonValue responseJson = new JsonReader().parse(messageText);

            // Only the exact status "OK" counts as success; any other value takes the error
            // branch.
            if (responseJson.getString("status").equals("OK")) {
                String action = responseJson.getString("action");
                if (action.equals("GET_ROOM_LIST")) {
                    handleRoomList(responseJson);
                } else if (action.equals("JOIN_GAMEROOM")) {
                    handleJoinSuccess();
                } else if (action.equals("CREATE_GAMEROOM")) {
                    handleRoomCreated(responseJson);
                }
            } else {
                String action = responseJson.getString("action");
                if (action.equals("JOIN_GAMEROOM")) {
                    handleJoinRoomError(responseJson);
                } else if (action.equals("CREATE_GAMEROOM")) {
                    handleCreateRoomError(responseJson);
                }
                // Only failed replies are logged, after their handler has run.
                MainGame.log("RoomList", "Json status ERROR processMessage: " + responseJson.toString());
            }
        } catch (Exception e) {
            MainGame.log("RoomList", "Exception processMessage: " + e.getMessage());
        }
    }

    /**
     * loadRooms returns the number of rooms shown; zero reveals the hint, anything else hides it.
     */
    private void handleRoomList(JsonValue responseJson) {
        // Detenemos el "cargando salas"
        connectingPanel.setVisible(false);
        int roomCount = roomListAdapter.loadRooms(responseJson);
        hintPanel.setVisible(roomCount == 0);
        // Resetting here restarts the 1.5-second wait from this reply.
        refreshTimer.reset();
    }

    /**
     * Builds a JSON object with the fields action and room_id, then sends it; a writer failure is
     * only logged.
     */
    private void sendJoinRoomRequest(int roomId) {
        try {
            StringWriter writer = new StringWriter();
            new JsonWriter(writer)
                .object()
                .set("action", "JOIN_GAMEROOM")
                .set("room_id", roomId)
                .pop();
            sendRequest(writer.toString());
        } catch (Exception e) {
            MainGame.log("RoomList", "Exception sendJoinRoomRequest" + e.getMessage());
        }
    }

    private void sendRequest(String requestMessage) {
        getConnection().send(requestMessage);
    }

    private void requestRoomList() {
        getConnection().sendAction("GET_ROOM_LIST");
    }

    /**
     * Removing before adding keeps one entry per dialog and moves it to the end of openDialogs;
     * addActor also moves it to the top of the stage.
     */
    private void showDialog(BaseDialog dialog) {
        dialog.resetState();
        stage.addActor(dialog);
        dialog.show();
        openDialogs.remove(dialog);
        openDialogs.add(dialog);
    }

    private void showErrorDialog(String title, String message) {
        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        showDialog(errorDialog);
    }

    /**
     * If the reply has no room_data, pendingRoomName keeps its previous value, which may be null
     * or a name from an earlier join.
     */
    private void handleRoomCreated(JsonValue responseJson) {
        if (responseJson.has("room_data")) {
            JsonValue roomDataJson = responseJson.get("room_data");
            pendingRoomName = roomDataJson.getString("room_name", null);
        }
        getGame().joinOnlineRoom(pendingRoomName, false);
    }

    private void handleJoinSuccess() {
        getGame().joinOnlineRoom(pendingRoomName, false);
    }

    // ----- PUBLIC ACTIONS -----

    public void createNewRoom(int points, int oponents, boolean penalizations) {
        UserPrefs.setInt("newroom_limitpoints", points);
        UserPrefs.setInt("newroom_numberopponents", oponents);
        UserPrefs.setBoolean("newroom_penalization", penalizations);

        createRoomDialog.onIconClicked();
        showDialog(enterRoomDialog);

        try {
            StringWriter writer = new StringWriter();
            new JsonWriter(writer)
                .object()
                .set("action", "CREATE_GAMEROOM")
                .set("room_limitpoints", points)
                .set("room_numberopponents", oponents)
                .set("room_penalization", penalizations)
                .pop();
            sendRequest(writer.toString());
        } catch (Exception e) {
            MainGame.log("RoomList", "Exception createNewRoom: " + e.getMessage());
            enterRoomDialog.onIconClicked();
            String title = LanguageManager.getString("dialog_createroom_error_title");
            String message = LanguageManager.getString("dialog_createroom_error_text");
            showErrorDialog(title, message);
        }
    }

    /**
     * The title shows the room id modulo 100, so room 1234 appears as 34. The name is stored
     * before the request goes out so handleJoinSuccess can use it.
     */
    public void joinRoom(RoomItem item) {
        enterRoomDialog.setTitle(String.format(Locale.getDefault(), LanguageManager.getString("roomlist_enter_title"),
                item.getRoomId() % 100));
        enterRoomDialog.setMessage(LanguageManager.getString("roomlist_enter_text"));
        showDialog(enterRoomDialog);
        pendingRoomName = item.getRoomName();
        sendJoinRoomRequest(item.getRoomId());
    }


    // ----- LIFECYCLE -----

    @Override
    public void onBackPressed() {
        for (BaseDialog dialog : openDialogs) {
            if(!dialog.isAccepting()) {
                if(dialog.isEnabled()) dialog.hide();
                return;
            }
        }
        returnToMainMenu();
    }

    @Override
    public void renderScene(float delta) {
        // The timer advances by frame time, and at most one server message is handled per frame.
        refreshTimer.update(delta);
        String message = ConnectionManager.getInstance().pollMessage();
        if (message != null) {
            processServerMessage(message);
        }
    }
}
