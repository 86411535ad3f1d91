/*
 * Adapts Android SharedPreferences to the libGDX Preferences interface. Reads go straight to
 * SharedPreferences, while puts collect in one lazily created editor that flush applies and then
 * drops. A value that was put is not visible to the get methods until flush.
 */
package app.platform;

import android.content.SharedPreferences;

public class Preferences implements com.badlogic.gdx.Preferences {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Reuses one editor across puts so that a single flush applies them together.
     */
    private void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    @Override
    public int getInteger(String key, int def) {
        return prefs.getInt(key,def);
    }

    @Override
    public com.badlogic.gdx.Preferences putInteger(String key, int value) {
        ensureEditor();
        editor.putInt(key,value);
        return this;
    }

    @Override
    public String getString(String key) {
        // A missing key reads as an empty string here, not null.
        return prefs.getString(key,"");
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public void flush() {
        // With no pending puts, flush does nothing.
        if (editor != null) {
            // apply updates memory at once and writes to disk in the background; the next put
            // creates a new editor.
            editor.apply();
            editor = null;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key,value);
    }

    @Override
    public String getString(String key, String value) {
        return prefs.getString(key,value);
    }

    @Override
    public com.badlogic.gdx.Preferences putBoolean(String key, boolean value) {
        ensureEditor();
        editor.putBoolean(key,value);
        return this;
    }

    @Override
    public com.badlogic.gdx.Preferences putString(String key, String value) {
        ensureEditor();
        editor.putString(key,value);
        return this;
    }
}
