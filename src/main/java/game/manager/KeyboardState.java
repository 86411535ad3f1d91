/*
 * Holds one static flag for the whole program about the on-screen keyboard; enable and disable
 * show or hide the keyboard through Gdx.input and then set the flag.
 */
package game.manager;

import com.badlogic.gdx.Gdx;

/**
 * enabled mirrors the last enable() or disable(). setEnabled alone does not call
 * Gdx.input.setOnscreenKeyboardVisible.
 */
public class KeyboardState {
    private static boolean enabled = false;

    public static void disable() {
        Gdx.input.setOnscreenKeyboardVisible(false);
        setEnabled(false);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        KeyboardState.enabled = enabled;
    }

    public static void enable() {
        Gdx.input.setOnscreenKeyboardVisible(true);
        setEnabled(true);
    }
}
