/*
 * Caches libGDX Preferences objects by file name and offers typed reads with caller-supplied
 * defaults, plus writes that flush immediately. Each file is opened through Gdx.app on first use
 * and reused after that.
 */
package game.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

public class PreferencesManager {
    private static PreferencesManager instance;

    /**
     * Keyed by preferences name; entries are never removed one by one, only dropped along with the
     * whole map on dispose.
     */
    private HashMap<String, Preferences> preferences;

    public PreferencesManager() {
        preferences = new HashMap<String, Preferences>();
    }

    // SINGLETON
    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    public static PreferencesManager resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    //region Dispose
    public void dispose() {
        try {
            // Clears the cache and the shared instance, so the next getInstance starts with an
            // empty map.
            preferences = null;
            instance = null;
        } catch (Exception e) {
            Gdx.app.log("LDPreferencesManager", "Error in dispose(): " + e.getMessage());
        }
    }

    //endregion

    public boolean getBoolean(String name, String key, boolean value) {
        // value is the default returned when key is absent.
        return getPreferences(name).getBoolean(key, value);
    }

    public int getInteger(String name, String key, int value) {
        return getPreferences(name).getInteger(key, value);
    }

    public Preferences getPreferences(String name) {
        Preferences pref;

        // The first request for a name opens it with Gdx.app.getPreferences and stores it; later
        // requests get the same object.
        if (preferences.containsKey(name)) {
            pref = preferences.get(name);
        } else {
            pref = Gdx.app.getPreferences(name);
            preferences.put(name, pref);
        }

        return pref;
    }

    public String getString(String name, String key, String value) {
        return getPreferences(name).getString(key, value);
    }

    public void putBoolean(String name, String key, boolean value) {
        Preferences p = getPreferences(name);
        p.putBoolean(key, value);
        // Flushing after each put writes to storage right away, at the cost of one write per
        // stored value.
        p.flush();
    }

    public void putInteger(String name, String key, int value) {
        Preferences p = getPreferences(name);
        p.putInteger(key, value);
        p.flush();
    }

    public void putString(String name, String key, String value) {
        Preferences p = getPreferences(name);
        p.putString(key, value);
        p.flush();
    }
}
