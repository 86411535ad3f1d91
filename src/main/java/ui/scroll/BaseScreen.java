package ui.scroll;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.input.GestureDetector;

import com.badlogic.gdx.math.Vector2;

import i1.h_2;

import p2.c_2;
import p2.d_2;

import r1.a_2;

/**
 * Base screen class providing common functionality and layout for game screens.
 * This class handles basic screen setup, input processing, and rendering management.
 */
public abstract class BaseScreen implements Screen, InputProcessor, GestureDetector.GestureListener {
    /** Reference to the main game instance */
    public h_2 game;
    /** Batch renderer for drawing textures */
    protected a_2 batch;
    /** Shape renderer for drawing geometric shapes */
    protected ShapeRenderer shapeRenderer;
    /** Orthographic camera for 2D rendering */
    protected OrthographicCamera camera;
    /** Viewport for managing aspect ratio and scaling */
    protected d_2 viewport;
    /** Input multiplexer for handling multiple input processors */
    protected InputMultiplexer inputMultiplexer;
    /** Longer side of the screen dimensions */
    protected final int longerSide;
    /** Shorter side of the screen dimensions */
    protected final int shorterSide;

    public BaseScreen(h_2 game, a_2 batch, ShapeRenderer shapeRenderer) {
        this.game = game;

        this.batch = batch;
        this.shapeRenderer = shapeRenderer;

        camera = new OrthographicCamera(getLongerSide(), getShorterSide());
        viewport = new c_2(getLongerSide(), getShorterSide(), camera);
        camera.translate(getLongerSide() / 2, getShorterSide() / 2);

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.a(new GestureDetector(this));
        inputMultiplexer.a(this);
        // Measured once from the display; being final, these keep their values after later
        // resizes.
        longerSide = Math.max(Gdx.b.getWidth(), Gdx.b.getHeight());
        shorterSide = Math.min(Gdx.b.getWidth(), Gdx.b.getHeight());
    }

    public int getScreenHeight() {
        return Gdx.b.getHeight();
    }

    public int getLongerSide() {
        return longerSide;
    }

    /**
     * Final, so subclasses react through onHide and cannot drop the call made before it.
     */
    @Override
    public final void d() {
        Gdx.d.e(inputMultiplexer);
        onHide();
    }

    @Override
    public void resize(int width, int height) {
        viewport.n(width, height);
        // Refits the camera to the new size with y pointing up from the bottom-left.
        camera.setToOrtho(false, width, height);
        camera.d();
    }

    @Override
    public void render(float delta) {
        // Scrolling is handled before drawing so each frame shows the updated position. The frame
        // delta is passed as the scroll amount.
        handleScroll(delta);
        renderFrame(batch, shapeRenderer, delta);
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public final boolean h(int screenX, int screenY, int pointer, int button) {
        // Screen y counts down from the top. It is flipped so handlers get y from the bottom: with
        // height 1080, screenY 80 gives 1000. Returning false leaves the event unhandled, so the
        // multiplexer keeps passing it on.
        onTouchDown(screenX, getScreenHeight() - screenY, pointer, button);
        return false;
    }

    @Override
    public boolean i(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public final boolean k(int screenX, int screenY, int pointer, int button) {
        // Same flip and same unhandled result as touch down.
        onTouchUp(screenX, getScreenHeight() - screenY, pointer, button);
        return false;
    }

    @Override
    public boolean l(float first, float second) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public void b() {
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

    public void renderOverlay(a_2 batch, ShapeRenderer shapeRenderer, float delta) {
    }

    public void renderUnderlay(a_2 batch, ShapeRenderer shapeRenderer, float delta) {
    }

    @Override
    public boolean q(float first, float second) {
        return false;
    }

    @Override
    public boolean m(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean s(int keycode) {
        return false;
    }

    @Override
    public boolean t(int keycode) {
        return false;
    }

    @Override
    public boolean u(float x, float y, int pointer, int button) {
        return false;
    }

    public abstract void renderScene(a_2 batch, ShapeRenderer shapeRenderer, float delta);

    protected void onShow() {
    }

    @Override
    public final void v() {
        onShow();
    }

    protected void onHide() {
    }

    @Override
    public void c() {
    }

    /**
     * Renders one frame of the scene to the screen.
     */
    protected void renderFrame(a_2 batch, ShapeRenderer shapeRenderer, float delta) {
        // clear screen with black background
        Gdx.g.glClearColor(0, 0, 0, 1);
        // Only the color buffer is cleared; depth and stencil keep their contents.
        Gdx.g.glClear(GL20.GL_COLOR_BUFFER_BIT);

        shapeRenderer.N(camera.f);
        batch.N(camera.f);

        batch.J();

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

    protected void onScroll(float amount) {
    }

    /**
     * The default only forwards to onScroll. An override that skips super cuts subclasses off from
     * onScroll.
     */
    protected void handleScroll(float amount) {
        onScroll(amount);
    }

    public int getShorterSide() {
        return shorterSide;
    }

    @Override
    public void n() {
    }

    public void onBack() {
    }
}
