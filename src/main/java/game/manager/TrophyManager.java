/*
 * Records achievements in the preferences file named achievements through PreferencesManager. Each
 * id maps to a boolean key id_<id> and a string key date_<id>, for example id_7 and date_7 for id
 * 7.
 */
package game.manager;

import com.badlogic.gdx.Gdx;

public class TrophyManager {
    private static TrophyManager instance;

    private PreferencesManager preferences;

    // SINGLETON
    public static TrophyManager getInstance() {
        if (instance == null)
            instance = new TrophyManager();
        return instance;
    }

    public static TrophyManager resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    public TrophyManager() {
        // Takes the PreferencesManager shared instance once, at construction.
        preferences = PreferencesManager.getInstance();
    }

    //region Dispose
    public void dispose() {
        try {
            instance = null;
        } catch (Exception e) {
            Gdx.app.log("LDTrophyManager", "Error in dispose(): " + e.getMessage());
        }
    }

    public boolean isAchieved(int id) {
        return preferences.getBoolean("achievements", "id_"+id, false);
    }

    public void unlockAchievement(int id, String date, boolean unlock) {
        // Writes unlock as given, so false clears the achievement, and the date is stored either
        // way; each put flushes separately.
        preferences.putBoolean("achievements", "id_"+id, unlock);
        preferences.putString("achievements", "date_"+id, date);

    }
}
