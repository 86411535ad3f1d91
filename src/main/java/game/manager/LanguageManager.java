/*
 * Loads a table of UI strings from an XML file chosen by language code and serves lookups from one
 * lazily created shared instance. The language is the static override if it is set, otherwise the
 * system locale. It is read only when the instance is constructed, so changing it later requires
 * resetInstance(true).
 */
package game.manager;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Locale;

public class LanguageManager {
    public static String language = null;
    private static LanguageManager instance;

    private HashMap<String, String> strings;

    public LanguageManager() {
        String languageName = (language != null) ? language : getSystemLanguage();

        String fileName = "lang/lang_" + languageName + ".xml";
        strings = new HashMap<String, String>();

        try {
            FileHandle file;
            if (Gdx.files.internal(fileName).exists()) {
                file = Gdx.files.internal(fileName);
            } else {
                file = Gdx.files.internal("lang/lang.xml");
            }

            XmlReader xml = new XmlReader();
            XmlReader.Element root = xml.parse(file.reader("UTF-8"));
            Array<XmlReader.Element> childs = root.getChildrenByName("string");

            String key, value;

            for (int i=0; i<childs.size; i++) {
                key = childs.get(i).getAttribute("key");
                // A two-character backslash-n sequence in a value becomes a real newline, and a
                // later string with the same key replaces an earlier one.
                value = childs.get(i).getAttribute("value").replace("\\n", "\n");
                strings.put(key, value);
            }
        } catch (Exception e) {
            // Any error keeps the entries already stored; lookups for the remaining keys fall back
            // to their names.
            Gdx.app.log("LenguageManager", "Error in LenguageManager(): " + e.getMessage());
        }
    }

    public static String getSystemLanguage() {
        // The lowercased language code of the default Locale, for example en.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    // SINGLETON
    public static LanguageManager getInstance() {
        if (instance == null)
            instance = new LanguageManager();
        return instance;
    }

    public static LanguageManager resetInstance(boolean dispose) {
        if (dispose && instance != null)
            instance.dispose();
        return getInstance();
    }

    public static String getString(String name) {
        return getInstance().lookup(name);
    }

    //region Dispose
    public void dispose() {
        try {
            this.strings = null;
            instance = null;
        } catch (Exception e) {
            Gdx.app.log("LenguageManager", "Error in dispose(): " + e.getMessage());
        }
    }
    //endregion

    public String lookup(String name) {
        // A missing key returns the name itself, so untranslated text still shows something.
        String codedName = this.strings.get(name);
        if (codedName == null)
            codedName = name;
        return codedName;
    }

}
