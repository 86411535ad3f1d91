/*
 * Shows one of twelve localized messages in a banner 80% of the screen wide. It fades in, holds,
 * then fades out unless sticky. Callers choose a message by index through show, start or
 * showSticky, then call update and draw each frame.
 */
package app.cards;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import game.manager.LanguageManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import text.Label;

public class MessageBanner {

	private Label label;
	private boolean visible = false;
	private boolean fadingIn = false;
	private boolean fadingOut = false;
	private boolean sticky = false;
	/**
	 * Alpha from 0 to 1. A speed of 2.5 makes each fade take 0.4 s.
	 */
	private float progress;
	private float speed;
	private float elapsed;
	private Color tint;
	private String[] messages;
	
	public MessageBanner(Game game, BitmapFont font){
		int h = game.getScreenHeight() * 10 / 100;
		int w = game.getScreenWidth() * 80 / 100;
		int x = game.getScreenWidth() * 10 / 100;
		int y = game.getScreenHeight() * 55 / 100 + h;
		this.tint = new Color(1, 1, 1, 1);
		this.label = new Label(font, "-", x, y, h, w, 1, false);
		this.speed = 2.5f;
		
		// Event indexes passed to show select from this array; for example, 0 is the pass message
		// and 1 the last-card message.
		this.messages = new String[12];
		this.messages[1] = (LanguageManager.getString("game_last_card"));
		this.messages[0] = (LanguageManager.getString("game_pass"));
		this.messages[2] =(LanguageManager.getString("game_other_move"));	
		this.messages[3] =(LanguageManager.getString("game_player_skiped"));
		this.messages[4] =(LanguageManager.getString("game_change_clubs"));
		this.messages[5] =(LanguageManager.getString("game_change_cups"));
		this.messages[6] =(LanguageManager.getString("game_change_spades"));
		this.messages[7] =(LanguageManager.getString("game_change_gold"));
		this.messages[8] =(LanguageManager.getString("game_round_changed"));
		this.messages[9] =(LanguageManager.getString("game_penalized"));
		this.messages[10] = (LanguageManager.getString("game_win"));
		this.messages[11] = (LanguageManager.getString("game_lose"));
	}
	public boolean isVisible(){
		return visible;
	}
	public void draw(Batch batch, ShapeRenderer camera){
		if (!isVisible()) return;
		label.setAlpha(progress);
		label.setColor(tint);
		label.render(batch, camera, 0);
	}
	/**
	 * With no delay and not sticky, a message lasts about 1.4 s: 0.4 s fading in, a 0.6 s hold,
	 * and 0.4 s fading out.
	 */
	public void update(float delta){
		if (!isVisible()) return;
		if (fadingIn){
			progress += speed * delta;
			if (progress >= 1){
				progress = 1;
				fadingIn = false;
			}
		}
		else if (fadingOut){
			progress -= speed * delta;
			if (progress <= 0){
				progress = 0;
				fadingOut = false;
				visible = false;
			}
		}
		else{
			// a sticky message stays until it is replaced
			elapsed += delta;
			if (!sticky && elapsed >= .6f){
				fadingOut = true;
			}
		}
	}
	public void show(int event){
		start(event, 0);
	}
	/**
	 * The fade-in starts at once. A delay only makes elapsed start negative, which lengthens the
	 * hold. The sticky flag keeps whatever showSticky last set.
	 */
	public void start(int event, float delay){
		visible = true;
		this.elapsed = -delay;
		this.progress = 0;
		this.fadingIn = true;
		this.fadingOut = false;
		this.label.setText(messages[event]);
	}
	/**
	 * Also enlarges the label by 20% of its current scale.
	 */
	public void showSticky(int event, boolean isSticky){
		this.sticky = isSticky;
		start(event, 0);
		this.label.setScale(this.label.getScale() * 1.2f);
	}
}
