/*
 * Runs the game's main menu: the constructor loads textures and the click sound, reads saved
 * settings (moving data from older preference stores first), and then builds every button and
 * dialog. Buttons belong to groups 0 to 3, and setSection shows one group while animating the
 * others out. All dialogs share one Skin and DialogStyle and sit in a list. While any dialog is
 * visible it takes touch and back-key input instead of the buttons. Each frame, onUpdate advances
 * the card rain, the dialogs and the buttons, and renderScene draws them from back to front.
 * loadTextures and loadSession must run before buildMenu, because the layout reads region sizes
 * and the menu reads saveEnabled, soundMode, reloginPending and launchCount.
 */
package game.screen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import controls.Actor;
import controls.Button;
import controls.TextButton;

import dialog.BaseDialog;
import dialog.ChoiceDialog;
import dialog.DialogStyle;

import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.manager.PreferencesManager;

import com.badlogic.gdx.audio.Sound;

import app.game.MainGame;

import app.widget.Skin;
import app.widget.SpriteButton;

import dialogs.DialogFrame;
import dialogs.LoadingDialog;
import dialogs.LoginDialog;

import com.badlogic.gdx.math.Rectangle;

import cards.CardRainScene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.game3.AvatarFactory;
import app.game3.LoginManager;
import app.game3.TrophyTracker;
import app.game3.UserPrefs;

/**
 * Holds the whole menu state. The constructor fills the textures first, then the session values,
 * then builds the actors and dialogs from both.
 */
public class MainMenuScreen extends BaseScreen {

    /**
     * List order sets input priority: credits, rate, general, login, loading. Touch and back-key
     * handling go to the first visible entry in this order.
     */
    private List<BaseDialog> dialogs;

    private SpriteButton backgroundWidget;
    private SpriteButton logoWidget;

    /**
     * Kept as a Button so toggleSound can swap its icon; the menuButtons list holds it only as an
     * Actor.
     */
    private Button soundToggleButton;

    /**
     * Always one of 0 to 3, because the constructor replaces any other value with 0. It is the
     * group whose buttons are currently shown.
     */
    private int currentSection;
    /**
     * 0 means sound on. toggleSound switches between 0 and 2, and any stored value other than 0
     * shows the off icon.
     */
    private int soundMode = 0;
    /**
     * Loaded from the "save"/"enable" preference. When true, a Continue button is added to group 1
     * and starting a CPU game records a trophy stat event.
     */
    private boolean saveEnabled = false;

    private ChoiceDialog creditsDialog;
    private ChoiceDialog rateDialog;
    private ChoiceDialog generalDialog;
    private LoginDialog loginDialog;

    private TextureRegion backgroundTexture;
    private TextureRegion logoTexture;
    private TextureRegion soundOnIcon;
    private TextureRegion soundOffIcon;
    private TextureRegion trophyIcon;
    private TextureRegion creditsIcon;
    private TextureRegion rateIcon;
    private TextureRegion backIcon;
    private TextureRegion dialogBodyTexture;
    private TextureRegion loginDialogBodyTexture;
    private TextureRegion reloginDialogBodyTexture;
    private TextureRegion dialogButtonBodyTexture;
    private TextureRegion buttonBodyTexture;
    private TextureRegion smallButtonBodyTexture;
    private TextureRegion closeButtonTexture;
    private TextureRegion loginBodyTexture;
    private TextureRegion loginBodyTextureAlt;
    private TextureRegion scrollBarTexture;
    private TextureRegion scrollIndicatorTexture;
    private TextureRegion loadingArrowsTexture;

    private Sound buttonClickSound;

    /**
     * Every actor of every group, in creation order. Visibility is driven by each actor's group,
     * not by separate lists.
     */
    private List<Actor> menuButtons;

    /**
     * Mirrors the persisted "rated" flag. Once it is true, the launch counter in buildMenu stops
     * counting and the rate dialog is no longer offered.
     */
    private boolean rateShown = false;
    /**
     * Persisted through UserPrefs.setMenuOption. It is incremented at most once per menu build.
     */
    private int launchCount = 0;
    /**
     * When true, multiplayer always opens the login dialog in its locked relogin form, even if
     * LoginManager reports a login.
     */
    private boolean reloginPending = false;

    /**
     * cpuCount comes from the section-2 buttons and is always 1, 2 or 3. It is passed unchanged to
     * the CPU game screen.
     */
    private void startCpuGame(int cpuCount) {
        if (saveEnabled)
            TrophyTracker.getInstance().recordStat4Event();
        playSound(buttonClickSound);
        getGame().changeScreen(ScreenId.GAME_CPU, cpuCount);
    }

    private void playSound(Sound sound) {
        getGame().playSound(sound);
    }

    /**
     * With noAnimation, actors are snapped into place even when newSection equals currentSection;
     * buildMenu relies on this for the first layout. An animated call to the current section does
     * nothing.
     */
    private void setSection(int newSection, boolean noAnimation) {
        if (newSection == currentSection && !noAnimation)
            return;

        // Compares against the old currentSection, so the assignment below must come after the
        // loops. For example, 1 to 3 gives state 1, and 3 to 1 gives state 2.
        int animationState = newSection > currentSection ? 1 : 2;

        if (noAnimation) {
            // Jump directly to section without animation
            for (Actor actor : menuButtons) {
                if (actor.getGroup() == newSection)
                    actor.selectState(0);
                else
                    actor.deselectState(0);
            }
        } else {
            // Animate buttons into and out of their sections
            for (Actor actor : menuButtons) {
                int actorGroup = actor.getGroup();

                if (actorGroup == newSection) {
                    // Actors that are Button instances use fixed states 3 and 4 with a longer 0.35
                    // s duration. Other actors slide in the direction given by animationState.
                    if (actor instanceof Button)
                        actor.animateTo(3, 0.35f);
                    else
                        actor.animateTo(animationState, 0.25f);
                } else if (actor.isShown()) {
                    if (actor instanceof Button)
                        actor.animateBack(4, 0.35f);
                    else
                        actor.animateBack(animationState, 0.25f);
                }
            }
        }

        currentSection = newSection;

        // The initial, non-animated layout stays silent; every animated section change plays the
        // click.
        if (!noAnimation) {
            playSound(buttonClickSound);
        }
    }

    /**
     * The new mode is saved straight away, so the next menu build picks the matching icon through
     * loadSession.
     */
    private void toggleSound() {
        if (soundMode == 0) {
            soundMode = 2;
            soundToggleButton.setImage(soundOffIcon);
        } else {
            soundMode = 0;
            soundToggleButton.setImage(soundOnIcon);
        }
        UserPrefs.setOptionSound(soundMode);
        playSound(buttonClickSound);
    }

    private void continueGame() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.GAME_CONTINUE);
    }

    /**
     * Every size is a fraction of screen height. With a height of 1000: topMargin 400,
     * buttonOffset 140, sideMargin 35, and text buttons 115 high, with width scaled from the
     * button texture's aspect ratio. Rows step down by buttonOffset: 400, 260, 120.
     */
    private void buildMenu() {
        int topMargin = getScreenHeight() * 40 / 100;
        int buttonOffset = (int) (getScreenHeight() * 0.14f);
        int sideMargin = (int) (getScreenHeight() * 0.035f);

        CardRainScene.getInstance(this);

        menuButtons = new ArrayList<>();
        dialogs = new ArrayList<>();

        // Background widget
        backgroundWidget = new SpriteButton(backgroundTexture, 0, 0, getScreenWidth(), getScreenHeight());

        // Logo widget
        {
            int logoHeight = getScreenHeight() * 32 / 100;
            // Width is scaled so the logo keeps the texture's getRegionWidth() to getRegionHeight()
            // ratio at 32% of the screen height. It is centred horizontally.
            int logoWidth = (int) (logoTexture.getRegionWidth() * (logoHeight / (float) logoTexture.getRegionHeight()));

            logoWidget = new SpriteButton(logoTexture, (getScreenWidth() - logoWidth) / 2, getScreenHeight() * 58 / 100,
                    logoWidth, logoHeight);
        }

        // Font shared by all text buttons
        BitmapFont buttonFont;

        // First section (Main menu)

        {
            // Play button
            int buttonHeight = (int) (getScreenHeight() * 0.115f);
            int buttonWidth = (int) (buttonBodyTexture.getRegionWidth() * (buttonHeight / (float) buttonBodyTexture.getRegionHeight()));
            int buttonLeft = (getScreenWidth() - buttonWidth) / 2;

            // One font, sized to half the first button height, is reused by the text buttons of
            // all groups. Every group uses the same 0.115 height, so the size fits them all.
            buttonFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", buttonHeight / 2);

            Actor playButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_play"), new Rectangle(buttonLeft, topMargin, buttonWidth, buttonHeight));
            playButton.setGroup(0);
            playButton.setClickListener(actor -> setSection(1, false));
            menuButtons.add(playButton);

            // Rules button
            Actor rulesButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_rules"), new Rectangle(buttonLeft, topMargin - buttonOffset, buttonWidth, buttonHeight));
            rulesButton.setGroup(0);
            rulesButton.setClickListener(actor -> openRules());
            menuButtons.add(rulesButton);

            // Configuration button
            Actor configButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_config"), new Rectangle(buttonLeft, topMargin - (buttonOffset * 2), buttonWidth, buttonHeight));
            configButton.setGroup(0);
            configButton.setClickListener(actor -> openConfiguration());
            menuButtons.add(configButton);

            // Adjust height for Continue & Singleplayer buttons
            buttonHeight = (int) (getScreenHeight() * 0.115f);
            buttonWidth = (int) (buttonBodyTexture.getRegionWidth() * (buttonHeight / (float) buttonBodyTexture.getRegionHeight()));
            buttonLeft = (getScreenWidth() - buttonWidth) / 2;

            // With Continue present, the rows are Continue 400, Singleplayer 260 and Multiplayer
            // 120. Without it, the two remaining buttons move to 330 and 190, which keeps them
            // centred on the same middle row at 260.
            int buttonTop = topMargin - buttonOffset;

            if (saveEnabled) {
                // Continue button
                Actor continueButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_continue"), new Rectangle(buttonLeft, topMargin, buttonWidth, buttonHeight));
                continueButton.setGroup(1);
                continueButton.setClickListener(actor -> continueGame());
                menuButtons.add(continueButton);
            } else {
                // Without the continue button, center singleplayer & multiplayer buttons
                buttonTop = topMargin - (buttonOffset / 2);
            }

            // Singleplayer button
            Actor singleButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_singleplayer"), new Rectangle(buttonLeft, buttonTop, buttonWidth, buttonHeight));
            singleButton.setGroup(1);
            singleButton.setClickListener(actor -> setSection(2, false));
            menuButtons.add(singleButton);

            // Multiplayer button
            Actor multiButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_multiplayer"), new Rectangle(buttonLeft, buttonTop - buttonOffset, buttonWidth, buttonHeight));
            multiButton.setGroup(1);
            multiButton.setClickListener(actor -> onMultiplayerClick());
            menuButtons.add(multiButton);
        }

        // Second section (Singleplayer)

        {
            // "1 Opponent" button
            int buttonHeight = (int) (getScreenHeight() * 0.115f);
            int buttonWidth = (int) (buttonBodyTexture.getRegionWidth() * (buttonHeight / (float) buttonBodyTexture.getRegionHeight()));
            int buttonLeft = (getScreenWidth() - buttonWidth) / 2;

            Actor opp1Button = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_1cpu"), new Rectangle(buttonLeft, topMargin, buttonWidth, buttonHeight));
            opp1Button.setGroup(2);
            opp1Button.setClickListener(actor -> startCpuGame(1));
            menuButtons.add(opp1Button);

            // "2 Opponents" button
            Actor opp2Button = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_2cpu"), new Rectangle(buttonLeft, topMargin - buttonOffset, buttonWidth, buttonHeight));
            opp2Button.setGroup(2);
            opp2Button.setClickListener(actor -> startCpuGame(2));
            menuButtons.add(opp2Button);

            // "3 Opponents" button
            Actor opp3Button = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_3cpu"), new Rectangle(buttonLeft, topMargin - (buttonOffset * 2), buttonWidth, buttonHeight));
            opp3Button.setGroup(2);
            opp3Button.setClickListener(actor -> startCpuGame(3));
            menuButtons.add(opp3Button);

        }

        // Third section (Multiplayer)

        {
            // Adjust button size and get two columns with correct margins
            int buttonHeight = (int) (getScreenHeight() * 0.115f);
            int buttonWidth = (int) (buttonBodyTexture.getRegionWidth() * (buttonHeight / (float) buttonBodyTexture.getRegionHeight()));
            // The two columns are separated by a gap of 10% of the button width, centred on the
            // screen middle. With width 300 on a 1600 screen: margin 30, left column at 485, right
            // column at 815, gap 785 to 815.
            int buttonMargin = buttonWidth * 10 / 100;
            int leftButtonsLeft = (getScreenWidth() / 2) - buttonWidth - buttonMargin / 2;
            int rightButtonsLeft = leftButtonsLeft + buttonWidth + buttonMargin;

            // First row
            {
                // This changes the method-level topMargin; groups 0 to 2 have already used it.
                // With height 1000 the first row sits at 400 − 74 = 326, and the second at 326 −
                // 154 = 172.
                topMargin = topMargin - (int) (0.65f * buttonHeight);

                // Quick game button
                Actor quickGameButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_quickgame"), new Rectangle(leftButtonsLeft, topMargin, buttonWidth, buttonHeight));
                quickGameButton.setGroup(3);
                quickGameButton.setClickListener(actor -> openQuickGame());
                menuButtons.add(quickGameButton);

                // Rooms button
                Actor roomsButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_rooms"), new Rectangle(rightButtonsLeft, topMargin, buttonWidth, buttonHeight));
                roomsButton.setGroup(3);
                roomsButton.setClickListener(actor -> openRooms());
                menuButtons.add(roomsButton);
            }

            // Second row
            {
                topMargin = topMargin - (int) (buttonOffset * 1.10f);

                // Tournaments button
                Actor tournamentsButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_tournaments"), new Rectangle(leftButtonsLeft, topMargin, buttonWidth, buttonHeight));
                tournamentsButton.setGroup(3);
                tournamentsButton.setClickListener(actor -> openTournaments());
                menuButtons.add(tournamentsButton);

                // Ranking button
                Actor rankingButton = new TextButton(this, buttonBodyTexture, null, buttonFont, LanguageManager.getString("menu_ranking"), new Rectangle(rightButtonsLeft, topMargin, buttonWidth, buttonHeight));
                rankingButton.setGroup(3);
                rankingButton.setClickListener(actor -> openRanking());
                menuButtons.add(rankingButton);
            }

        }

        // Small icon buttons
        int topButtonHeight = (int) (getScreenHeight() * 0.11f);
        int topButtonWidth = (int) (smallButtonBodyTexture.getRegionWidth() * (topButtonHeight / (float) smallButtonBodyTexture.getRegionHeight()));

        // Sound toggle button
        {
            Actor soundButton = new Button(this, smallButtonBodyTexture, null, soundMode == 0 ? soundOnIcon : soundOffIcon, new Rectangle(sideMargin, sideMargin, topButtonWidth, topButtonHeight));
            soundButton.setGroup(0);
            soundButton.setIconPercent(60);
            soundButton.setClickListener(actor -> toggleSound());
            soundToggleButton = (Button) soundButton;
            menuButtons.add(soundButton);
        }

        // Rate button
        {
            Actor rateButton = new Button(this, smallButtonBodyTexture, null, rateIcon, new Rectangle(sideMargin + topButtonWidth + sideMargin, sideMargin, topButtonWidth, topButtonHeight));
            rateButton.setGroup(0);
            rateButton.setIconPercent(60);
            // Opens the store directly, without marking the game as rated; only the rate dialog's
            // OK item does that.
            rateButton.setClickListener(actor -> getGame().openStorePage());
            menuButtons.add(rateButton);
        }

        // Credits button
        {
            Actor creditsButton = new Button(this, smallButtonBodyTexture, null, creditsIcon, new Rectangle(getScreenWidth() - ((sideMargin + topButtonWidth) * 2), sideMargin, topButtonWidth, topButtonHeight));
            creditsButton.setGroup(0);
            creditsButton.setIconPercent(60);
            // The listener runs only after the dialogs have been built later in this method. The
            // null check covers a click that reaches it before that.
            creditsButton.setClickListener(actor -> {
                playSound(buttonClickSound);
                if (creditsDialog != null) {
                    creditsDialog.show();
                }
            });
            menuButtons.add(creditsButton);
        }

        // Achievements button
        {
            Actor achievementsButton = new Button(this, smallButtonBodyTexture, null, trophyIcon, new Rectangle(getScreenWidth() - (topButtonWidth + sideMargin), sideMargin, topButtonWidth, topButtonHeight));
            achievementsButton.setGroup(0);
            achievementsButton.setIconPercent(60);
            achievementsButton.setClickListener(actor -> openAchievements());
            menuButtons.add(achievementsButton);
        }

        // Back buttons for the sections after the main menu
        {
            // Back buttons are created only when shouldShowTutorial returns true. All three share
            // the bottom-right rectangle and differ by group: group 1 returns to 0, and groups 2
            // and 3 return to 1.
            if (getGame().shouldShowTutorial()) {
                int smallIconHeight = (int) (getScreenHeight() * 0.11f);
                int smallIconWidth = (int) (smallButtonBodyTexture.getRegionWidth() * (smallIconHeight / (float) smallButtonBodyTexture.getRegionHeight()));
                int smallIconLeft = getScreenWidth() - (smallIconWidth + sideMargin);

                Actor backButton = new Button(this, smallButtonBodyTexture, null, backIcon, new Rectangle(smallIconLeft, sideMargin, smallIconWidth, smallIconHeight));
                backButton.setGroup(1);
                backButton.setClickListener(actor -> setSection(0, false));
                menuButtons.add(backButton);

                backButton = new Button(this, smallButtonBodyTexture, null, backIcon, new Rectangle(smallIconLeft, sideMargin, smallIconWidth, smallIconHeight));
                backButton.setGroup(2);
                backButton.setClickListener(actor -> setSection(1, false));
                menuButtons.add(backButton);

                backButton = new Button(this, smallButtonBodyTexture, null, backIcon, new Rectangle(smallIconLeft, sideMargin, smallIconWidth, smallIconHeight));
                backButton.setGroup(3);
                backButton.setClickListener(actor -> setSection(1, false));
                menuButtons.add(backButton);
            }
        }

        // Initialize dialogs

        DialogStyle dialogStyle = new DialogFrame(this, dialogBodyTexture);
        // Both dialog fonts are sized from the DialogStyle's title and text sizes, truncated to
        // whole numbers.
        BitmapFont titleFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogStyle.getTitleSize());
        BitmapFont bodyFont = AvatarFactory.createSprite("Oswald_FT_%d.fnt", (int) dialogStyle.getTextSize());

        // The same Skin object is passed to every dialog, and its normalImage is reassigned before
        // the login and loading dialogs are created. Fields set here are shared by all five.
        Skin skin = new Skin();
        skin.normalImage = dialogBodyTexture;
        skin.pressedImage = scrollBarTexture; // scroll_bar
        skin.disabledImage = scrollIndicatorTexture; // scroll_indicator
        skin.hoverImage = closeButtonTexture;
        skin.checkedImage = null;
        skin.uncheckedImage = dialogButtonBodyTexture;
        skin.iconImage = null;
        skin.backgroundImage = smallButtonBodyTexture;
        skin.borderImage = null;
        skin.titleFont = titleFont;
        skin.bodyFont = bodyFont;
        skin.captionFont = bodyFont;
        skin.smallFont = bodyFont;

        creditsDialog = new ChoiceDialog(this, skin);
        creditsDialog.applyStyle(dialogStyle);
        creditsDialog.setTitle(LanguageManager.getString("dialog_credits_title"));
        // A stored id of -1 is treated like 0, and 0 appends nothing. For example, id 1234 gives
        // the version name followed by " (1234)".
        String userId = String.valueOf(UserPrefs.getUserId());
        if (userId.equals("-1")){
            userId = "0";
        }
        String player = getGame().getVersionName();
        if (!userId.equals("0")){
            player = player + " (" + userId + ")";
        }
        // The localized credits message is a format string that receives the player text built
        // above.
        creditsDialog.setText(String.format(Locale.getDefault(), LanguageManager.getString("dialog_credits_msj"), player));
        creditsDialog.addItem(LanguageManager.getString("dialog_loading_button")).setClickListener(actor -> {
            if(creditsDialog != null) {
                if (creditsDialog.isVisible()) {
                    creditsDialog.hide();
                }
            }
        });
        creditsDialog.setAcceptingInput(false);
        creditsDialog.setCloseable(true);
        dialogs.add(creditsDialog);

        rateDialog = new ChoiceDialog(this, skin);
        rateDialog.applyStyle(dialogStyle);
        rateDialog.setTitle(LanguageManager.getString("rate_title"));
        rateDialog.setText(LanguageManager.getString("rate_text"));
        // Sets the flag in memory and in preferences before opening the store, so later menu
        // builds stop counting launches.
        rateDialog.addItem(LanguageManager.getString("rate_ok")).setClickListener(actor -> {
            rateShown = true;
            UserPrefs.markGameRated();
            rateDialog.hide();
            getGame().openStorePage();
        });
        rateDialog.addItem(LanguageManager.getString("rate_later")).setClickListener(actor -> rateDialog.hide());
        rateDialog.setAcceptingInput(false);
        rateDialog.setCloseable(true);
        dialogs.add(rateDialog);

        generalDialog = new ChoiceDialog(this, skin);
        generalDialog.applyStyle(dialogStyle);
        generalDialog.setTitle("");
        generalDialog.setText("");
        generalDialog.addItem(LanguageManager.getString("general_ok")).setClickListener(actor -> generalDialog.hide());
        generalDialog.setAcceptingInput(false);
        generalDialog.setCloseable(true);
        dialogs.add(generalDialog);

        skin.normalImage = loginDialogBodyTexture;
        loginDialog = new LoginDialog(this, skin, loginBodyTexture, loginBodyTextureAlt);
        dialogs.add(loginDialog);

        // On a pending relogin, the login dialog loses its free-play button, shows relogin texts
        // and is locked. onLoginSuccess clears the flag later.
        if (reloginPending) {
            loginDialog.removeFreeButton();
            loginDialog.setInfoText(LanguageManager.getString("dialog_login_relogin_info"));
            loginDialog.setTitle(LanguageManager.getString("dialog_login_relogin_title"));
            loginDialog.lock();
        }

        skin.normalImage = reloginDialogBodyTexture;
        LoadingDialog loadingDialog = new LoadingDialog(this, skin, reloginDialogBodyTexture, loadingArrowsTexture);
        dialogs.add(loadingDialog);

        {
            // Increase launch count and show rate dialog if needed
            if (!rateShown && (getGame().getCurrentScreen() == ScreenId.GAME_CPU
                    || getGame().getCurrentScreen() == ScreenId.ONLINE_GAME
                    || getGame().getCurrentScreen() == ScreenId.NONE
                    || getGame().getCurrentScreen() == ScreenId.LOADING)) {
                UserPrefs.setMenuOption(++launchCount);

                // Every tenth counted entry shows the rate dialog. For example, 9 becomes 10 and
                // the dialog opens; 10 becomes 11 and it does not.
                if (launchCount != 0 && launchCount % 10 == 0) {
                    showRateDialog();
                }
            }
        }

        // Must come after the login, loading and general dialogs exist, since LoginManager
        // receives them here.
        LoginManager.getInstance(game).init(loginDialog, loadingDialog, generalDialog);
        LoginManager.getInstance(game).setListener(new LoginManager.LoginListener() {
            // An empty body, so a failed login leaves the current section unchanged.
            @Override
            public void onLoginFailure() {
            }

            @Override
            public void onLoginSuccess() {
                // A successful relogin clears the flag both in memory and in preferences, so the next
                // multiplayer click no longer forces the login dialog.
                if (reloginPending) {
                    reloginPending = false;
                    UserPrefs.setBoolean("relogin", false);
                }
                // Both a first login and a relogin end by animating to the online group.
                setSection(3, false);
            }
        });

        // Runs after every actor is in menuButtons. It places the constructor's section instantly
        // and without sound.
        setSection(currentSection, true);
    }

    /**
     * The offline case reuses generalDialog by overwriting its title and text, and plays no click.
     * The online group opens only when logged in with no relogin pending.
     */
    private void onMultiplayerClick() {
        if (!getGame().isConnected()) {
            generalDialog.setTitle(LanguageManager.getString("dialog_no_connection_title"));
            generalDialog.setText(LanguageManager.getString("dialog_no_connection_text"));
            generalDialog.show();
            return;
        }

        if (LoginManager.getInstance(game).isLoggedIn() && !reloginPending) {
            setSection(3, false);
        } else {
            loginDialog.show();
            playSound(buttonClickSound);
        }
    }

    /**
     * Lets the back key wait while any button is held, so a section change or exit can't happen
     * during a press.
     */
    private boolean hasPressedButton() {
        for (Actor actor : menuButtons)
            if (actor.isPressed())
                return true;

        return false;
    }

    /**
     * Reads the older "nconfig" store first, and only if it holds an "id". A non-numeric id throws
     * inside the try and skips the migration.
     */
    private void loadSession() {
        PreferencesManager pm = PreferencesManager.getInstance();

        // Check old preferences & migrate to new architecture

        try {
            Preferences oldPrefs = Gdx.app.getPreferences("nconfig");

            if (oldPrefs.contains("id")) {
                String id = oldPrefs.getString("id");
                if (id != null) {
                    int userId = Integer.parseInt(id);
                    String code = oldPrefs.getString("code", "0");
                    String name = oldPrefs.getString("name", "Jugador");
                    String avatar = oldPrefs.getString("avatar", "jdt_man_0");
                    // Avatars without one of the two accepted prefixes are replaced by a fixed
                    // default avatar.
                    if (!avatar.startsWith("jdt_") && !avatar.startsWith("fb_")) {
                        avatar = "jdt_man_1";
                    }

                    boolean logged = Gdx.app.getPreferences("config").getBoolean("logged", false);

                    // The logged flag from the "config" store is saved as 1 or 0. A logged-in old
                    // session also sets a pending relogin.
                    UserPrefs.saveSession(userId, code, name, avatar, logged ? 1 : 0);

                    if (logged) {
                        UserPrefs.setBoolean("relogin", true);
                        reloginPending = true;
                    }

                    // After the session is saved, id, code and avatar are overwritten in the old
                    // store, and flush writes the change.
                    oldPrefs.putString("id", null);
                    oldPrefs.putString("code", null);
                    oldPrefs.putString("avatar", null);

                    oldPrefs.flush();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and loading continues with the current preferences.
            MainGame.log("MainMenu", "Error al verficiar si existen datos de una version anterior: (" + e.getClass().getSimpleName() + ") " + e.getMessage());
        }

        soundMode = UserPrefs.getOptionSound();

        saveEnabled = pm.getBoolean("save", "enable", false);
        // This reread of the persisted flag also picks up the true value written by the migration
        // above, so both paths agree.
        reloginPending = UserPrefs.getBoolean("relogin", false);
        rateShown = UserPrefs.isGameRated();
        launchCount = UserPrefs.getMenuOption();

        // Save first running data
        UserPrefs.markTutorialSeen();
    }

    /**
     * Several fields alias one region: the dialog, login and relogin bodies share one image, and
     * the dialog button, button and both login bodies share one atlas region. buildMenu reads
     * their sizes, so this must run first.
     */
    private void loadTextures() {
        GameAssets assets = GameAssets.getInstance();

        TextureAtlas taUI = assets.getTextureAtlas2("gui.atlas");
        TextureAtlas taButtons = assets.getTextureAtlas2("buttons.atlas");

        backgroundTexture = assets.getImage2("background.jpg");
        logoTexture = assets.getImage2("logo.png");
        soundOnIcon = taButtons.findRegion("icon_sound_on");
        soundOffIcon = taButtons.findRegion("icon_sound_off");
        trophyIcon = taButtons.findRegion("icon_trophy");
        creditsIcon = taButtons.findRegion("icon_credits");
        rateIcon = taButtons.findRegion("icon_rateapp");
        backIcon = taButtons.findRegion("icon_back");
        dialogBodyTexture = loginDialogBodyTexture = reloginDialogBodyTexture = assets.getImage2("dialog_body.png");
        dialogButtonBodyTexture = buttonBodyTexture = taUI.findRegion("button_body");
        smallButtonBodyTexture = taButtons.findRegion("button_small_body");
        closeButtonTexture = taUI.findRegion("button_close");
        loginBodyTextureAlt = loginBodyTexture = buttonBodyTexture;
        scrollBarTexture = taUI.findRegion("scroll_bar");
        scrollIndicatorTexture = taUI.findRegion("scroll_indicator");
        loadingArrowsTexture = taUI.findRegion("loading_arrows");
    }

    private void loadSounds() {
        buttonClickSound = GameAssets.getInstance().getSound2("buttonClick.ogg");
    }

    /**
     * Steps run in a fixed order: clamp the section, load textures and sound, read the session,
     * then build. For example, a section of 5 opens group 0.
     */
    public MainMenuScreen(Game game, Batch batch, ShapeRenderer camera, int section) {
        super(game, batch, camera);

        currentSection = section;
        getGame().preloadInterstitial();

        if (currentSection != 0 && currentSection != 1 && currentSection != 2 && currentSection != 3)
            currentSection = 0;
        loadTextures();
        loadSounds();
        loadSession();
        buildMenu();
    }

    private void openConfiguration() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.CONFIGURATION);
    }

    private void showRateDialog() {
        rateDialog.show();
    }

    private void openRooms() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.ONLINE_ROOMLIST);
    }

    private void openTournaments() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.ONLINE_TOURNAMENTS);
    }

    private void openQuickGame() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.ONLINE_QUICKGAME);
    }

    private void openRules() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.RULES);
    }

    private void openRanking() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.SCOREBOARD);
    }

    private void openAchievements() {
        playSound(buttonClickSound);
        getGame().setScreen(ScreenId.ACHIEVEMENTS);
    }

    /**
     * Drawn back to front, so dialogs come last and cover the buttons. All groups are passed to
     * render; hiding is left to each actor's own state.
     */
    @Override
    public void renderScene(Batch batch, ShapeRenderer camera, float partialTicks) {
        backgroundWidget.render(batch, camera, partialTicks);
        CardRainScene.getInstance(this).drawCards(batch);
        logoWidget.render(batch, camera, partialTicks);

        for(Actor actor : menuButtons)
            actor.render(batch, camera, partialTicks);

        for(BaseDialog dialog : dialogs)
            dialog.render(batch, camera, partialTicks);
    }

    @Override
    public void onBack() {
        goBack();
    }

    /**
     * Only the first visible dialog gets the event and the buttons get nothing. With no dialog
     * open, every actor in the list receives it, whatever its group.
     */
    @Override
    protected void onTouchDown(int x, int y, int pointer, int button) {
        for (BaseDialog dialog : dialogs) {
            if (dialog.isVisible()) {
                dialog.touchDown(x, y, pointer, button);
                return;
            }
        }
        for (Actor actor : menuButtons) {
            actor.touchDown(x, y, pointer, button);
        }
    }

    /**
     * Uses the same routing as onTouchDown, so a drag that starts over a dialog never reaches the
     * buttons.
     */
    @Override
    protected void onTouchDragged(int x, int y, int pointer) {
        for (BaseDialog dialog : dialogs) {
            if (dialog.isVisible()) {
                dialog.touchDragged(x, y, pointer);
                return;
            }
        }
        for (Actor actor : menuButtons) {
            actor.touchDragged(x, y, pointer);
        }
    }

    /**
     * Uses the same routing again, so press, drag and release go to the same target while a dialog
     * stays visible.
     */
    @Override
    protected void onTouchUp(int x, int y, int pointer, int button) {
        for (BaseDialog dialog : dialogs) {
            if (dialog.isVisible()) {
                dialog.touchUp(x, y, pointer, button);
                return;
            }
        }
        for (Actor actor : menuButtons) {
            actor.touchUp(x, y, pointer, button);
        }
    }

    /**
     * Every dialog and actor is updated every frame, visible or not, so show, hide and slide
     * animations keep running.
     */
    @Override
    protected void onUpdate(float dt) {
        CardRainScene.getInstance(this).update(dt);
        for(BaseDialog dialog : dialogs)
            dialog.update(dt);
        for(Actor actor: menuButtons)
            actor.update(dt);
    }

    /**
     * Unlike the touch handlers, this forwards to every visible dialog rather than only the first,
     * then still calls the base handler.
     */
    @Override
    public boolean onFling(float x, float y, int pointer) {
        for(BaseDialog dialog : dialogs) {
            if (dialog.isVisible())
                dialog.handleClick(x, y, pointer);
        }

        return super.onFling(x, y, pointer);
    }

    @Override
    public boolean keyUp(int keycode) {
        // 4 is the back key
        if (keycode == Keys.BACK) {
            // Check for visible dialogs
            BaseDialog blockingDialog = null;
            // Finds the first visible dialog in list order, using the same priority as touch
            // input.
            for (BaseDialog dialog : dialogs) {
                if (dialog.isVisible()) {
                    blockingDialog = dialog;
                    break;
                }
            }

            if (blockingDialog != null) {
                // Close dialog if possible
                if (blockingDialog.isCloseable())
                    blockingDialog.hide();
                // Returns false without calling the base handler whenever a dialog is visible,
                // whether or not it could be closed.
                return false;
            } else if (!hasPressedButton()) {
                // Group 0 exits the app. Otherwise the menu steps back: 3 goes to 1, 2 to 1, and 1
                // to 0.
                if (currentSection == 0) {
                    // Close game
                    Gdx.app.exit();
                } else {
                    // Go back one section
                    int prevSection = currentSection;

                    if (prevSection == 3)
                        prevSection = 1;
                    else
                        prevSection -= 1;

                    setSection(prevSection, false);
                }
            }
        }

        // Reached for every key other than back, and for back when no dialog is open, including
        // the case where a held button blocks it.
        return super.keyUp(keycode);
    }
}
