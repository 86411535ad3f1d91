/*
 * Drives a TrophyTracker through recorded results and checks, through TrophyManager, which
 * trophies unlock. Each recordStat0Event counts as a win that raises both the total (getStat0) and
 * the current run (getStat2). recordStat1Event breaks the run, so run trophies and total trophies
 * part ways.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.Before;
import org.junit.Test;

import game.manager.TestApp;
import game.manager.TrophyManager;

public class TrophyTrackerTest {
    private TestApp app;
    private TrophyTracker tracker;

    @Before
    public void setUp() {
        app = TestApp.install();
        app.wipe();
        // The unlock banner makes textures; a GL that does nothing lets it do so without a window.
        TestApp.installGl();
        // Called after the wipe, so the renewed tracker counts from zero; the later totals of 5
        // and 10 rely on that.
        tracker = TrophyTracker.getInstanceOrRenew(true);
    }

    private static boolean achieved(int id) {
        return TrophyManager.getInstance().isAchieved(id);
    }

    private void win(int times) {
        for (int i = 0; i < times; i++)
            tracker.recordStat0Event();
    }

    @Test
    public void streakTrophiesFollowTheWinsInARowAndTotalTrophiesTheWins() {
        win(1);
        assertTrue(achieved(0));
        assertFalse(achieved(3));

        win(1);
        // Two wins in a row, the first target the trophy list shows.
        assertTrue(achieved(3));

        // A loss ends the streak: three more wins make five in all but only three in a row.
        tracker.recordStat1Event();
        win(3);
        assertEquals(5, tracker.getStat0());
        assertEquals(3, tracker.getStat2());
        // A run of 3 is not enough for trophy 4; after two more wins the run is 5 and it unlocks.
        assertFalse(achieved(4));

        win(2);
        assertTrue(achieved(4));
        assertFalse(achieved(5));

        // Ten wins in all unlocks trophy 1, while the streak of 8 is still short of trophy 5.
        win(3);
        assertTrue(achieved(1));
        assertFalse(achieved(5));
    }
}
