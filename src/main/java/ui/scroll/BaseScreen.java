package ui.scroll;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.input.GestureDetector;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Base screen class providing common functionality and layout for game screens.
 * This class handles basic screen setup, input processing, and rendering management.
 */
public abstract class BaseScreen implements Screen, InputProcessor, GestureDetector.GestureListener {
    /** Reference to the main game instance */
    public Game game;
    /** Batch renderer for drawing textures */
    protected Batch batch;
    /** Shape renderer for drawing geometric shapes */
    protected ShapeRenderer shapeRenderer;
    /** Orthographic camera for 2D rendering */
    protected OrthographicCamera camera;
    /** Viewport for managing aspect ratio and scaling */
    protected Viewport viewport;
    /** Input multiplexer for handling multiple input processors */
    protected InputMultiplexer inputMultiplexer;
    /** Longer side of the screen dimensions */
    protected final int longerSide;
    /** Shorter side of the screen dimensions */
    protected final int shorterSide;

    public BaseScreen(Game game, Batch batch, ShapeRenderer shapeRenderer) {
        this.game = game;

        this.batch = batch;
        this.shapeRenderer = shapeRenderer;

        // Measured once from the display; being final, these keep their values after later
        // resizes. They come first: the camera and the viewport are sized from them.
        longerSide = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shorterSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        camera = new OrthographicCamera(getLongerSide(), getShorterSide());
        viewport = new StretchViewport(getLongerSide(), getShorterSide(), camera);
        camera.translate(getLongerSide() / 2, getShorterSide() / 2);

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(new GestureDetector(this));
        inputMultiplexer.addProcessor(this);
    }

    public int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    public int getLongerSide() {
        return longerSide;
    }

    /**
     * Final, so subclasses react through onShow and cannot drop the call made before it.
     */
    @Override
    public final void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
        onShow();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        // Refits the camera to the new size with y pointing up from the bottom-left.
        camera.setToOrtho(false, width, height);
        camera.update();
    }

    @Override
    public void render(float delta) {
        // The frame is updated before drawing so each frame shows the updated state.
        update(delta);
        renderFrame(batch, shapeRenderer, delta);
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Screen y counts down from the top. It is flipped so handlers get y from the bottom: with
        // height 1080, screenY 80 gives 1000. Returning false leaves the event unhandled, so the
        // multiplexer keeps passing it on.
        onTouchDown(screenX, getScreenHeight() - screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Same flip and same unhandled result as touch down.
        onTouchUp(screenX, getScreenHeight() - screenY, pointer, button);
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return onFling(velocityX, velocityY, button);
    }

    /**
     * A fling, with the velocities as the gesture detector gives them (y pointing down).
     */
    public boolean onFling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public void pause() {
        onPause();
    }

    protected void onPause() {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        // Same flip as touch down; the drag is never marked handled.
        onTouchDragged(screenX, getScreenHeight() - screenY, pointer);
        return false;
    }

    public void renderOverlay(Batch batch, ShapeRenderer shapeRenderer, float delta) {
    }

    public void renderUnderlay(Batch batch, ShapeRenderer shapeRenderer, float delta) {
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return onTap(x, y);
    }

    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    public abstract void renderScene(Batch batch, ShapeRenderer shapeRenderer, float delta);

    protected void onShow() {
    }

    @Override
    public final void hide() {
        onHide();
    }

    protected void onHide() {
    }

    @Override
    public void resume() {
    }

    /**
     * Renders one frame of the scene to the screen.
     */
    protected void renderFrame(Batch batch, ShapeRenderer shapeRenderer, float delta) {
        // clear screen with black background
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Only the color buffer is cleared; depth and stencil keep their contents.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.setProjectionMatrix(camera.combined);
        batch.setProjectionMatrix(camera.combined);

        batch.begin();

        renderUnderlay(batch, shapeRenderer, delta);

        // The overlay is drawn before the scene, so anything renderScene draws covers it.
        renderOverlay(batch, shapeRenderer, delta);

        // render the actual scene
        renderScene(batch, shapeRenderer, delta);

        // finish batch (and draw outstanding items) since this marks the end of
        // the render method
        batch.end();
    }

    /**
     * Called on touch down; y is measured from the bottom of the screen.
     */
    protected void onTouchDown(int x, int y, int pointer, int button) {
    }

    /**
     * Called on touch drag; y is measured from the bottom of the screen.
     */
    protected void onTouchDragged(int x, int y, int pointer) {
    }

    /**
     * Called on touch up; y is measured from the bottom of the screen.
     */
    protected void onTouchUp(int x, int y, int pointer, int button) {
    }

    protected void onUpdate(float delta) {
    }

    /**
     * Runs once per frame before drawing. The default only forwards to onUpdate, the per-frame
     * hook. An override that skips super cuts subclasses off from onUpdate.
     */
    protected void update(float delta) {
        onUpdate(delta);
    }

    public int getShorterSide() {
        return shorterSide;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pinchStop() {
    }

    protected void onBack() {
    }

    /**
     * Does what the back key does on this screen.
     */
    public void goBack() {
        keyUp(Input.Keys.BACK);
    }
}
