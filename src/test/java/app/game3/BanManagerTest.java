/*
 * Checks how BanManager turns the remaining ban time into text, and how it applies a server ban
 * list. It also checks that ban end times are stored in the gbtemp preferences and that a fresh
 * instance reads them back.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import game.manager.LanguageManager;
import game.manager.TestApp;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BanManagerTest {

    @BeforeClass
    public static void startGdx() {
        TestApp.install();
    }

    @Before
    @After
    public void clearBans() {
        // Runs both before and after each test: gbtemp is cleared first, so the reset instance
        // finds no stored bans.
        Gdx.app.getPreferences("gbtemp").clear();
        BanManager.getInstanceOrReset(true);
    }

    @Test
    public void formatsHoursAndMinutes() {
        String hour = LanguageManager.getString("ban_hour");
        String minutes = LanguageManager.getString("ban_minutes");
        String minute = LanguageManager.getString("ban_minute");

        // An hour and a half: the hour part, a space, then the minutes.
        assertEquals("Baneado " + String.format(hour, 1L) + " " + String.format(minutes, 30L),
                BanManager.formatBanMessage("Baneado ", 90 * 60000L + 5000));
        // Less than a minute left still reads as one minute.
        assertEquals("Baneado " + String.format(minute, 1L), BanManager.formatBanMessage("Baneado ", 20000));
    }

    @Test
    public void bansExpireAndSurviveARestart() throws Exception {
        // The server sends remaining milliseconds.
        BanManager.getInstance().setBans(new JSONArray("[{\"type\":5,\"time_end\":60000},{\"type\":2,\"time_end\":-1000}]"));

        assertTrue(BanManager.getInstance().isBanned(BanType.ROOM_CREATE));
        long remaining = BanManager.getInstance().getRemainingTime(BanType.ROOM_CREATE);
        // A range rather than an exact value, since time passes between setting and reading.
        assertTrue(remaining > 50000 && remaining <= 60000);
        assertFalse(BanManager.getInstance().isBanned(BanType.CHAT));

        // A new instance reads the stored end times back.
        BanManager.getInstanceOrReset(true);
        assertTrue(BanManager.getInstance().isBanned(BanType.ROOM_CREATE));
        assertFalse(BanManager.getInstance().isBanned(BanType.CHAT));
    }
}
