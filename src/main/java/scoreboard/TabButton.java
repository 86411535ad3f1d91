package scoreboard;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import ui.scroll.Widget;

import app.widget.NinePatchBox;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import text.Label;

import app.game3.AvatarFactory;

/**
 * A tab button used in the scoreboard screen to select between week,
 * month, and historical score views.
 *
 * <p>The parent screen switches the selection state through
 * {@link #select()} and {@link #deselect()}, so that only one tab is
 * selected at a time.</p>
 */
public class TabButton extends Widget {

	/** Frame used to draw the selected tab. */
	private NinePatchBox selectedBody;

	/** Frame used to draw the unselected tab. */
	private NinePatchBox unselectedBody;

	/** Text displayed inside the tab button. */
	private Label label;

	/** Listener notified when this tab is selected. */
	private TabListener listener;

	/** Selection state of the tab. */
	private boolean selected = false;

	/** Indicates whether a touch press started inside the tab. */
	private boolean pressed = false;

	/** Callback used by the scoreboard screen to react to tab selection changes. */
	public interface TabListener {
		/**
		 * Called when the tab has been selected after a complete press and release
		 * action inside the control.
		 */
		void onSelected(TabButton tab);
	}

	/**
	 * Constructs a scoreboard tab button.
	 *
	 * @param selectedFrame    frame drawn when the tab is selected
	 * @param unselectedFrame  frame drawn when the tab is not selected
	 * @param text             text displayed by the tab
	 * @param bounds           screen bounds of the tab button
	 */
	public TabButton(TextureRegion selectedFrame, TextureRegion unselectedFrame, String text, Rectangle bounds) {
		this.selectedBody = new NinePatchBox(selectedFrame, bounds);
		this.unselectedBody = new NinePatchBox(unselectedFrame, bounds);
		// Label offsets as worked numbers: with bounds.getHeight() at 80, the label sits 68 above
		// bounds.getY() and gets size 20.
		int px = (int)bounds.getX();
		int py = (int)(bounds.getY() + ((bounds.getHeight() * 85.f) / 100));
		int size = (int)((bounds.getHeight() * 25.f) / 100);

		// The font file is picked by pixel size, so a different tab height loads a different font.
		this.label = new Label(
				AvatarFactory.createSprite("Oswald_FT_%d.fnt",size),
				text, px, py, size,
				bounds.getWidth(), 1, false
		);
		// A new tab starts with the selected colour, so the owner must call deselect() on every
		// tab that should start unselected.
		label.setColor(Color.WHITE);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(Batch spriteBatch, ShapeRenderer camera, float deltaTime, float touchOffsetX, float touchOffsetY) {
		// Only the frame changes with selection; the same label is drawn on top of either frame.
		NinePatchBox body = isSelected() ? selectedBody : unselectedBody;
		body.render(spriteBatch, camera, deltaTime);
		label.render(spriteBatch, camera, deltaTime);
	}

	/**
	 * Handles a touch press on the tab.
	 *
	 * @param x screen X coordinate in pixels.
	 * @param y screen Y coordinate in pixels.
	 * @param pointer touch identifier.
	 * @param button pressed mouse or touch button.
	 * @return the result of the base handler.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Both frames share the same bounds, so testing selectedBody gives the same hit area in
		// either state.
		pressed = selectedBody.containsPoint(x, y);
		return super.touchDown(x, y, pointer, button);
	}

	/**
	 * Handles a touch release on the tab and notifies the selection listener when
	 * the press and release both happened inside the control.
	 *
	 * @param x screen X coordinate in pixels.
	 * @param y screen Y coordinate in pixels.
	 * @param pointer touch identifier.
	 * @param button pressed mouse or touch button.
	 * @return the result of the base handler.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Fires only for a press and a release that both land inside the frame. The tab does not
		// select itself; the listener must call select().
		if (pressed && selectedBody.containsPoint(x, y) && listener != null) {
			listener.onSelected(this);
		}

		// Cleared on every release, so a later release without a fresh press inside the tab never
		// fires.
		pressed = false;
		return super.touchUp(x, y, pointer, button);
	}

	/** Marks this tab as unselected and updates its label color. */
	public void deselect() {
		this.selected = false;
		label.setColor(Color.LIGHT_GRAY);
	}

	/** Marks this tab as selected and updates its label color. */
	public void select() {
		this.selected = true;
		label.setColor(Color.WHITE);
	}

	/**
	 * Checks whether this tab is currently selected.
	 *
	 * @return {@code true} if the tab is selected, {@code false} otherwise
	 */
	public boolean isSelected() { return this.selected; }

	/**
	 * Registers the listener notified after a tab is selected.
	 *
	 * @param listener callback to invoke when this tab is selected
	 */
	public void setListener(TabListener listener) { this.listener = listener; }
}
