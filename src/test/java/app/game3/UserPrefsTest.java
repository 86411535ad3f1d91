/*
 * Round-trips user settings and the login session through UserPrefs and app.restart(). The restart
 * drops the cached preference stores and managers, so every read after it comes from what was
 * written to the preference files.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import game.manager.LanguageManager;
import game.manager.TestApp;

public class UserPrefsTest {
    private TestApp app;

    @Before
    public void setUp() {
        app = TestApp.install();
        app.wipe();
    }

    @Test
    public void configurationSettingsAreReadBackAfterARestart() {
        // What the configuration screen writes.
        UserPrefs.setString(UserPrefs.KEY_USER_NAME, "Lola");
        UserPrefs.setInt("user_sex", 1);
        // Avatar 2 of sex 1 is read back below as the key jdt_woman_3.
        UserPrefs.setLocalAvatar(1, 2);
        UserPrefs.setInt("game_chat", 0);
        UserPrefs.setInt("game_penalization", 1);
        UserPrefs.setInt("game_limitpoints", 2);
        UserPrefs.setOptionSound(2);

        app.restart();

        assertEquals("Lola", UserPrefs.getUserName());
        assertEquals(1, UserPrefs.getUserSex());
        assertEquals("jdt_woman_3", UserPrefs.getAvatarKey());
        // Each default differs from the written value, so a value lost across the restart would
        // fail the check.
        assertEquals(0, UserPrefs.getInt("game_chat", 1));
        assertEquals(1, UserPrefs.getInt("game_penalization", 0));
        assertEquals(2, UserPrefs.getInt("game_limitpoints", 1));
        assertEquals(2, UserPrefs.getOptionSound());
    }

    @Test
    public void aSessionWithAnIdIsLoggedInAndClearingItLogsOut() {
        // Once these values are saved and the stores reloaded, both isLogged and isFacebookLogin
        // hold.
        UserPrefs.saveSession(57, "c0de", "Pepe", "fb_123", 1);
        app.restart();
        assertTrue(UserPrefs.isLogged());
        assertTrue(UserPrefs.isFacebookLogin());
        assertEquals(57, UserPrefs.getUserId());
        assertEquals("c0de", UserPrefs.getUserCode());

        UserPrefs.clearSession();
        app.restart();
        assertFalse(UserPrefs.isLogged());
        assertFalse(UserPrefs.isFacebookLogin());
        // -1 is the id reported once no session is saved.
        assertEquals(-1, UserPrefs.getUserId());
        // The name and avatar go back to their defaults.
        assertEquals(LanguageManager.getString("general_player_name"), UserPrefs.getUserName());
        assertEquals("jdt_man_1", UserPrefs.getAvatarKey());
    }
}
