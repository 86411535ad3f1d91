package game.manager;

import i1.Gdx;

/**
 * enabled mirrors the last enable() or disable(). setEnabled alone does not call Gdx.d.g.
 */
public class AudioState {
    private static boolean enabled = false;

    public static void disable() {
        Gdx.d.g(false);
        setEnabled(false);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AudioState.enabled = enabled;
    }

    public static void enable() {
        Gdx.d.g(true);
        setEnabled(true);
    }
}
