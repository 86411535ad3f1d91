/*
 * Drives MainGame in a window through GameWindow.run with a list of steps (taps, key presses,
 * drags, idles, screen waits and checks), then asserts on the menu screens' state. That state is
 * read through UserPrefs and through private fields fetched by name with GameWindow.field. Each
 * test starts from cleared preferences, so sound, avatar, stats and achievements begin empty
 * unless a test writes them first with putPreferences. The helpers turn plain assertions into
 * steps, find the live rules list, place a tap inside a widget, and compare a trophy row's number,
 * hint text and closed flag.
 */
package app.desktop;

import static app.desktop.GameWindow.drag;
import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.key;
import static app.desktop.GameWindow.putPreferences;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tap;
import static app.desktop.GameWindow.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.MainGame;
import app.game3.UserPrefs;
import app.screen.tutorial.RuleRow;
import app.screen.tutorial.TutorialScreen;
import app.widget.ListItem;
import app.widget.ListView;

import cards.PanelWidget;

import com.badlogic.gdx.Input;

import game.screen.MainMenuScreen;
import game.screen.TrophyScreen;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import settings.AvatarPicker;
import settings.ConfigScreen;
import settings.SexSelector;

import text.Label;

import ui.scroll.ScrollList;
import ui.scroll.Widget;

/**
 * The menu screens in a window, opened from the main menu by taps on the 800x480 window. Menu buttons
 * (MainMenuScreen.buildMenu at height 480, y from the top): Play (400, 260), Rules (400, 328), Options (400, 395),
 * sound (42, 438), trophies (758, 438); section 1: Single player (400, 294).
 */
public class MenuScreensTest {
    @Before
    public void clearPreferences() {
        // Wiping the named stores before every test keeps a value saved by an earlier test, such
        // as the sound option, the avatar or trophy progress, out of the next test's assertions.
        GameWindow.clearPreferences("jconfig", "stats", "achievements");
    }

    @Test
    public void mainMenuSwitchesSectionsTogglesSoundAndGoesBackWithTheBackKey() {
        // A single tap on the sound button must leave getOptionSound at 2. The half-second idles
        // give each section change time before the next input arrives, and the closing Rules tap
        // is the proof that both BACK presses took effect.
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class),
                tap(42, 438),
                check(() -> assertEquals(2, UserPrefs.getOptionSound())),
                // Play opens section 1, Single player section 2; back twice returns to section 0, where Rules answers.
                tap(400, 260), idle(0.5f), tap(400, 294), idle(0.5f),
                key(Input.Keys.BACK), idle(0.5f), key(Input.Keys.BACK), idle(0.5f),
                tap(400, 328), screen(TutorialScreen.class));
    }

    @Test
    public void rulesOpenFromTheMenuAndTheListScrollsOnADrag() {
        // A one-element array lets the check lambda keep the scroll position read before the drag,
        // since a local captured by a lambda must be effectively final.
        float[] before = new float[1];
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class), tap(400, 328), screen(TutorialScreen.class),
                check(() -> {
                    // At least one RuleRow must be listed, so the list has rules content for the
                    // drag to move.
                    assertTrue(rulesList().getItems().stream().anyMatch(RuleRow.class::isInstance));
                    // The drag moves 150 pixels upward, from y 350 to y 200. The later check
                    // demands a gain of more than 100, so a list that ignores the drag or barely
                    // moves fails.
                    before[0] = rulesList().getScrollPosition();
                }),
                drag(400, 350, 400, 200),
                check(() -> assertTrue(rulesList().getScrollPosition() > before[0] + 100)),
                key(Input.Keys.BACK), screen(MainMenuScreen.class));
    }

    @Test
    public void configurationSavesSexAndAvatarAndShowsThemAfterARestart() {
        // The first run changes the choices through ConfigScreen. The second run starts a fresh
        // MainGame and reads the selectors back, so the values can only match if they were stored
        // in preferences.
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class), tap(400, 395), screen(ConfigScreen.class),
                // The right half of the sex selector is "woman"; the left half of the avatar steps back (1 -> 4).
                game -> tapIn(field(game.getScreen(), "sexSelector"), 0.75f),
                game -> tapIn(field(game.getScreen(), "avatarPicker"), 0.25f),
                check(() -> assertEquals("jdt_woman_4", UserPrefs.getAvatarKey())));
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class), tap(400, 395), screen(ConfigScreen.class),
                game -> {
                    // The stored key "jdt_woman_4" reads back as sex index 1 and avatar index 3,
                    // so the picker's index is one below the number in the key.
                    assertEquals(1, GameWindow.<SexSelector>field(game.getScreen(), "sexSelector").getIndex());
                    assertEquals(3, GameWindow.<AvatarPicker>field(game.getScreen(), "avatarPicker").getIndex());
                    return true;
                });
    }

    @Test
    public void trophiesShowProgressFromTheStats() throws IOException {
        // 7 wins (stat 0) with the first trophy unlocked, 1 win in a row (stat 2).
        putPreferences("stats", "0", "7", "2", "1");
        // Both stores are written before MainGame starts, so the trophy screen builds its rows
        // from these values on its first open.
        putPreferences("achievements", "id_0", "true");
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class), tap(758, 438), screen(TrophyScreen.class),
                game -> {
                    List<Widget> items = GameWindow.<ListView>field(game.getScreen(), "trophyList").getScroll().getItems();
                    // Fifteen rows are expected. Row 0 shows 7 wins against a goal of 1 and is
                    // unlocked by id_0, row 1 shows 7 of 10 and stays locked, and row 3 reads stat
                    // 2 as 1 of 2.
                    assertEquals(15, items.size());
                    assertTrophy(items.get(0), 1, "7/1", true);
                    assertTrophy(items.get(1), 2, "7/10", false);
                    assertTrophy(items.get(3), 4, "1/2", false);
                    return true;
                });
    }

    private static void assertTrophy(Widget item, int number, String progress, boolean unlocked) {
        // The row is cast to ListItem for its number, while the hint text and the flag are private
        // fields read by name. The unlocked argument is compared with the closed field, so closed
        // true is what an unlocked trophy shows here.
        assertEquals(number, ((ListItem) item).getIndex());
        assertEquals(progress, GameWindow.<Label>field(item, "hintLabel").getText());
        assertEquals(unlocked, (boolean) GameWindow.<Boolean>field(item, "closed"));
    }

    private static ScrollList rulesList() {
        // The list is looked up through MainGame.instance on every call rather than cached, so the
        // check after the drag reads the same live ScrollList that the drag moved.
        return GameWindow.<PanelWidget>field(MainGame.instance.getScreen(), "rulesPanel").getContent();
    }

    /** A tap at the middle height of the widget, at the given fraction of its width. */
    private static boolean tapIn(Widget widget, float fractionX) {
        // For a widget at x 100 with width 200 and fractionX 0.75, the tap lands at x 250; y is
        // the widget's vertical middle, truncated to int.
        int x = (int) (widget.getX() + widget.getWidth() * fractionX);
        int y = (int) (widget.getY() + widget.getHeight() / 2);
        return tapAt(x, y);
    }

    private static GameWindow.Step check(Runnable assertion) {
        // The step always answers true, so the assertion runs once; a failing assertion ends the
        // run with its AssertionError.
        return game -> {
            assertion.run();
            return true;
        };
    }
}
