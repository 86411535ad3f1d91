/*
 * Builds and runs a settings screen. The constructor loads textures and the click sound, then
 * buildLayout reads the stored preferences and lays out labels, a name field, a sex selector, two
 * toggles, a points carousel, a login button and an avatar picker as fractions of a centred panel.
 * Each control's listener writes its value back to UserPrefs. Three dialogs (loading, message,
 * login) are kept in overlays and handed to LoginManager. Input goes to the first visible dialog,
 * or otherwise to every widget. loggedIn and hasCustomAvatar are shared between the layout code
 * and the callbacks.
 */
package settings;

import cards.CardRainScene;
import cards.PanelWidget;

import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialog.DialogStyle;

import dialogs.DialogFrame;
import dialogs.LoadingDialog;
import dialogs.LoginDialog;

import app.game.MainGame;

import app.game3.BanManager;
import app.game3.BanType;
import app.game3.AvatarFactory;
import app.game3.LoginManager;
import app.game3.UserPrefs;

import app.widget.Carousel;
import app.widget.Skin;
import app.widget.SpriteButton;
import app.widget.TextField;
import app.widget.ToggleButton;

import controls.Actor;
import controls.Button;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import game.manager.GameAssets;
import game.manager.LanguageManager;

import game.screen.BaseScreen;
import game.screen.ScreenId;

import text.Label;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

import java.util.ArrayList;
import java.util.List;

public class ConfigScreen extends BaseScreen {
    private SpriteButton backdrop;
    /**
     * Dialogs drawn over the widgets. List order decides which visible dialog gets input first:
     * loading, then message, then login.
     */
    private List<BaseDialog> overlays;
    /**
     * Widgets in the order they are added, which is also their draw order and touch order.
     */
    private List<Widget> elements;
    private ChoiceDialog okDialog;
    private LoginDialog loginDialog;
    private AvatarPicker avatarPicker;
    private TextField nameField;
    private SexSelector sexSelector;
    private Label loginLabel;
    private Button loginButton;
    private Sound clickSound;
    private TextureRegion backgroundImage;
    private TextureRegion dialogBody;
    private TextureRegion smallDisabledButton;
    private TextureRegion closeButton;
    private TextureRegion buttonBody;
    private TextureRegion smallButtonBody;
    private TextureRegion facebookIcon;
    private TextureRegion manIcon;
    private TextureRegion womanIcon;
    private TextureRegion backIcon;
    private TextureRegion panelTexture;
    private TextureRegion dialogTexture;
    private TextureRegion confirmTexture;
    private TextureRegion loadingArrows;
    private TextureRegion buttonOn;
    private TextureRegion buttonOff;
    private TextureRegion textFieldTexture;
    private TextureRegion scrollBar;
    private TextureRegion scrollIndicator;
    private TextureRegion selectorTexture;
    private TextureRegion avatarArrowTexture;
    private TextureRegion[][] avatarImages;
    private TextureRegion avatarLoading;
    private TextureRegion avatarClean;
    /**
     * Set from UserPrefs.isLogged in buildLayout and by the login success callback. The name
     * field's focus handler and the login dialog's free button depend on it.
     */
    private boolean loggedIn;
    /**
     * True when the stored avatar key is not a built-in one, or after a login of type 1. While
     * true, the sex selector leaves the avatar picker alone.
     */
    private boolean hasCustomAvatar;

    public ConfigScreen(Game game, Batch batch, ShapeRenderer camera) {
        super(game, batch, camera);
        this.loggedIn = false;
        this.hasCustomAvatar = false;
        // Textures and sound must be loaded before buildLayout, which reads those fields to size
        // and build every widget.
        loadTextures();
        loadSounds();
        buildLayout();
    }

    /**
     * Returns false and shows the no-connection message in okDialog when the game reports no
     * connection. Callers use it as a guard before opening the login dialog, so okDialog must
     * already exist.
     */
    private boolean ensureConnected() {
        if (!getGame().isConnected()) {
            this.okDialog.setTitle(LanguageManager.getString("dialog_no_connection_title"));
            this.okDialog.setText(LanguageManager.getString("dialog_no_connection_text"));
            this.okDialog.show();
            return false;
        }
        return true;
    }

    private void buildLayout() {
        this.overlays = new ArrayList<>();
        this.elements = new ArrayList<>();
        String nombre = UserPrefs.getUserName();
        // Stored defaults: chat on, penalization off, and points index 1.
        boolean conChat = UserPrefs.getInt("game_chat", 1) == 1;
        boolean conSancion = UserPrefs.getInt("game_penalization", 0) == 1;
        int indicePuntosMax = UserPrefs.getInt("game_limitpoints", 1);
        int sexo = UserPrefs.getUserSex();
        String avatar = UserPrefs.getAvatarKey();
        String urlAvatar = null;
        int indiceAvatar = 0;
        // Built-in avatars are stored as "jdt_<sex>_<number>", Facebook ones as "fb_<id>"
        String[] partes = avatar.split("_");
        // Three or more parts means a built-in key, and its sex part overrides the stored sex so
        // the two agree. For "jdt_man_3", sexo becomes 0 and indiceAvatar becomes 2. Any other sex
        // part turns a stored 0 into 1.
        if (partes.length >= 3) {
            if (partes[0].equals("jdt")) {
                if (partes[1].equals("man")) {
                    if (sexo != 0) {
                        sexo = 0;
                        UserPrefs.setUserSex(0);
                    }
                } else if (sexo == 0) {
                    sexo = 1;
                    UserPrefs.setUserSex(1);
                }
                try {
                    // If the number part is not numeric, the index stays 0 and the error is only
                    // logged.
                    indiceAvatar = Integer.parseInt(partes[2]) - 1;
                } catch (Exception e) {
                    MainGame.log("Configuration", "Error obteniendo avatar de jugador propio: (" + e.getClass().getSimpleName() + ") " + e.getMessage());
                }
            }
        } else {
            // With fewer than three parts, an empty key means no avatar is set yet, so the first
            // built-in avatar of the current sex is stored. Any other key marks a custom avatar.
            if (!avatar.isEmpty()) {
                // A two-part "fb_" key keeps the key itself in urlAvatar, and a non-null urlAvatar
                // later routes the picker to loadRemoteAvatar. Other custom keys reach
                // loadFileAvatar as a path.
                if (avatar.startsWith("fb_") && partes.length == 2) {
                    String urlFacebook = "https://graph.facebook.com/" + partes[1] + "/picture?width=128&height=128";
                    urlAvatar = avatar;
                    avatar = urlFacebook;
                }
                this.hasCustomAvatar = true;
            } else {
                UserPrefs.setLocalAvatar(sexo, 0);
            }
        }
        int longerSide = getLongerSide();
        int shorterSide = getShorterSide();
        // The backdrop spans the whole screen, longer side by shorter side.
        this.backdrop = new SpriteButton(this.backgroundImage, 0, 0, longerSide, shorterSide);
        // The panel is 82% of the shorter side tall, its width follows the dialog body's aspect
        // ratio, and it is centred. A shorter side of 720 gives a height of 590.
        int alturaPanel = (getShorterSide() * 82) / 100;
        int anchoPanel = (int) (this.dialogBody.getRegionWidth() * (((float) alturaPanel) / this.dialogBody.getRegionHeight()));
        PanelWidget panel = new PanelWidget(this, this.dialogBody, this.smallButtonBody, this.backIcon, LanguageManager.getString("config_title"), new Rectangle((float) ((getLongerSide() - anchoPanel) / 2), (float) ((getShorterSide() - alturaPanel) / 2), (float) anchoPanel, (float) alturaPanel));
        // The back icon plays the click and returns to the main menu.
        panel.setPopupListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                ConfigScreen.this.exitToMenu();
            }
        });
        panel.setOverlayVisible(getGame().shouldShowTutorial());
        this.elements.add(panel);
        int margen = (int) (panel.getWidth() * 4.0f / 100.0f);
        // Positions below are fractions of the panel. The left column starts 8% into its width,
        // margen is a 4% gap between a label and its control, and the name row sits at 78% of the
        // panel height.
        int baseX = (int) (panel.getX() + ((panel.getWidth() * 8.0f) / 100.0f));
        int alturaNombre = (int) (panel.getHeight() * 4.5f / 100.0f);
        int baseY = (int) (panel.getY() + ((panel.getHeight() * 78.0f) / 100.0f));
        // Each font is created at the pixel height of its row.
        BitmapFont nombreNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaNombre);
        Label nombreLabel = new Label(nombreNombre, LanguageManager.getString("config_element_name"), (float) baseX, (float) baseY, alturaNombre, 0.0f, 8, false);
        nombreLabel.setColor(Color.WHITE);
        this.elements.add(nombreLabel);
        int alturaCaja = (int) (panel.getHeight() * 8.0f / 100.0f);
        int anchoCaja = (int) (panel.getWidth() * 32.0f / 100.0f);
        BitmapFont cajaNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) (((float) alturaCaja) * 0.4f));
        // The box sits margen to the right of the label and is centred on it vertically: y =
        // labelY - (boxHeight - labelHeight) / 2.
        this.nameField = new TextField(cajaNombre, this.textFieldTexture, LanguageManager.getString("config_element_name_default"), (int) (((nombreLabel.getX() + nombreLabel.getWidth()) + ((float) margen))), (int) (nombreLabel.getY() - ((((float) alturaCaja) - nombreLabel.getHeight()) / 2.0f)), anchoCaja, alturaCaja);
        this.nameField.setUnfocusOnEnter(true);
        // Names are limited to 12 characters from the letter set below.
        this.nameField.setMaxLength(12);
        this.nameField.setText(nombre);
        this.nameField.setAllowedChars("ABCDEFGHIJKLMNÑOPQRSTUVWXYZabcdefghijklmnñopqrstuvwxyz");
        this.nameField.setListener(new TextField.TextFieldListener() {
            @Override
            public void onUnfocus(TextField campo) {
                // A name is saved only when it has at least 3 characters. Shorter text stays on
                // screen, but the stored name keeps its previous value.
                if (!campo.getText().isEmpty() && campo.getText().length() >= 3) {
                    UserPrefs.setString("user_name", campo.getText());
                }
            }

            @Override
            public void onSubmit(TextField campo) {
                if (!campo.getText().isEmpty() && campo.getText().length() >= 3) {
                    UserPrefs.setString("user_name", campo.getText());
                }
            }

            @Override
            public void onFocus(TextField campo) {
                // Editing is refused in order. A name ban with time left shows the ban notice.
                // Otherwise, when not logged in, focus is dropped and either the login dialog
                // opens or, without a connection, the no-connection message appears.
                BanManager banManager = BanManager.getInstance();
                if (banManager.isBanned(BanType.PLAYER_NAME)) {
                    long banTime = BanManager.getInstance().getRemainingTime(BanType.PLAYER_NAME);
                    if (banTime > 0) {
                        BanManager.showBanNotification(LanguageManager.getString("ban_playername_notification_text"), banTime);
                        campo.setFocused(false);
                        return;
                    }
                }
                if (!ConfigScreen.this.loggedIn) {
                    campo.setFocused(false);
                    if (ConfigScreen.this.ensureConnected()) {
                        ConfigScreen.this.loginDialog.show();
                    }
                }
            }
        });
        this.elements.add(this.nameField);
        int alturaSexo = (int) (panel.getHeight() * 4.5f / 100.0f);
        int baseYSexo = (int) (panel.getY() + ((panel.getHeight() * 64.0f) / 100.0f));
        BitmapFont sexoNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaSexo);
        Label sexoLabel = new Label(sexoNombre, LanguageManager.getString("config_element_sex"), (float) baseX, (float) baseYSexo, alturaSexo, 0.0f, 8, false);
        sexoLabel.setColor(Color.WHITE);
        this.elements.add(sexoLabel);
        int anchoSexo = (int) (panel.getWidth() * 18.0f / 100.0f);
        int altoSexo = (int) (panel.getHeight() * 10.0f / 100.0f);
        // The sex selector is 18% by 10% of the panel, placed a margen after its label and centred
        // on it.
        int baseXSexo = (int) ((sexoLabel.getX() + sexoLabel.getWidth()) + ((float) margen));
        int baseYSelectorSexo = (int) (sexoLabel.getY() - ((((float) altoSexo) - sexoLabel.getHeight()) / 2.0f));
        SexSelector sexSelector = new SexSelector(this, this.smallDisabledButton, this.smallButtonBody, this.smallButtonBody, this.manIcon, this.womanIcon, new Rectangle((float) baseXSexo, (float) baseYSelectorSexo, (float) anchoSexo, (float) altoSexo));
        this.sexSelector = sexSelector;
        sexSelector.setListener(new SexSelector.Listener() {
            @Override
            public void onIndexChanged(int indice) {
                ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                // Built-in avatars follow the chosen sex. Switching the picker's row resets it to
                // the first frame, and that index is stored together with the new sex. A custom
                // avatar is left as it is, but user_sex is saved either way.
                if (!ConfigScreen.this.hasCustomAvatar) {
                    ConfigScreen.this.avatarPicker.setAvatarSet(indice);
                    UserPrefs.setInt("user_avatar", ConfigScreen.this.avatarPicker.getIndex());
                    UserPrefs.setLocalAvatar(indice, ConfigScreen.this.avatarPicker.getIndex());
                }
                UserPrefs.setInt("user_sex", indice);
            }
        });
        this.elements.add(this.sexSelector);
        int alturaTexto = (int) (panel.getHeight() * 4.5f / 100.0f);
        int baseYTexto = (int) (panel.getY() + ((panel.getHeight() * 50.0f) / 100.0f));
        BitmapFont chatNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaTexto);
        Label chatLabel = new Label(chatNombre, LanguageManager.getString("config_element_chat"), (float) baseX, (float) baseYTexto, alturaTexto, 0.0f, 8, false);
        chatLabel.setColor(Color.WHITE);
        this.elements.add(chatLabel);
        int alturaBoton = (int) (panel.getHeight() * 8.0f / 100.0f);
        // Toggle width follows the texture's aspect ratio, and the gap after the label is 10% of
        // that width. A 120×60 region at height 40 gives a width of 80 and a gap of 8.
        int anchoBoton = (int) (this.buttonOn.getRegionWidth() * (((float) alturaBoton) / this.buttonOn.getRegionHeight()));
        int baseXBoton = (int) ((chatLabel.getX() + chatLabel.getWidth()) + ((float) ((anchoBoton * 10) / 100)));
        int baseYBoton = (int) (chatLabel.getY() - ((((float) alturaBoton) - chatLabel.getHeight()) / 2.0f));
        ToggleButton chatButton = new ToggleButton(this.buttonOn, this.buttonOff, new Rectangle((float) baseXBoton, (float) baseYBoton, (float) anchoBoton, (float) alturaBoton), new ToggleButton.ToggleListener() {
            @Override
            public void onToggled(boolean encendido) {
                ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                UserPrefs.setInt("game_chat", encendido ? 1 : 0);
            }
        });
        // The initial state comes from the stored preference read at the top.
        chatButton.setOn(conChat);
        this.elements.add(chatButton);
        int alturaTextoSancion = (int) (panel.getHeight() * 4.5f / 100.0f);
        int baseYSancion = (int) (panel.getY() + ((panel.getHeight() * 50.0f) / 100.0f));
        // The penalization toggle shares the chat row, starting 32% across the panel.
        int baseXSancion = (int) (panel.getX() + ((panel.getWidth() * 32.0f) / 100.0f));
        BitmapFont sancionNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaTextoSancion);
        Label sancionLabel = new Label(sancionNombre, LanguageManager.getString("config_element_penalize"), (float) baseXSancion, (float) baseYSancion, alturaTextoSancion, 0.0f, 8, false);
        sancionLabel.setColor(Color.WHITE);
        this.elements.add(sancionLabel);
        int alturaBoton2 = (int) (panel.getHeight() * 8.0f / 100.0f);
        int anchoBoton2 = (int) (this.buttonOn.getRegionWidth() * (((float) alturaBoton2) / this.buttonOn.getRegionHeight()));
        int baseXBoton2 = (int) ((sancionLabel.getX() + sancionLabel.getWidth()) + ((float) ((anchoBoton2 * 10) / 100)));
        int baseYBoton2 = (int) (sancionLabel.getY() - ((((float) alturaBoton2) - sancionLabel.getHeight()) / 2.0f));
        ToggleButton sancionButton = new ToggleButton(this.buttonOn, this.buttonOff, new Rectangle((float) baseXBoton2, (float) baseYBoton2, (float) anchoBoton2, (float) alturaBoton2), new ToggleButton.ToggleListener() {
            @Override
            public void onToggled(boolean encendido) {
                ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                UserPrefs.setInt("game_penalization", encendido ? 1 : 0);
            }
        });
        sancionButton.setOn(conSancion);
        this.elements.add(sancionButton);
        // margenPuntos lifts both points rows by 2% of the panel height.
        int margenPuntos = (int) (panel.getHeight() * 2.0f / 100.0f);
        int alturaTextoPuntos = (int) (panel.getHeight() * 4.5f / 100.0f);
        int baseYPuntos = (int) ((panel.getY() + ((panel.getHeight() * 36.0f) / 100.0f)) + ((float) margenPuntos));
        BitmapFont puntosNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaTextoPuntos);
        Label puntosLabel = new Label(puntosNombre, LanguageManager.getString("config_element_limitpoints"), (float) baseX, (float) baseYPuntos, alturaTextoPuntos, 0.0f, 8, false);
        puntosLabel.setColor(Color.WHITE);
        this.elements.add(puntosLabel);
        int alturaSelector = (int) (panel.getHeight() * 9.5f / 100.0f);
        int anchoSelector = (int) (panel.getWidth() * 40.0f / 100.0f);
        int baseYSelector = (int) ((panel.getY() + ((panel.getHeight() * 20.0f) / 100.0f)) + ((float) margenPuntos));
        BitmapFont selectorNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaTextoPuntos);
        Carousel puntosCarousel = new Carousel(this.selectorTexture, selectorNombre, new Rectangle((float) baseX, (float) baseYSelector, (float) anchoSelector, (float) alturaSelector), new Carousel.IndexListener() {
            @Override
            public void onIndexChanged(int indice) {
                ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                // The selected index is stored, not the label text.
                UserPrefs.setInt("game_limitpoints", indice);
            }
        });
        puntosCarousel.setColor(Color.WHITE);
        // Without wrapping, the carousel stops at the first and last labels.
        puntosCarousel.setWrapped(false);
        puntosCarousel.addLabel("50");
        puntosCarousel.addLabel("100");
        puntosCarousel.addLabel("200");
        // The stored index is passed straight in, which lines up with the three labels added above
        // in order. The default 1 corresponds to "100".
        puntosCarousel.scrollToOffset(indicePuntosMax);
        this.elements.add(puntosCarousel);
        int alturaTextoLogin = (int) (panel.getHeight() * 4.5f / 100.0f);
        float baseYLogin = panel.getY() + ((panel.getHeight() * 10.0f) / 100.0f);
        BitmapFont loginBitmapNombre = AvatarFactory.createSprite("Oswald_FT_%d.fnt", alturaTextoLogin);
        // The label's y is the row base plus its text height, truncated to whole pixels.
        Label loginBitmapLabel = new Label(loginBitmapNombre, LanguageManager.getString("config_element_login"), (float) baseX, (float) ((int) (baseYLogin + ((float) alturaTextoLogin))), (float) alturaTextoLogin, 0.0f, 8, false);
        loginBitmapLabel.setColor(Color.WHITE);
        this.elements.add(loginBitmapLabel);
        this.loginLabel = loginBitmapLabel;
        // alturaCaja and baseXSexo are reused here for the square login button and its x, half a
        // margen after the label.
        alturaCaja = (int) (panel.getHeight() * 10.0f / 100.0f);
        baseXSexo = (int) ((loginBitmapLabel.getX() + loginBitmapLabel.getWidth()) + ((float) (margen / 2)));
        int baseYLoginBoton = (int) (loginBitmapLabel.getY() - ((((float) alturaCaja) - loginBitmapLabel.getHeight()) / 2.0f));
        this.loginButton = new Button(this, this.facebookIcon, null, null, new Rectangle((float) baseXSexo, (float) baseYLoginBoton, (float) alturaCaja, (float) alturaCaja));
        this.loginButton.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                ConfigScreen.this.onLoginClicked();
            }
        });
        this.elements.add(this.loginButton);
        boolean isLogged = UserPrefs.isLogged();
        this.loggedIn = isLogged;
        // refreshLoginState also needs logged_type 1 before it changes the label or button.
        if (isLogged) {
            refreshLoginState();
        }
        int anchoAvatar = (int) (panel.getWidth() * 30.0f / 100.0f);
        baseXSexo = (int) (panel.getX() + ((panel.getWidth() * 72.0f) / 100.0f));
        baseYSexo = (int) (panel.getY() + ((panel.getHeight() * 50.0f) / 100.0f));
        // No arrow image is passed, so the picker draws no arrows. It is a square 30% of the panel
        // width wide, at 72% across and 50% up.
        AvatarPicker avatarPicker = new AvatarPicker(this.avatarImages, null, new Rectangle((float) baseXSexo, (float) baseYSexo, (float) anchoAvatar, (float) anchoAvatar));
        this.avatarPicker = avatarPicker;
        // A custom avatar either loads remotely or from a file path, with the loading and error
        // regions shown for the file case.
        if (this.hasCustomAvatar) {
            if (urlAvatar != null) {
                avatarPicker.loadRemoteAvatar(urlAvatar);
            } else {
                avatarPicker.loadFileAvatar(this.avatarLoading, this.avatarClean, avatar);
            }
        } else {
            // The row is chosen before the column, because setAvatarSet resets the index to 0 when
            // the row changes.
            avatarPicker.setAvatarSet(sexo);
            this.avatarPicker.setIndex(indiceAvatar);
            this.avatarPicker.setListener(new AvatarPicker.Listener() {
                @Override
                public void onIndexChanged(int indice) {
                    ConfigScreen.this.playSound(ConfigScreen.this.clickSound);
                    // The stored pair uses the sex selector's current index so that sex and avatar
                    // stay matched.
                    UserPrefs.setLocalAvatar(ConfigScreen.this.sexSelector.getIndex(), indice);
                }
            });
        }
        // Set only after avatarPicker is assigned, since the sex listener dereferences that field.
        this.sexSelector.setIndex(sexo);
        this.elements.add(this.avatarPicker);
        // The arrow texture is scaled to the picker width and placed under it, overlapping by a
        // third of its height: with a height of 60, y = baseY - 40.
        int alturaFlecha = (int) (this.avatarArrowTexture.getRegionHeight() * (((float) anchoAvatar) / this.avatarArrowTexture.getRegionWidth()));
        SpriteButton flecha = new SpriteButton(this.avatarArrowTexture, baseXSexo, ((baseYSexo - alturaFlecha) + (alturaFlecha / 3)), anchoAvatar, alturaFlecha);
        this.elements.add(flecha);
        DialogStyle dialogFrame = new DialogFrame(this, this.dialogTexture);
        BitmapFont numeroTitulo = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogFrame.getTitleSize());
        BitmapFont numeroTexto = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogFrame.getTextSize());
        // One Skin instance is shared, and only normalImage is reassigned before each following
        // dialog is built.
        Skin skin = new Skin();
        skin.normalImage = this.panelTexture;
        skin.pressedImage = this.scrollBar;
        skin.disabledImage = this.scrollIndicator;
        skin.hoverImage = this.closeButton;
        skin.uncheckedImage = this.buttonBody;
        skin.backgroundImage = this.smallButtonBody;
        skin.titleFont = numeroTitulo;
        skin.bodyFont = numeroTexto;
        skin.captionFont = numeroTexto;
        skin.smallFont = numeroTexto;
        LoadingDialog loadingDialog = new LoadingDialog(this, skin, this.panelTexture, this.loadingArrows);
        this.overlays.add(loadingDialog);
        skin.normalImage = this.dialogTexture;
        this.okDialog = new ChoiceDialog(this, skin);
        this.okDialog.applyStyle(dialogFrame);
        // The OK button only hides the message.
        this.okDialog.addItem(LanguageManager.getString("general_ok")).setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                ConfigScreen.this.okDialog.hide();
            }
        });
        // Closeable lets the back key hide this dialog in keyUp.
        this.okDialog.setAcceptingInput(true);
        this.okDialog.setCloseable(true);
        this.overlays.add(this.okDialog);
        skin.normalImage = this.confirmTexture;
        // The free button is left out when the player is already logged in.
        this.loginDialog = new LoginDialog(this, skin, this.loggedIn ? null : this.buttonBody, this.buttonBody);
        this.overlays.add(this.loginDialog);
        // The dialogs are handed to LoginManager before the listener is set. Both calls go to the
        // same per-game instance.
        LoginManager.getInstance(this.game).init(this.loginDialog, loadingDialog, this.okDialog);
        LoginManager.getInstance(this.game).setListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginFailure() {
            }

            @Override
            public void onLoginSuccess() {
                ConfigScreen.this.loggedIn = true;
                // Login type 1 loads the remote avatar from the stored avatar key, sets
                // hasCustomAvatar so sex changes stop touching the picker, and disables the login
                // row. Other login types only remove the free button. Both update the name field.
                if (UserPrefs.getInt("logged_type", -1) == 1) {
                    String avatarUrlTemp = UserPrefs.getAvatarKey();
                    ConfigScreen.this.hasCustomAvatar = true;
                    ConfigScreen.this.avatarPicker.loadRemoteAvatar(avatarUrlTemp);
                    ConfigScreen.this.refreshLoginState();
                } else {
                    ConfigScreen.this.loginDialog.removeFreeButton();
                }
                ConfigScreen.this.nameField.setText(UserPrefs.getUserName());
            }
        });
    }

    private void loadTextures() {
        GameAssets assets = GameAssets.getInstance();
        // Regions come from three atlases, plus two standalone images.
        TextureAtlas atlasGeneral = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas atlasBotones = assets.getTextureAtlas2("buttons.atlas");
        TextureAtlas atlasAvatares = assets.getTextureAtlas2("avatars.atlas");
        this.backgroundImage = assets.getImage2("background.jpg");
        this.dialogBody = assets.getImage2("dialog_body.png");
        this.buttonBody = atlasGeneral.findRegion("button_body");
        this.closeButton = atlasGeneral.findRegion("button_close");
        this.smallButtonBody = atlasBotones.findRegion("button_small_body");
        this.smallDisabledButton = atlasBotones.findRegion("button_small_disable");
        this.facebookIcon = atlasBotones.findRegion("config_icon_fb");
        this.manIcon = atlasBotones.findRegion("config_icon_man");
        this.womanIcon = atlasBotones.findRegion("config_icon_woman");
        this.backIcon = atlasBotones.findRegion("icon_back");
        // The panel, dialog and confirm textures all alias the dialog body image.
        this.panelTexture = this.dialogTexture = this.confirmTexture = this.dialogBody;
        this.loadingArrows = atlasGeneral.findRegion("loading_arrows");
        this.buttonOn = atlasGeneral.findRegion("config_button_on");
        this.buttonOff = atlasGeneral.findRegion("config_button_off");
        this.textFieldTexture = atlasGeneral.findRegion("config_textfield");
        this.scrollBar = atlasGeneral.findRegion("scroll_bar");
        this.scrollIndicator = atlasGeneral.findRegion("scroll_indicator");
        this.selectorTexture = atlasGeneral.findRegion("config_selector");
        this.avatarArrowTexture = atlasGeneral.findRegion("config_flecha_avatar");
        this.avatarLoading = atlasAvatares.findRegion("avatar_loading");
        this.avatarClean = atlasAvatares.findRegion("avatar_clean");
        // Row 0 holds the man avatars and row 1 the woman avatars, matching sex values 0 and 1.
        // Regions are numbered from 1, so column i holds region i+1, matching the number-1
        // conversion of built-in keys.
        this.avatarImages = new TextureRegion[2][4];
        for (int i = 0; i < 4; i++) {
            this.avatarImages[0][i] = atlasAvatares.findRegion("avatar_man", i + 1);
        }
        for (int i = 0; i < 4; i++) {
            this.avatarImages[1][i] = atlasAvatares.findRegion("avatar_woman", i + 1);
        }
    }

    private void loadSounds() {
        this.clickSound = GameAssets.getInstance().getSound2("buttonClick.ogg");
    }

    private void refreshLoginState() {
        // Only a login of type 1 changes the label and disables the button; other cases leave them
        // untouched.
        if (this.loggedIn && UserPrefs.getInt("logged_type", -1) == 1) {
            this.loginLabel.setText(LanguageManager.getString("config_element_login_ok"));
            this.loginButton.setEnabled(false);
        }
    }

    private void onLoginClicked() {
        if (!ensureConnected()) {
            return;
        }
        this.loginDialog.show();
    }

    private void playSound(Sound sound) {
        getGame().playSound(sound);
    }

    @Override
    public boolean keyTyped(char c) {
        // Every typed character goes to the name field before the base handling.
        this.nameField.typeChar(c);
        return super.keyTyped(c);
    }

    @Override
    public void renderOverlay(Batch batch, ShapeRenderer camera, float deltaTime) {
        // Draw order: backdrop, falling cards, widgets, then dialogs on top.
        this.backdrop.render(batch, camera, deltaTime);
        CardRainScene.getInstance(this).drawCards(batch);
        for (int i = 0; i <= this.elements.size() - 1; i++) {
            this.elements.get(i).render(batch, camera, deltaTime);
        }
        for (BaseDialog dialog : this.overlays) {
            dialog.render(batch, camera, deltaTime);
        }
    }

    @Override
    protected void onShow() {
        onBack();
    }

    @Override
    protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
        // The first visible dialog in list order takes the touch alone. Otherwise every widget
        // sees it, since their return values are not checked.
        for (BaseDialog dialog : this.overlays) {
            if (dialog.isVisible()) {
                dialog.touchDown(screenX, screenY, pointer, button);
                return;
            }
        }
        for (Widget widget : this.elements) {
            widget.touchDown(screenX, screenY, pointer, button);
        }
    }

    @Override
    protected void onTouchDragged(int screenX, int screenY, int pointer) {
        // Drags follow the same routing as touchDown.
        for (BaseDialog dialog : this.overlays) {
            if (dialog.isVisible()) {
                dialog.touchDragged(screenX, screenY, pointer);
                return;
            }
        }
        for (Widget widget : this.elements) {
            widget.touchDragged(screenX, screenY, pointer);
        }
    }

    @Override
    protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
        // Releases follow the same routing as touchDown.
        for (BaseDialog dialog : this.overlays) {
            if (dialog.isVisible()) {
                dialog.touchUp(screenX, screenY, pointer, button);
                return;
            }
        }
        for (Widget widget : this.elements) {
            widget.touchUp(screenX, screenY, pointer, button);
        }
    }

    @Override
    protected void onUpdate(float offsetY) {
        // Hidden dialogs are updated too, not only visible ones.
        CardRainScene.getInstance(this).update(offsetY);
        for (BaseDialog dialog : this.overlays) {
            dialog.update(offsetY);
        }
        for (Widget element : this.elements) {
            element.update(offsetY);
        }
    }

    @Override
    public void exitToMenu() {
        getGame().setScreen(ScreenId.MAIN_MENU);
    }

    @Override
    public boolean onFling(float screenX, float screenY, int pointer) {
        // Unlike touches, every visible dialog gets the fling, and the base handler runs
        // afterwards.
        for (BaseDialog dialog : this.overlays) {
            if (dialog.isVisible()) {
                dialog.handleClick(screenX, screenY, pointer);
            }
        }
        return super.onFling(screenX, screenY, pointer);
    }

    @Override
    public boolean keyUp(int keyCode) {
        // The name field handles the key first, and when it reports the key as handled nothing
        // else runs.
        if (this.nameField.onKeyDown(keyCode)) {
            return false;
        }
        // Back closes the first visible dialog only if it is closeable; a non-closeable dialog
        // swallows the key. With no dialog visible, back returns to the main menu.
        if (keyCode == Keys.BACK) {
            for (BaseDialog dialog : this.overlays) {
                if (dialog.isVisible()) {
                    if (dialog.isCloseable()) {
                        dialog.hide();
                    }
                    return false;
                }
            }
            exitToMenu();
            return false;
        }
        return super.keyUp(keyCode);
    }

    @Override
    public void onBack() {
    }
}
