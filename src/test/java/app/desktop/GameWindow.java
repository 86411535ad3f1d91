/*
 * Opens a real desktop window whose listener forwards each lifecycle call to MainGame and, after
 * every rendered frame, runs queued steps on the render thread. A step answering false is asked
 * again next frame; one answering true is removed and the next is tried in the same frame. run
 * blocks until the window closes, when the queue empties, the deadline passes or anything throws,
 * and then turns the first failure or any leftover steps into an AssertionError. The static
 * helpers build steps, tap at once in game coordinates, read private fields and write preference
 * files.
 */
package app.desktop;

import app.cards.CardDeck;
import app.cards.GameButton;
import app.game.MainGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Properties;

import ui.scroll.Widget;

/**
 * Runs the real MainGame in a libGDX desktop window (as DesktopLauncher does) and drives it from a test: each
 * step runs on the render thread after a frame until it answers true; then the next one runs.
 */
public class GameWindow implements ApplicationListener {
    /** The folder of the game's preference files (surefire moves user.home into target/). */
    public static final File PREFS = new File(System.getProperty("user.home"), ".prefs");

    public interface Step {
        /**
         * Called once per frame until it returns true; it runs on the render thread, so it may use
         * Gdx and the game directly.
         */
        boolean run(MainGame game);
    }

    private final MainGame game;
    private final Deque<Step> steps;
    /**
     * Wall-clock milliseconds after which the window closes even with steps left.
     */
    private final long deadline;
    /**
     * Only the first throwable is kept; later ones come from a loop already told to exit.
     */
    private Throwable failure;

    private GameWindow(MainGame game, float seconds, Step... steps) {
        this.game = game;
        this.steps = new ArrayDeque<>(Arrays.asList(steps));
        this.deadline = System.currentTimeMillis() + (long) (seconds * 1000);
    }

    public static void run(MainGame game, float seconds, Step... steps) {
        GameWindow window = new GameWindow(game, seconds, steps);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.disableAudio(true);
        // The Lwjgl3Application constructor runs the window's loop and returns only once it has
        // exited, so the checks below see the final state.
        new Lwjgl3Application(window, config);
        // Checked before leftover steps, so an exception is reported rather than the timeout it
        // caused.
        if (window.failure != null) throw new AssertionError(window.failure);
        if (!window.steps.isEmpty()) throw new AssertionError("timed out with " + window.steps.size() + " steps left");
    }

    /** Waits until the shown screen is of the given class. */
    public static Step screen(Class<?> type) {
        return game -> type.isInstance(game.getScreen());
    }

    /** A tap at window coordinates (y from the top, as input events come). */
    public static Step tap(int x, int y) {
        return game -> {
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
            return true;
        };
    }

    /** A tap at the middle of a widget, a game button or the deck (game coordinates), or of a scene2d actor. */
    public static boolean tapAt(Object target) {
        Vector2 middle;
        // Checked in this order; anything that is none of the first three is cast to a scene2d
        // Actor, so any other type fails with ClassCastException.
        if (target instanceof Widget) {
            Widget widget = (Widget) target;
            middle = new Vector2(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
        } else if (target instanceof GameButton) {
            Rectangle bounds = ((GameButton) target).getBounds();
            middle = new Vector2(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        } else if (target instanceof CardDeck) {
            CardDeck deck = (CardDeck) target;
            middle = new Vector2(deck.getDeckX(0) + deck.getCardWidth() / 2f, deck.getOriginY() + deck.getCardHeight() / 2f);
        } else {
            Actor actor = (Actor) target;
            // The actor's middle is turned from local into stage coordinates, which are then used
            // as game coordinates.
            middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        }
        // Runs at once rather than as a queued step, so it belongs on the render thread, for
        // instance inside a step; it always returns true.
        return tapAt((int) middle.x, (int) middle.y);
    }

    /** A tap at game coordinates (y from the bottom). */
    public static boolean tapAt(int x, int y) {
        // Flips y to window coordinates with the current graphics height; e.g. height 480 and game
        // y 100 give window y 380.
        return tap(x, Gdx.graphics.getHeight() - y).run(MainGame.instance);
    }

    /** A private field of the object's class or one of its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses; the first declaration of the
        // name wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked; a wrong T fails only where the caller uses the result.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static Step key(int keycode) {
        return game -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
            return true;
        };
    }

    /** The given steps in order, as one step (for a sequence shared by tests). */
    public static Step steps(Step... steps) {
        Deque<Step> left = new ArrayDeque<>(Arrays.asList(steps));
        return game -> {
            while (!left.isEmpty() && left.peek().run(game)) left.poll();
            return left.isEmpty();
        };
    }

    /** Types the text as key-typed events. */
    public static Step type(String text) {
        return game -> {
            for (char c : text.toCharArray()) {
                // Only keyTyped is sent, with no keyDown or keyUp.
                Gdx.input.getInputProcessor().keyTyped(c);
            }
            return true;
        };
    }

    /** A drag in ten moves from (x0, y0) to (x1, y1), window coordinates. */
    public static Step drag(int x0, int y0, int x1, int y1) {
        return game -> {
            Gdx.input.getInputProcessor().touchDown(x0, y0, 0, 0);
            for (int i = 1; i <= 10; i++) {
                // All twelve events go out within one frame; e.g. from x 0 to 100 the moves pass
                // 10, 20, … 100.
                Gdx.input.getInputProcessor().touchDragged(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0);
            }
            Gdx.input.getInputProcessor().touchUp(x1, y1, 0, 0);
            return true;
        };
    }

    /** Waits while the screens run this many seconds (frame steps capped at 1/30 s, as game.screen.BaseScreen does). */
    public static Step idle(float seconds) {
        float[] left = {seconds};
        // The array carries the seconds left between calls; each frame subtracts its delta capped
        // at 1/30 s, so a long stall counts as one short step.
        return game -> (left[0] -= Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f)) <= 0;
    }

    /** Deletes the named preference files. */
    public static void clearPreferences(String... names) {
        for (String name : names) {
            // The result of delete is ignored, so a missing file is no error.
            new File(PREFS, name).delete();
        }
    }

    /** Writes the named preference file with the given keys and values, in pairs. */
    public static void putPreferences(String name, String... keysAndValues) throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Taken in pairs; an odd count makes the last key's value lookup throw.
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        PREFS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(PREFS, name))) {
            // Written as a Java properties XML file, after PREFS has been created if it was
            // missing.
            properties.storeToXML(out, null);
        }
    }

    @Override public void create() {
        // Errors go through fail, so they reach run's caller instead of escaping the window's
        // loop.
        try { game.create(); } catch (Throwable t) { fail(t); }
    }

    @Override public void resize(int width, int height) { game.resize(width, height); }

    @Override public void render() {
        try {
            // Steps run after game.render, so they see the state of the frame just drawn.
            game.render();
            while (!steps.isEmpty() && steps.peek().run(game)) steps.poll();
        } catch (Throwable t) {
            fail(t);
        }
        // Also exits on the deadline; run then reports the steps still queued.
        if (steps.isEmpty() || System.currentTimeMillis() > deadline) Gdx.app.exit();
    }

    private void fail(Throwable t) {
        if (failure == null) failure = t;
        Gdx.app.exit();
    }

    @Override public void pause() { game.pause(); }
    @Override public void resume() { game.resume(); }
    @Override public void dispose() { game.dispose(); }
}
