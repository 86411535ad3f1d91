/*
 * Runs a card-game screen by passing every touch, key, fling, update tick and overlay draw to a
 * controller that the constructor builds as a TutorialController bound to this screen. Key events
 * go to the controller first and then to the base screen's handling. A fling goes to the
 * controller and always reports false. Showing the screen and going back both ask the controller
 * to save if it allows.
 */
package game.screen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import app.tutorial.TutorialController;

public class GameScreen extends BaseScreen {

    /**
     * Typed as the general game controller but always built as a TutorialController here; it stays
     * null until the constructor assigns it.
     */
    private app.cards.Game controller;

    public GameScreen(Game game, Batch batch, ShapeRenderer camera) {
        super(game, batch, camera);
        this.controller = new TutorialController(this);
    }

    @Override
    public boolean keyTyped(char character) {
        controller.onKeyTyped(character);
        return super.keyTyped(character);
    }

    @Override
    public void renderOverlay(Batch batch, ShapeRenderer camera, float delta) {
        controller.draw(batch, camera);
    }

    @Override
    protected void onShow() {
        // Asks the controller to save each time the screen is shown; the tutorial never saves.
        onBack();
    }

    @Override
    protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
        controller.onTouchDown(screenX, screenY, pointer, button);
    }

    @Override
    protected void onTouchDragged(int screenX, int screenY, int pointer) {
        controller.onTouchDragged(screenX, screenY, pointer);
    }

    @Override
    protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
        controller.onTouchUp(screenX, screenY, pointer, button);
    }

    @Override
    protected void onUpdate(float amountY) {
        controller.update(amountY);
    }

    @Override
    public void exitToMenu() {
        // Leaves for the main menu without asking the controller first.
        getGame().setScreen(ScreenId.MAIN_MENU);
    }

    @Override
    public boolean onFling(float x, float y, int pointer) {
        controller.onFling(x, y, pointer);
        // Returns false without consulting the base class, unlike keyTyped and keyUp, which return
        // the base result.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        controller.onKeyUp(keycode);
        return super.keyUp(keycode);
    }

    @Override
    public void onBack() {
        // A call that arrives before the constructor assigns the controller skips the save instead
        // of failing.
        if (controller != null) {
            controller.saveIfAllowed();
        }
    }
}
