/*
 * Checks LanguageManager's fallbacks by setting a language code that has no file of its own and
 * rebuilding the instance.
 */
package game.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LanguageManagerTest {

    @Before
    public void setUp() {
        TestApp.install();
    }

    @After
    public void tearDown() {
        // Clearing the language and rebuilding leaves the shared instance as the other tests
        // expect it.
        LanguageManager.language = null;
        LanguageManager.resetInstance(true);
    }

    @Test
    public void aLanguageWithoutItsOwnFileReadsTheDefaultFileAndUnknownKeysComeBackAsTheKey() {
        // There is no lang/lang_qq.xml, so lang/lang.xml is read.
        LanguageManager.language = "qq";
        LanguageManager.resetInstance(true);

        String play = LanguageManager.getString("menu_play");
        assertNotEquals("menu_play", play);
        assertTrue(play.length() > 0);
        // A written backslash-n in the file becomes a line break.
        assertTrue(LanguageManager.getString("rules_text").contains("\n"));
        // A key missing from the file returns the key itself rather than null.
        assertEquals("no_such_key", LanguageManager.getString("no_such_key"));
    }
}
