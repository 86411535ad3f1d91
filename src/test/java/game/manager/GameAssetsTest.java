/*
 * Checks which texture folder GameAssets picks for each screen height, by replacing Gdx.graphics
 * with a mock that reports only the given height.
 */
package game.manager;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

import org.junit.Before;
import org.junit.Test;

public class GameAssetsTest {

    @Before
    public void setUp() {
        TestApp.install();
    }

    private static String resolutionFor(final int height) {
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getHeight() {
                return height;
            }
        };
        // A new GameAssets rather than the shared one, so each call reads the height just set.
        return new GameAssets().getResolution();
    }

    @Test
    public void theScreenHeightPicksTheNearestFolderAndTiesGoToTheLargerOne() {
        assertEquals("low", resolutionFor(240));
        assertEquals("low", resolutionFor(399));
        // 400 and 640 are the first heights of med and high; 399 and 639 still fall below them.
        assertEquals("med", resolutionFor(400));
        assertEquals("med", resolutionFor(639));
        assertEquals("high", resolutionFor(640));
        assertEquals("high", resolutionFor(1080));
    }
}
