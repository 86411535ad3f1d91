/*
 * Builds enough of libGDX for screen and widget tests to run headless. install loads the natives,
 * makes one headless application, then swaps in fixed-size mock graphics and a mock input that
 * keeps its processor. region makes texture regions with no texture behind them, and
 * RecordingScreen writes each hook it gets into a log that tests compare as one string.
 */
package ui.scroll;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Test fixtures: an 800x480 display without a window, and texture regions that only report a
 * size (the widgets under test read sizes and split regions but draw nothing).
 */
public final class TestScreens {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    private TestScreens() {
    }

    public static void install() {
        // The camera's matrix code is native, and the gesture detector needs an application.
        GdxNativesLoader.load();
        // The HeadlessApplication constructor sets Gdx.app itself, so install, run before every
        // test, makes only the first one.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {
        });
        // Set after the application, whose constructor installs its own Gdx.graphics and Gdx.input
        // that these replace.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return WIDTH;
            }

            @Override
            public int getHeight() {
                return HEIGHT;
            }
        };
        Gdx.input = new MockInput() {
            private InputProcessor processor;

            @Override
            public void setInputProcessor(InputProcessor processor) {
                this.processor = processor;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
    }

    public static TextureRegion region(final int width, final int height) {
        // Only width, height and split are overridden; the no-argument constructor leaves the
        // texture unset.
        return new TextureRegion() {
            @Override
            public int getRegionWidth() {
                return width;
            }

            @Override
            public int getRegionHeight() {
                return height;
            }

            @Override
            public TextureRegion[][] split(int tileWidth, int tileHeight) {
                // Integer division drops partial tiles: region(30, 90).split(10, 20) gives 4 rows
                // of 3 tiles, each a 10x20 region.
                int rows = height / tileHeight, cols = width / tileWidth;
                TextureRegion[][] tiles = new TextureRegion[rows][cols];
                for (int r = 0; r < rows; r++)
                    for (int c = 0; c < cols; c++)
                        tiles[r][c] = region(tileWidth, tileHeight);
                return tiles;
            }
        };
    }

    /** A screen that records the hooks it receives. */
    public static class RecordingScreen extends BaseScreen {
        /**
         * Entries such as "down 100,400;" in arrival order, each ended by a semicolon.
         */
        public final StringBuilder log = new StringBuilder();

        public RecordingScreen() {
            // All three constructor arguments are null; the tests use only the hooks, show, hide
            // and the input multiplexer.
            super(null, null, null);
        }

        @Override
        public void renderScene(Batch batch, ShapeRenderer shapeRenderer, float delta) {
        }

        @Override
        protected void onShow() {
            log.append("show;");
        }

        @Override
        protected void onHide() {
            log.append("hide;");
        }

        @Override
        protected void onTouchDown(int x, int y, int pointer, int button) {
            log.append("down ").append(x).append(',').append(y).append(';');
        }

        @Override
        protected void onTouchUp(int x, int y, int pointer, int button) {
            log.append("up ").append(x).append(',').append(y).append(';');
        }
    }
}
