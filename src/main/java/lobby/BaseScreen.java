/*
 * Base libGDX screen that owns a scene2d Stage and routes input through a multiplexer, where the
 * screen sees events before the stage. Touch events are converted to a bottom-left origin and
 * forwarded to overridable hooks. Each render frame clamps the delta, clears the screen and runs
 * tasks queued by postRunnable. It then updates and draws the stage, calls renderScene and
 * drawLayer for subclass drawing, and finally draws the shared notification banner on top.
 */
package lobby;

import app.game.MainGame;

import app.game3.NotificationBanner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;

public class BaseScreen implements Screen, InputProcessor {

    public final MainGame game;
    protected Stage stage;

    protected InputMultiplexer inputMultiplexer;
    private ArrayList<Runnable> pendingTasks;
    protected float frameTime;

    public BaseScreen(MainGame game) {
        this.game = game;
        stage = new Stage(new ScreenViewport(), game.stageBatch);
        // The screen is added before the stage, so it gets each event first; only onTouchDown's
        // result can keep the stage from seeing a touch down, since the other handlers here return
        // false.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(stage);
        pendingTasks = new ArrayList<Runnable>();
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void show () {
        // Reinstalling the multiplexer here returns input to this screen after another screen has
        // set its own processor.
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private int flipY(int y) {
        // libGDX reports touch y from the top edge; subtracting from the screen height gives y
        // from the bottom. Example: on a 720-pixel-tall screen, a touch at y = 100 reaches the
        // hooks as 620.
        return getScreenHeight() - y;
    }

    @Override
    public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        return onTouchDown(screenX, flipY(screenY), pointer, button);
    }

    public boolean onTouchDown (int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        onTouchUp(screenX, flipY(screenY), pointer, button);
        return false;
    }

    public void onTouchUp (int screenX, int screenY, int pointer, int button) {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        onTouchDragged(screenX, flipY(screenY), pointer);
        return false;
    }

    public void onTouchDragged (int screenX, int screenY, int pointer) {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK)
            onBackPressed();
        return false;
    }

    public void onBackPressed () {
        throw null;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render(float delta) {
        // The delta is capped at 1/30 s (about 0.033), so a long stall, such as a 0.5 s frame,
        // advances the stage and scene by only one 30 fps step.
        frameTime = Math.min(delta, 1f / 30f);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Tasks posted from other threads run here on the render thread; holding the same lock as
        // postRunnable keeps the list from changing while it is run and cleared.
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                for (Runnable pendingTask : pendingTasks) pendingTask.run();
                pendingTasks.clear();
            }
        }
        stage.act(frameTime);
        stage.draw();

        renderScene(frameTime);

        drawLayer(game.batch, game.shapeRenderer);

        // The banner is drawn last, inside its own begin/end pair, so it appears above the stage
        // and any subclass drawing.
        game.batch.begin();
        NotificationBanner notificationBanner = NotificationBanner.getInstance();
        notificationBanner.render(game.batch, game.shapeRenderer, frameTime);
        game.batch.end();
    }

    public void renderScene(float delta) {
        throw null;
    }

    public void drawLayer(Batch batch, ShapeRenderer camera) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

    public int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    public MainGame getGame(){
        return game;
    }

    /**
     * Queues work for the next render call from any thread; the task runs before that frame's
     * stage update.
     */
    public void postRunnable(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    public int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }
}
