/*
 * Wraps an OnlineGameController that it creates in its constructor and hands drawing, updates,
 * touches, flings and keys to it. Leaving the match disconnects through ConnectionManager and
 * returns to the main menu, after an interstitial ad when one is ready. Hiding the screen runs the
 * controller's saveIfAllowed through onBack.
 */
package game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import app.game.AdListener;
import app.game.StatusListener;
import app.game2.OnlineGameController;
import app.game3.ConnectionManager;
import game.manager.LanguageManager;

/**
 * Online match screen, for rooms and tournaments. Drawing, input and updates are forwarded to
 * OnlineGameController.
 */
public class OnlineGameScreen extends BaseScreen implements StatusListener {

	private OnlineGameController gameView;
	
	public OnlineGameScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer, boolean fromTournament) {
		super(game, batcher, shapeRenderer);
		gameView = new OnlineGameController(this);
		// The flag only changes the controller dialog's text to tournament_quit.
		if(fromTournament){
			gameView.getDialog().setText(LanguageManager.getString("tournament_quit"));
		}
	}

	@Override
	public boolean keyTyped(char character) {
		gameView.onKeyTyped(character);
		// The key goes to the controller first, then the base screen's own handling decides the
		// return value.
		return super.keyTyped(character);
	}
	
	@Override
	public void renderOverlay(Batch batcher, ShapeRenderer shapeRenderer, float alpha) {
		// The alpha argument is not passed on; the controller draws with the batch and shape
		// renderer alone.
		gameView.draw(batcher, shapeRenderer);
	}

	@Override
	protected void onHide() {
		// Hiding the screen saves through onBack.
		onBack();
	}

	@Override
	protected void onShow() {}
	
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
	public boolean onFling(float x, float y, int pointer) {
		gameView.onFling(x, y, pointer);
		// Returning false reports the fling as unhandled, whatever the controller did with it.
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		gameView.onKeyUp(keycode);
		// As with keyTyped, the result comes from the base screen.
		return super.keyUp(keycode);
	}
	
	@Override
	public void exitToMenu() {
		// Disconnects before any ad or screen change, so the connection is closed even while the
		// ad shows.
		ConnectionManager.getInstance().disconnect();
		if(getGame().isInterstitialReady()){
			// The listener waits for the ad to close before changing screen; onShown does nothing.
			getGame().setAdListener(new AdListener() {
				@Override
				public void onShown() {}
				@Override
				public void onAdClosed() {
					// Same target and argument as the branch without an ad.
					getGame().changeScreen(ScreenId.MAIN_MENU, 3);
				}
			});
			getGame().showInterstitialAd();
		}else{
			getGame().changeScreen(ScreenId.MAIN_MENU, 3);
		}
	}

	@Override
	public void onStatus(int status) {
		// Server status values are passed on unchanged to the report dialog.
		gameView.showReportDialog(status);
	}

	@Override
	public void onBack() {
		// Saves only once gameView has been assigned.
		if(gameView != null){
			gameView.saveIfAllowed();
		}
	}
}
