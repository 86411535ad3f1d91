/*
 * Resets the preferences, language, sound and trophy managers, each with resetInstance(true), then
 * disables keyboard state.
 */
package ui.scroll;

import game.manager.KeyboardState;
import game.manager.LanguageManager;
import game.manager.PreferencesManager;
import game.manager.SoundManager;
import game.manager.TrophyManager;

public final class RenderSettings {
    public static void configure() {
        PreferencesManager.resetInstance(true);
        LanguageManager.resetInstance(true);
        SoundManager.resetInstance(true);
        TrophyManager.resetInstance(true);
        KeyboardState.setEnabled(false);
    }
}
