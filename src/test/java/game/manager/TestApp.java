package game.manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A headless application whose preference stores are files in a fresh temporary folder, so tests
 * neither read nor write the user's own. restart() forgets the open stores and the managers, as a
 * new start of the game would.
 */
public final class TestApp extends HeadlessApplication {
    private static TestApp app;

    private final File prefsDir;
    private final ObjectMap<String, Preferences> stores = new ObjectMap<String, Preferences>();

    private TestApp(File prefsDir) {
        super(new ApplicationAdapter() {
        });
        this.prefsDir = prefsDir;
    }

    public static TestApp install() {
        if (app == null) {
            try {
                app = new TestApp(Files.createTempDirectory("prefs").toFile());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        Gdx.app = app;
        return app;
    }

    @Override
    public Preferences getPreferences(String name) {
        if (!stores.containsKey(name))
            stores.put(name, new HeadlessPreferences(Gdx.files.absolute(new File(prefsDir, name).getPath())));
        return stores.get(name);
    }

    public void restart() {
        stores.clear();
        PreferencesManager.resetInstance(true);
        TrophyManager.resetInstance(true);
    }

    public void wipe() {
        restart();
        for (File f : prefsDir.listFiles())
            f.delete();
    }
}
