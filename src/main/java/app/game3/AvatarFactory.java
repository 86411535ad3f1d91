/*
 * Loads a bitmap font whose resource name is built from a requested size snapped up to 16, 32, 48
 * or 64. The font comes back with its scale reset to 1 and color markup enabled.
 */
package app.game3;

import game.manager.GameAssets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public abstract class AvatarFactory {
    /**
     * Returns the first supported size at or above input, so 20 gives 32 and 16 stays 16. Anything
     * above 64, such as 100, is clamped to 64.
     */
    private static int roundUpSize(int input) {
        int[] supportedSizes = new int[]{16, 32, 48, 64};
        for (int i = 0; i <= supportedSizes.length - 1; i++) {
            if (supportedSizes[i] >= input) {
                return supportedSizes[i];
            }
        }

        return supportedSizes[supportedSizes.length - 1];
    }

    public static synchronized BitmapFont createSprite(String resource, int size) {
        size = roundUpSize(size);
        // The resource string is a format pattern that receives the snapped size.
        resource = String.format(resource, size);

        BitmapFont font = GameAssets.getInstance().getFont(resource);
        font.getData().setScale(1.0f);
        font.getData().markupEnabled = true;
        return font;
    }
}
