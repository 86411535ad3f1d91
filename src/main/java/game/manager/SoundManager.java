/*
 * Keeps a lazily created shared instance holding sound, music and volume settings, which start
 * enabled and at full volume.
 */
package game.manager;

import com.badlogic.gdx.Gdx;

public class SoundManager {
    private static SoundManager instance;

    private boolean soundEnabled = true;
    private boolean musicEnabled = true;
    private float volume = 1f;

    // SINGLETON
    public static SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public static SoundManager resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    //region Dispose
    public void dispose() {
        try {
            // Only the shared reference is cleared; the next getInstance creates an instance with
            // the default settings again.
            instance = null;
        } catch (Exception e) {
            Gdx.app.log("LDSoundManager", "Error in dispose(): " + e.getMessage());
        }
    }
}
