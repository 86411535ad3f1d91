package game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import app.game.AdListener;

/**
 * Offline game against numBots bots.
 */
public class OfflineGameScreen extends BaseScreen {

	private app.cards.Game gameView;
	
	public OfflineGameScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer, int numBots){
		this(game, batcher, shapeRenderer, numBots, false);
	}
	
	public OfflineGameScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer, int numBots, boolean loadFromSave){
		super(game, batcher, shapeRenderer);
		// The controller gets this screen, numBots and the load-from-save flag. Drawing, input and
		// updates are all forwarded to it.
		gameView = new app.cards.Game(this, numBots, loadFromSave);
	}

	@Override
	public boolean keyTyped(char character) {
		gameView.onKeyTyped(character);
		return super.keyTyped(character);
	}
	
	@Override
	public void renderOverlay(Batch batcher, ShapeRenderer shapeRenderer, float alpha) {
		gameView.draw(batcher, shapeRenderer);
	}

	@Override
	protected void onHide() {
		// Hiding the screen saves through onBack.
		onBack();
	}

	@Override
	protected void onShow() {
		super.onShow();
	}

	@Override
	protected void onTouchDown(int screenX, int screenY, int pointer, int button) {
		gameView.onTouchDown(screenX, screenY, pointer, button);
	}

	@Override
	protected void onTouchDragged(int screenX, int screenY, int pointer) {
		gameView.onTouchDragged(screenX, screenY, pointer);
	}

	@Override
	protected void onTouchUp(int screenX, int screenY, int pointer, int button) {
		gameView.onTouchUp(screenX, screenY, pointer, button);
	}

	@Override
	protected void onUpdate(float delta) {
		gameView.update(delta);
	}

	@Override
	protected void update(float delta) {
		super.update(delta);
	}

	@Override
	public boolean onFling(float x, float y, int pointer) {
		gameView.onFling(x, y, pointer);
		// The touch is forwarded but never reported as handled.
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		gameView.onKeyUp(keycode);
		return super.keyUp(keycode);
	}
	
	@Override
	public void onBack() {
		// Saves only once gameView has been assigned.
		if(gameView != null){
			gameView.saveIfAllowed();
		}
	}
	
	@Override
	public void exitToMenu() {
		// Saved before the menu is built: the menu reads the save to offer "continue".
		onBack();
		// When an interstitial is ready, the menu change waits for the ad to close. Otherwise it
		// happens at once.
		if(getGame().isInterstitialReady()){
			getGame().setAdListener(new AdListener() {
				@Override
				public void onShown() {}
				@Override
				public void onAdClosed() {
					// Same target and argument as the branch without an ad.
					getGame().changeScreen(ScreenId.MAIN_MENU, 1);
				}
			});
			getGame().showInterstitialAd();
		}else{
			getGame().changeScreen(ScreenId.MAIN_MENU, 1);
		}
	}
	
	@Override
	public int getShorterSide() {
		return super.getShorterSide();
	}
}
