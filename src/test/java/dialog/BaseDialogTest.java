/*
 * Steps a BaseDialog through opening and closing with update times and touches fed in by hand,
 * checking when it is visible, when it is fully shown and when it takes touches.
 */
package dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import ui.scroll.TestScreens;

public class BaseDialogTest {
    private BaseDialog dialog;

    @Before
    public void setUp() {
        TestScreens.install();
        dialog = new BaseDialog(new TestScreens.RecordingScreen(), TestScreens.region(400, 300),
                TestScreens.region(30, 90), TestScreens.region(20, 40), TestScreens.region(20, 20), null);
    }

    @Test
    public void aDialogOpensAndClosesOverItsAnimation() {
        assertFalse(dialog.isVisible());
        assertFalse(dialog.touchDown(400, 240, 0, 0));

        dialog.show();
        assertTrue(dialog.isVisible());
        assertFalse(dialog.isShown());
        // The opening takes more than 0.1 s and no more than 0.2 s, so it is shown only after the
        // second step.
        dialog.update(0.1f);
        assertFalse(dialog.isShown());
        dialog.update(0.1f);
        assertTrue(dialog.isShown());
        // While open it is modal: every touch is taken.
        assertTrue(dialog.touchDown(5, 5, 0, 0));
        dialog.touchUp(5, 5, 0, 0);

        // The close button sits at the dialog's top-right corner: 176 + 448 * 0.98 by 72 + 336 * 0.98.
        assertTrue(dialog.touchDown(620, 405, 0, 0));
        dialog.touchUp(620, 405, 0, 0);
        assertTrue(dialog.isVisible());
        // After the close tap it stays visible until the close animation ends, which happens
        // within 0.2 s.
        dialog.update(0.2f);
        assertFalse(dialog.isVisible());
        // Once hidden, it lets touches pass.
        assertFalse(dialog.touchDown(400, 240, 0, 0));
    }
}
