/*
 * Keeps the player's active bans as absolute end times per BanType. They are restored from
 * temporary preferences on construction and replaced whenever the server sends a new list. Callers
 * query isBanned or getRemainingTime, and the static helpers turn a remaining time into a
 * localized hours-and-minutes text. A separate map records which player ids were already notified,
 * held only in memory.
 */
package app.game3;

import java.util.HashMap;

import game.manager.LanguageManager;
import app.game.MainGame;
import org.json.JSONArray;
import org.json.JSONObject;

public class BanManager {
    private static BanManager instance;

    public static BanManager getInstance() {
        if (instance == null) {
            instance = new BanManager();
        }
        return instance;
    }

    /**
     * Resetting discards the instance, so the next one reloads bans from preferences and starts
     * with an empty notified map.
     */
    public static BanManager getInstanceOrReset(boolean needToReset) {
        if (needToReset && instance != null) {
            reset();
            instance = null;
        }
        return getInstance();
    }

    /**
     * End time in epoch milliseconds for each ban type currently known.
     */
    private HashMap<BanType, Long> banEnds = new HashMap<>();
    private HashMap<Long, Boolean> notified = new HashMap<>();

    public static void reset() {
        instance = null;
    }

    private BanManager() {
        // Stored end times are absolute, so entries already in the past are skipped while loading.
        // A malformed list is logged, and the bans read before the error are kept.
        String jsonResult = UserPrefs.getTemp("bans", null);
        if (jsonResult != null) {
            try {
                JSONArray bans = new JSONArray(jsonResult);
                for (int i = 0; i < bans.length(); i++) {
                    JSONObject ban = bans.getJSONObject(i);
                    BanType type = BanType.fromCode(ban.getInt("type"));
                    long bantime = ban.getLong("time_end");

                    if (bantime > System.currentTimeMillis()) {
                        banEnds.put(type, bantime);
                    }
                }
            } catch (Exception e) {
                MainGame.log("BanManager", "Exception in BanManager: (" + e.getClass().getSimpleName() + ") " + e.getMessage());
            }
        }
    }

    /**
     * Zero when no ban is recorded. An expired entry still present gives a negative value, since
     * only isBanned removes it.
     */
    public long getRemainingTime(BanType type) {
        if (banEnds.containsKey(type)) {
            return (banEnds.get(type) - System.currentTimeMillis());
        }
        return 0;
    }

    /**
     * An expired entry is removed when found, so a later getRemainingTime returns 0 for it.
     */
    public boolean isBanned(BanType type) {
        if (banEnds.containsKey(type)) {
            if (banEnds.get(type) > System.currentTimeMillis()) {
                return true;
            }
            banEnds.remove(type);
        }
        return false;
    }

    public boolean isNotified(long playerId) {
        if (notified.containsKey(playerId)) {
            return true;
        }
        return false;
    }

    public void markNotified(long playerId) {
        notified.put(playerId, true);
    }

    /**
     * Minutes within the hour: 5,400,000 ms is 90 whole minutes, giving 30.
     */
    public static long minutesPart(long millis) {
        long TimeInMin = (long) (millis / 60000f);
        return TimeInMin % 60;
    }

    /**
     * Whole hours: 5,400,000 ms is 1.5 hours, floored to 1.
     */
    public static long hoursPart(long millis) {
        return (long) Math.floor(millis / 60000f / 60f);
    }

    /**
     * Replaces all bans and does not keep NONE entries. The adjusted array is saved, so the
     * constructor later reads absolute end times.
     */
    public void setBans(JSONArray bans) {
        try {
            banEnds.clear();
            for (int i = 0; i < bans.length(); i++) {
                JSONObject ban = bans.getJSONObject(i);
                long bantime = ban.getLong("time_end");

                BanType type = BanType.fromCode(ban.getInt("type"));

                // The server sends the remaining time; it is stored as an absolute end time
                if (type != BanType.NONE) {
                    bantime += System.currentTimeMillis();
                    ban.put("time_end", bantime);
                    banEnds.put(type, bantime);
                }
            }
            UserPrefs.setTemp("bans", bans.toString());
        } catch (Exception e) {
            MainGame.log("BanManager", "Exception in setData: (" + e.getClass().getSimpleName() + ") " + e.getMessage());
        }
    }

    /**
     * Appends the localized time to message and shows it in a banner. For example, 5,400,000 ms
     * adds the singular hour text for 1 and the plural minutes text for 30.
     */
    public static void showBanNotification(String message, long timeRemaining) {
        long hours = BanManager.hoursPart(timeRemaining);
        long minutes = BanManager.minutesPart(timeRemaining);

        // A ban with under a minute left, e.g. 20 seconds, is shown as 1 minute rather than 0.
        if (hours == 0 && minutes == 0) minutes = 1;

        if (hours > 0) {
            message += hours > 1 ? String.format(LanguageManager.getString("ban_hours"), hours) : String.format(LanguageManager.getString("ban_hour"), hours);
            message += " ";
        }
        message += minutes != 1 ? String.format(LanguageManager.getString("ban_minutes"), minutes) : String.format(LanguageManager.getString("ban_minute"), minutes);

        NotificationBanner.getInstance().show(null, LanguageManager.getString("ban_notification_title"), message);
    }

    /**
     * Builds the same text as showBanNotification but returns it instead of showing it.
     */
    public static String formatBanMessage(String banMsg, long timeRemaining) {
        long hours = BanManager.hoursPart(timeRemaining);
        long minutes = BanManager.minutesPart(timeRemaining);

        if (hours == 0 && minutes == 0) minutes = 1;

        if (hours > 0) {
            banMsg += hours > 1 ? String.format(LanguageManager.getString("ban_hours"), hours) : String.format(LanguageManager.getString("ban_hour"), hours);
            banMsg += " ";
        }
        banMsg += minutes != 1 ? String.format(LanguageManager.getString("ban_minutes"), minutes) : String.format(LanguageManager.getString("ban_minute"), minutes);

        return banMsg;
    }
}
