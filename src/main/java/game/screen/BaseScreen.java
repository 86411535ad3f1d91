/*
 * Base screen that caps the step time, runs work queued by enqueueTask on the update thread, and
 * draws the shared notification banner. update stores the capped delta in frameTime, empties
 * pendingTasks under its lock and then calls the parent update. renderFrame passes that frameTime
 * where alpha was given.
 */
package game.screen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import app.game.MainGame;
import app.game3.NotificationBanner;

import java.util.ArrayList;

public abstract class BaseScreen extends ui.scroll.BaseScreen {

	private ArrayList<Runnable> pendingTasks;
	
	protected float frameTime;
	
	public BaseScreen(Game game, Batch batcher, ShapeRenderer shapeRenderer) {
		super(game, batcher, shapeRenderer);
		pendingTasks = new ArrayList<Runnable>();
	}
	
	@Override
	public void renderScene(Batch batcher, ShapeRenderer shapeRenderer, float alpha) {
		NotificationBanner.getInstance().render(batcher, shapeRenderer, alpha);
	}
	
	@Override
	protected void update(float delta) {
		// Frame time is capped at 1/30 s
		frameTime = Math.min(delta, 1/30.0f);
		
		// Tasks queued from other threads run here, on the update thread
		synchronized (pendingTasks) {
			if(!pendingTasks.isEmpty()){
				for(Runnable task : pendingTasks){
					task.run();
				}
				pendingTasks.clear();
			}
		}
		super.update(frameTime);
	}
		
	@Override
	protected void renderFrame(Batch batcher, ShapeRenderer shapeRenderer, float alpha){
		// alpha is dropped here, and frameTime stays zero until update first runs.
		super.renderFrame(batcher, shapeRenderer, frameTime);
	}
	
	/**
	 * @return {@link MainGame} instance.
	 */
	public MainGame getGame() {
		return (MainGame) game;
	}
	
	public void exitToMenu() {}
	
	/**
	 * Tasks run in the order they were added, at the next update and before the parent update.
	 */
	public void enqueueTask(Runnable task){
		synchronized (pendingTasks) {
			pendingTasks.add(task);
		}
	}

	@Override
	public boolean onTap(float x, float y) {
		return false;
	}
	
}
