/*
 * Shares one headless libGDX application and one BaseScreen across all card tests, building both
 * again only when Gdx.app is not headless. It installs the GL and a fixed-size graphics mock again
 * on every screen call. The other helpers drive a Game in fixed 20 ms updates and rig its state:
 * hand and table replace cards and table state directly, untilPlayable waits for the deal, and
 * player and players expose the game's players list, with index 0 the human.
 */
package app.cards;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.utils.JsonReader;

import app.game.MainGame;
import game.manager.GameAssets;
import game.manager.TestApp;
import game.screen.BaseScreen;

/**
 * Runs matches without a window: libGDX's headless backend, a GL that does nothing (textures get
 * id 0) and a 1280x720 screen. Preferences go to a fresh temporary directory.
 */
final class GameFixture {

    /**
     * Kept between calls so that tests reuse one game and its loaded assets; set back to null only
     * when a new application is made.
     */
    private static BaseScreen screen;

    /**
     * How often a match asked to leave to the menu.
     */
    static int exits;

    private GameFixture() {
    }

    /**
     * Synchronized, so callers on different threads create at most one application and one screen.
     */
    static synchronized BaseScreen screen() throws Exception {
        if (!(Gdx.app instanceof HeadlessApplication)) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            File prefs = Files.createTempDirectory("game-prefs").toFile();
            prefs.deleteOnExit();
            config.preferencesDirectory = prefs.getAbsolutePath() + File.separator;
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // A new game (and with it fresh assets) for this application.
            screen = null;
        }
        // Set on every call, in case another test changed them.
        TestApp.installGl();
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }
        };
        if (screen == null) {
            // exitToMenu only counts, so a match that ends does not change screens; tests compare
            // exits before and after.
            screen = new BaseScreen(new MainGame(), null, null) {
                @Override
                public void exitToMenu() {
                    exits++;
                }
            };
        }
        // As the loading screen sets them.
        GameAssets assets = GameAssets.getInstance();
        // Set on every call, so prefixes changed by one test cannot carry into the next.
        assets.setTexturePrefix("gfx/" + assets.getResolution() + "/");
        assets.setFontPrefix("fnt/");
        assets.setSoundPrefix("sounds/");
        return screen;
    }

    /**
     * Advances the match by seconds in steps of 20 ms.
     */
    static void run(Game game, float seconds) {
        // E.g. 0.5 seconds is about 25 updates of 0.02 s.
        for (float t = 0; t < seconds; t += 0.02f) {
            game.update(0.02f);
        }
    }

    /**
     * Runs the match until the deal is over and the player may act, at most 20 seconds.
     */
    static void untilPlayable(Game game) {
        // canInteract is checked before each update, so a game that is already playable is not
        // advanced at all.
        for (int i = 0; i < 1000 && !game.canInteract(); i++) {
            game.update(0.02f);
        }
        if (!game.canInteract()) {
            throw new AssertionError("the match never became playable");
        }
    }

    /**
     * Replaces the hand's cards with the given "value,suit" pairs, cards of the match's size.
     */
    static void hand(Hand hand, int... valueSuit) {
        Game game = hand.table;
        hand.clearCards();
        // Reads the array in pairs; an odd-length array makes the last suit lookup throw, and an
        // empty one leaves the hand empty.
        for (int i = 0; i < valueSuit.length; i += 2) {
            // Cards are created at (0, 0); layoutCards below gives them their places.
            hand.addCard(new Card(game.getCardImage(valueSuit[i], valueSuit[i + 1]), game.getCardBackImage(), 0, 0,
                    game.getCardWidth(), game.getCardHeight(), valueSuit[i], valueSuit[i + 1]));
        }
        // Cards still on their way keep their first place; once stopped they are laid out again.
        for (Card card : hand.getCards()) {
            card.stopAnimation();
        }
        hand.layoutCards();
    }

    /**
     * Puts a card of this value and suit face up on the table, without its effect.
     */
    static void table(Game game, int value, int suit) {
        // The value goes into v, vr and current.v and the suit into p, pr and current.p, with both
        // wait flags false, so the table takes the next play with no effect pending.
        game.getTable().load(new JsonReader().parse("{\"isWaitForFirstCard\":false,\"isWaitingForEffect\":false,"
                + "\"v\":" + value + ",\"vr\":" + value + ",\"p\":" + suit + ",\"pr\":" + suit
                + ",\"current\":{\"v\":" + value + ",\"p\":" + suit + "},\"used\":[]}"));
    }

    static Hand player(Game game, int index) {
        return game.players.get(index);
    }

    static List<Hand> players(Game game) {
        return game.players;
    }
}
