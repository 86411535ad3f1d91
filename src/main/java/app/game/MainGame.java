/*
 * Root libGDX game that owns the shared sprite batches and shape renderer, builds each screen from
 * a ScreenId, and forwards calls to an optional GamePlatform. The constructor records the platform
 * and the static instance; later, libGDX calls create, which allocates the renderers and opens the
 * loading screen, so screens built before create would receive null renderers. Every use of the
 * platform is guarded, so the no-argument constructor gives fixed defaults instead of failing.
 * Each screen change clears the LoginManager listener first and reports the screen label to the
 * platform.
 */
package app.game;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.manager.GameAssets;

import app.game3.LoginManager;
import app.game3.UserPrefs;

import app.globalchat.GlobalChatScreen;
import app.roomlist.RoomListScreen;
import app.screen.tutorial.TutorialScreen;
import app.tournament.TournamentScreen;

import game.room.RoomScreen;
import game.screen.GameScreen;
import game.screen.LoadingScreen;
import game.screen.MainMenuScreen;
import game.screen.OfflineGameScreen;
import game.screen.QuickGameScreen;
import game.screen.ScreenId;
import game.screen.TrophyScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.badlogic.gdx.audio.Sound;

import scoreboard.ScoreboardScreen;
import scoreboard.TournamentScoreboardScreen;

import settings.ConfigScreen;

public class MainGame extends Game {
    public SpriteBatch batch;
    public SpriteBatch stageBatch;
    public ShapeRenderer shapeRenderer;
    public GamePlatform platform;

    /**
     * Static handle set in the constructor; constructing another MainGame replaces it.
     */
    static public MainGame instance;

    /**
     * Discards every message it is given.
     */
    public static void log(String tag, String message) {}

    private boolean ready = false;
    /**
     * Only changeScreen updates this; joinOnlineRoom opens a room screen but leaves it unchanged.
     */
    private ScreenId currentScreen = ScreenId.NONE;
    private boolean showTutorial;

    public void showInterstitialAd() {
        if (platform != null)
            platform.showInterstitial();
    }

    public void showRewarded(RewardCallback callback) {
        if (platform != null) {
            platform.showRewarded(callback);
        }
    }

    public MainGame() {
        this(null);
    }

    public MainGame(GamePlatform platform) {
        this.platform = platform;
        instance = this;

        // Disposes whatever the GameAssets singleton holds before any screen of this instance
        // exists.
        GameAssets.getInstance().dispose();

        Bootstrap.init();
    }

    @Override
    public void create() {
        // Back key presses reach the game instead of closing the activity.
        Gdx.input.setCatchBackKey(true);

        this.batch = new SpriteBatch();
        this.stageBatch = new SpriteBatch();
        this.shapeRenderer = new ShapeRenderer();
        // Read once in create: without a platform the tutorial is always shown, and later changes
        // on the platform side are not seen by shouldShowTutorial.
        this.showTutorial = platform == null || platform.isTutorialRequired();
        setScreen(ScreenId.LOADING);
    }

    @Override
    public void render() {
        super.render();
    }

    /**
     * Same as changeScreen with -1 as the data value.
     */
    public void setScreen(ScreenId screen) {
       changeScreen(screen, -1);
    }

    /**
     * data is read per screen: MAIN_MENU, GAME_CPU and ONLINE_ROOMINTO pass it on, ONLINE_GAME
     * treats only 1 as true, and the rest ignore it. For example, changeScreen(ONLINE_GAME, 1)
     * builds OnlineGameScreen with true, while 0 or -1 give false.
     */
    public void changeScreen(ScreenId screen, int data) {
        Screen changeScreen = null;

        LoginManager loginManager = LoginManager.getInstance(this);
        // Clears any login callback left by the previous screen before the new screen is built.
        loginManager.setListener(null);

        // A ScreenId with no case, such as NONE, leaves changeScreen null: the screen does not
        // switch and nothing is reported, but currentScreen is still set below.
        switch (screen) {
            case LOADING:
                changeScreen = new LoadingScreen(this, batch, shapeRenderer);
                break;
            case MAIN_MENU:
                changeScreen = new MainMenuScreen(this, batch, shapeRenderer, data);
                break;
            case GAME_CONTINUE:
                // GAME_CONTINUE ignores data and always passes 0 and true.
                changeScreen = new OfflineGameScreen(this, batch, shapeRenderer,0, true);
                break;
            case GAME_CPU:
                changeScreen = new OfflineGameScreen(this, batch, shapeRenderer, data);
                break;
            case GAME_TUTORIAL:
                changeScreen = new GameScreen(this, batch, shapeRenderer);
                break;
            case RULES:
                changeScreen = new TutorialScreen(this, batch, shapeRenderer);
                break;
            case CONFIGURATION:
                changeScreen = new ConfigScreen(this, batch, shapeRenderer);
                break;
            case ACHIEVEMENTS:
                changeScreen = new TrophyScreen(this, batch, shapeRenderer);
                break;
            case SCOREBOARD:
                changeScreen = new ScoreboardScreen(this, batch, shapeRenderer);
                break;
            case SCOREBOARD_TOURNAMENTS:
                changeScreen = new TournamentScoreboardScreen(this, batch, shapeRenderer);
                break;
            case ONLINE_QUICKGAME:
                changeScreen = new QuickGameScreen(this, batch, shapeRenderer);
                break;
            case ONLINE_ROOMLIST:
                changeScreen = new RoomListScreen(this);
                break;
            case ONLINE_ROOMINTO:
                changeScreen = new RoomScreen(this, batch, shapeRenderer, data);
                break;
            case ONLINE_TOURNAMENTS:
                changeScreen = new TournamentScreen(this, batch, shapeRenderer);
                break;
            case ONLINE_GAME:
                changeScreen = new game.screen.OnlineGameScreen(this, batch, shapeRenderer, data == 1);
                break;
            case ONLINE_GLOBALCHAT:
                changeScreen = new GlobalChatScreen(this, batch, shapeRenderer);
                break;
        }

        if (changeScreen != null) {
            if (platform != null) {
                platform.reportScreen(screen.getLabel());
            }

            // Game.setScreen hides the old screen and shows the new one; the old screen is not
            // disposed here.
            setScreen(changeScreen);
        }

        currentScreen = screen;
    }

    /**
     * Opens a RoomScreen for a known room id; the host flag becomes 1 or 0 as the screen's data
     * argument.
     */
    public void joinOnlineRoom(String roomId, boolean localPlayerIsHost) {
        LoginManager loginManager = LoginManager.getInstance(this);
        loginManager.setListener(null);

        Screen changeScreen = new RoomScreen(this, batch, shapeRenderer, localPlayerIsHost ? 1 : 0, roomId);

        if (platform != null) {
            platform.reportScreen(ScreenId.ONLINE_ROOMINTO.getLabel());
        }

        setScreen(changeScreen);
    }

    public String getVersionName() {
        // Without a platform the version name is "0", while the other string getters return "-".
        return platform != null ? platform.getVersionName() : "0";
    }

    public ScreenId getCurrentScreen() { return currentScreen; }
    public String getCountry() { return platform != null ? platform.getCountry() : "-"; }
    public String getLanguage() { return platform != null ? platform.getLanguage() : "-"; }
    public String getPlatformName() { return platform != null ? platform.getPlatformName() : "-"; }
    /**
     * Without a platform the game counts as connected, while no ad counts as ready.
     */
    public boolean isConnected() { return platform == null || platform.isNetworkConnected(); }
    public boolean isInterstitialReady() { return platform != null && platform.isInterstitialReady(); }
    public boolean shouldShowTutorial() { return showTutorial; }
    public boolean isRewardedAdReady() { return platform != null && platform.isRewardedAdReady(); }

    /**
     * With no platform this does nothing.
     */
    public void preloadInterstitial() {
        if (platform != null)
            platform.preloadInterstitial();
    }

    public void setRewardListener(RewardCallback callback) {
        if (platform != null)
            platform.setRewardListener(callback);
    }

    public void reportEvent(GameEvent event, String value) {
        if (platform != null) {
            platform.reportEvent(event, value);
        }
    }

    public void openStorePage() {
        if (platform != null) {
            platform.openStorePage();
        }
    }

    public void playSound(Sound s) {
        // A sound option of 2 skips playback. For SoundPoolSound, play is what plays the
        // sound.
        if (UserPrefs.getOptionSound() != 2) {
            if (s != null) {
                s.play();
            }
        }
    }

    public void setAdListener(AdListener adListener) {
        if (platform != null)
            platform.setAdListener(adListener);
    }
}
