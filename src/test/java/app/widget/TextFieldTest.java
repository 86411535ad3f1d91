/*
 * Checks TextField's typing filter: typeChar does nothing while unfocused. When focused, only
 * allowed characters are kept, a space after a space is dropped, and input stops at the maximum
 * length.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Before;
import org.junit.Test;

import ui.scroll.TestScreens;

public class TextFieldTest {
    private TextField field;

    @Before
    public void setUp() {
        TestScreens.install();
        field = new TextField((BitmapFont) null, TestScreens.region(30, 30), "hint", 0, 0, 300, 50);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) field.typeChar(c);
    }

    @Test
    public void typingKeepsOnlyAllowedCharsUpToTheMaximumWithoutDoubleSpaces() {
        field.setMaxLength(6);
        field.setAllowedChars("abcÑ ");
        type("ab");
        assertEquals("", field.getText());

        field.setFocused(true);
        type(" a1b  cÑab");
        // From " a1b  cÑab", the leading space, the 1 and the second of the two spaces are
        // dropped, and the final b would exceed six characters.
        assertEquals("ab cÑa", field.getText());
    }
}
