/*
 * Keeps game counters in the "stats" preferences section under keys "0" to "4" and unlocks
 * trophies when those counters, or counts passed in by callers, cross thresholds. Every unlock
 * goes through unlockTrophy. It stamps the current time, records the trophy with TrophyManager,
 * reports an event, appends the trophy to a "sndata" history string and then checks whether the
 * final trophy is now earned. Trophy ids are zero-based while the text keys are one-based, so id n
 * shows "trophy_{n+1}_title". Callers check isAchieved before showing a banner, so each trophy is
 * announced once.
 */
package app.game3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.game.GameEvent;
import app.game.MainGame;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import game.manager.GameAssets;
import game.manager.PreferencesManager;
import game.manager.LanguageManager;
import game.manager.TrophyManager;

public class TrophyTracker {

    private static TrophyTracker instance;

    public static TrophyTracker getInstance() {
        return getInstanceOrRenew(false);
    }

    /**
     * Passing true always replaces the singleton. Instances hold no fields, so old and new
     * references behave the same.
     */
    public static TrophyTracker getInstanceOrRenew(boolean renew) {
        if(instance==null || renew) instance = new TrophyTracker();
        return instance;
    }

    /**
     * Any failure while loading the atlas leaves the region null, and the banner is still shown
     * with its title and text.
     */
    private void showTrophyNotification(String t, String d) {
        TextureAtlas.AtlasRegion trophyRegion = null;
        try { trophyRegion = GameAssets.getInstance().getTextureAtlas2("trophies.atlas").findRegion("trophy"); }
        catch (Exception ignored) {}
        NotificationBanner.getInstance().show(trophyRegion, t, d);
    }

    /**
     * Besides counting its own event, this resets stat 2 to zero, which ends the run of
     * consecutive stat 0 events counted in recordStat0Event.
     */
    public void recordStat4Event() {
        int e4 = getStat4() + 1;
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(4), e4);
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(2), 0);
    }

    /**
     * Like recordStat4Event, this also resets the stat 2 run counter to zero.
     */
    public void recordStat1Event() {
        int e1 = getStat1() + 1;
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(1), e1);
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(2), 0);
    }

    /**
     * There is no threshold, so trophy id 6 is awarded on the first call and later calls only
     * increment the counter.
     */
    public void recordStat3Event() {
        int e3 = getStat3() + 1;
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(3), e3);

        if(!TrophyManager.getInstance().isAchieved(6)) {
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_7_title"), LanguageManager.getInstance().getString("trophy_7_msj"));
            unlockTrophy(6);
        }
    }

    /**
     * Only the highest band reached is checked. For example, overall 12 looks only at id 1, and
     * overall 150 only at id 2. Because overall rises by one per call, each band is normally
     * passed through on the way up.
     */
    public void recordStat0Event() {
        int overall = getStat0() + 1;
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(0), overall);

        if(overall >= 100) {
            // trophy 3. "overall 100"
            if (!TrophyManager.getInstance().isAchieved(2)) {
                showTrophyNotification(LanguageManager.getInstance().getString("trophy_3_title"), LanguageManager.getInstance().getString("trophy_3_msj"));
                unlockTrophy(2);
            }
        } else if(overall >= 10) {
            // trophy 2. "overall 10"
            if (!TrophyManager.getInstance().isAchieved(1)) {
                showTrophyNotification(LanguageManager.getInstance().getString("trophy_2_title"), LanguageManager.getInstance().getString("trophy_2_msj"));
                unlockTrophy(1);
            }
        } else if(overall >= 1) {
            // trophy 1. "first win"
            if(!TrophyManager.getInstance().isAchieved(0)) {
                showTrophyNotification(LanguageManager.getInstance().getString("trophy_1_title"), LanguageManager.getInstance().getString("trophy_1_msj"));
                unlockTrophy(0);
            }
        }

        // Stat 2 counts consecutive calls here since the last recordStat1Event or
        // recordStat4Event. For example, two calls in a row after a reset give e2 = 2 and trophy
        // id 3.
        int e2 = getStat2() + 1;
        PreferencesManager.getInstance().putInteger("stats", String.valueOf(2), e2);

        // Bands are 2-4 for trophy 3, 5-9 for trophy 4, and 10 or more for trophy 5. The returns
        // only end this method, since nothing follows the chain.
        if(e2 >= 10) {
            if(TrophyManager.getInstance().isAchieved(5)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_6_title"), LanguageManager.getInstance().getString("trophy_6_msj"));
            unlockTrophy(5);
        }
        else if(e2 >= 5) {
            if(TrophyManager.getInstance().isAchieved(4)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_5_title"), LanguageManager.getInstance().getString("trophy_5_msj"));
            unlockTrophy(4);
        }
        else if(e2 >= 2) {
            if(TrophyManager.getInstance().isAchieved(3)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_4_title"), LanguageManager.getInstance().getString("trophy_4_msj"));
            unlockTrophy(3);
        }
    }

    /**
     * Trophy id 19 is awarded once all ids 0 to 18 are achieved. unlockTrophy calls this after
     * every unlock, including id 19 itself, so the opening check is what stops a repeat once id 19
     * is recorded.
     */
    public void checkAllTrophiesUnlocked() {
        if(TrophyManager.getInstance().isAchieved(19)) return;
        boolean allUnlocked = true;
        for(int i=0;i<20;i++) {
            if (i==19) continue;
            // The loop stops at the first missing trophy, so at most one missing id is looked up
            // before giving up.
            if(TrophyManager.getInstance().isAchieved(i)) continue;
            allUnlocked = false;
            break;
        }
        if(allUnlocked) {
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_20_title"), LanguageManager.getInstance().getString("trophy_20_msj"));
            unlockTrophy(19);
        }
    }

    /**
     * Each stat getter reads its key from "stats" and returns 0 when the key has never been
     * stored.
     */
    public int getStat0() {
        return PreferencesManager.getInstance().getInteger("stats", String.valueOf(0), 0);
    }

    public int getStat1() {
        return PreferencesManager.getInstance().getInteger("stats", String.valueOf(1), 0);
    }

    public int getStat3() {
        return PreferencesManager.getInstance().getInteger("stats", String.valueOf(3), 0);
    }

    public int getStat2() {
        return PreferencesManager.getInstance().getInteger("stats", String.valueOf(2), 0);
    }

    public int getStat4() {
        return PreferencesManager.getInstance().getInteger("stats", String.valueOf(4), 0);
    }

    /**
     * The checkTrophyN methods compare a count from the caller with a fixed minimum and award id
     * N-1 once. Here 14 or more errs unlocks id 15, so 13 does nothing.
     */
    public void checkTrophy16(int errs) {

        if(errs >= 14) {
            if (TrophyManager.getInstance().isAchieved(15)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_16_title"), LanguageManager.getInstance().getString("trophy_16_msj"));
            unlockTrophy(15);
        }
    }

    /**
     * Twenty or more unlocks id 17.
     */
    public void checkTrophy18(int errs) {
        if(errs >= 20) {
            if (TrophyManager.getInstance().isAchieved(17)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_18_title"), LanguageManager.getInstance().getString("trophy_18_msj"));
            unlockTrophy(17);
        }
    }

    /**
     * Five or more unlocks id 8. checkTrophy19 uses the same minimum for id 18.
     */
    public void checkTrophy9(int errs) {
        if(errs >= 5) {
            if (TrophyManager.getInstance().isAchieved(8)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_9_title"), LanguageManager.getInstance().getString("trophy_9_msj"));
            unlockTrophy(8);
        }
    }

    /**
     * Ten or more unlocks id 7.
     */
    public void checkTrophy8(int errs) {

        if(errs >= 10) {
            if (TrophyManager.getInstance().isAchieved(7)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_8_title"), LanguageManager.getInstance().getString("trophy_8_msj"));
            unlockTrophy(7);
        }
    }

    public void checkTrophy19(int errs) {

        // errores = 5
        if(errs >= 5) {
            if (TrophyManager.getInstance().isAchieved(18)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_19_title"), LanguageManager.getInstance().getString("trophy_19_msj"));
            unlockTrophy(18);
        }
    }

    /**
     * One hundred or more unlocks id 16.
     */
    public void checkTrophy17(int errs) {
        if(errs >= 100) {
            if (TrophyManager.getInstance().isAchieved(16)) return;
            showTrophyNotification(LanguageManager.getInstance().getString("trophy_17_title"), LanguageManager.getInstance().getString("trophy_17_msj"));
            unlockTrophy(16);
        }
    }

    /**
     * Has no condition beyond the achieved check, so the first call always awards id 9.
     */
    public void checkTrophy10() {
        if(TrophyManager.getInstance().isAchieved(9)) return;
        showTrophyNotification(LanguageManager.getInstance().getString("trophy_10_title"), LanguageManager.getInstance().getString("trophy_10_msj"));
        unlockTrophy(9);
    }

    /**
     * Does not itself check isAchieved. Calling it twice for one id records and appends that id
     * twice.
     */
    public void unlockTrophy(int trophyId) {

        Date date = new Date(TimeUtils.millis());
        // The timestamp uses the device's default locale and time zone, so the stored text follows
        // device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = format.format(date);
        TrophyManager.getInstance().unlockAchievement(trophyId, formattedDate, true);

        // Reportamos el evento
        try { MainGame.instance.reportEvent(GameEvent.UNLOCK_ACHIEVEMENT, trophyId+""); }
        catch (Exception ignored) { }

        // Guardamos los trofeos logrados junto con su fecha
        PreferencesManager.getInstance().putBoolean("sndata", "enable", true);
        String data = PreferencesManager.getInstance().getString("sndata", "data", "");
        // Each unlock appends an "id,timestamp;" record. For example, id 6 adds "6," followed by
        // the formatted time and a semicolon. The string is never trimmed.
        data += String.format(Locale.getDefault(), "%d,%s;", trophyId, formattedDate);
        PreferencesManager.getInstance().putString("sndata", "data", data);

        // Called last, so the final trophy is checked only after this unlock has been recorded.
        checkAllTrophiesUnlocked();
    }
}
