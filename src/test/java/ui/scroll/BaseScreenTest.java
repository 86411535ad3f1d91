/*
 * Checks BaseScreen through TestScreens.RecordingScreen on the fake 800x480 display in two ways.
 * Touches passed to touchDown and touchUp reach the onTouchDown and onTouchUp hooks with y counted
 * from the bottom, in time to click a button placed there. Show makes the screen's input
 * multiplexer Gdx's input processor and calls onShow, while hide calls onHide.
 */
package ui.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Before;
import org.junit.Test;

import controls.Actor;
import controls.Button;

public class BaseScreenTest {

    @Before
    public void setUp() {
        // Needed before any screen is built, since it supplies the 480 display height and the
        // input that show writes to.
        TestScreens.install();
    }

    @Test
    public void touchesReachHooksWithYFromTheBottomAndClickAButtonThere() {
        // A one-element array so the anonymous listener can change the count.
        final int[] clicks = {0};
        // Spans x 90 to 110 and y 390 to 410, so the flipped point (100, 400) falls inside.
        final Button button = new Button(null, null, null, null, new Rectangle(90, 390, 20, 20));
        button.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                clicks[0]++;
            }
        });
        TestScreens.RecordingScreen screen = new TestScreens.RecordingScreen() {
            @Override
            protected void onTouchDown(int x, int y, int pointer, int button2) {
                super.onTouchDown(x, y, pointer, button2);
                button.touchDown(x, y, pointer, button2);
            }

            @Override
            protected void onTouchUp(int x, int y, int pointer, int button2) {
                super.onTouchUp(x, y, pointer, button2);
                button.touchUp(x, y, pointer, button2);
            }
        };

        // Screen y 80 counts from the top of a 480-high display: 400 from the bottom.
        screen.touchDown(100, 80, 0, 0);
        screen.touchUp(100, 80, 0, 0);
        assertEquals("down 100,400;up 100,400;", screen.log.toString());
        assertEquals(1, clicks[0]);

        // The same point unflipped (y 400 from the top) misses the button.
        screen.touchDown(100, 400, 0, 0);
        // Read as 400 from the top, this becomes 80 from the bottom, well under the button's 390.
        screen.touchUp(100, 400, 0, 0);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void showInstallsInputAndCallsOnShowWhileHideCallsOnHide() {
        TestScreens.RecordingScreen screen = new TestScreens.RecordingScreen();
        screen.show();
        assertEquals("show;", screen.log.toString());
        assertSame(screen.inputMultiplexer, Gdx.input.getInputProcessor());
        screen.hide();
        assertEquals("show;hide;", screen.log.toString());
    }
}
