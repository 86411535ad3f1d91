/*
 * Gives tests one headless libGDX application per JVM whose preference stores are
 * HeadlessPreferences files in a temporary folder. install() creates it once and points Gdx.app at
 * it, and getPreferences caches one store per name. restart() drops those caches and resets
 * PreferencesManager and TrophyManager so the next use reads the files again; wipe() also deletes
 * the files. installGl() separately replaces Gdx.gl with a proxy that does nothing.
 */
package game.manager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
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
        // Created on the first call only; later calls reuse the same folder and stores but still
        // reset Gdx.app.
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

    /** Installs a GL that does nothing, so code that makes textures runs without a window. */
    public static void installGl() {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
    }

    @Override
    public Preferences getPreferences(String name) {
        // One object per name, so every caller sees the same values until restart clears the
        // cache.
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
        // Deletes only the files directly in the folder, which is all getPreferences creates.
        for (File f : prefsDir.listFiles())
            f.delete();
    }
}
