/*
 * Wraps a TextButton in a fixed rectangle, forwarding touches, updates and drawing to it, and
 * relays its click to one Listener with this wrapper as the argument. Visibility lives in the
 * wrapped button: isShown asks it, and show leaves it alone when it already reports shown.
 */
package app.cards;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

import controls.Actor;
import controls.TextButton;

/**
 * A captioned button of the match (pass, last card, pick, back). It starts hidden; show
 * shows it, growing in or at once, and hide takes it away. Only a shown button is clicked.
 */
public class GameButton {

    public interface Listener {
        void onClick(GameButton button);
    }

    /**
     * Seconds a button takes to grow in.
     */
    private static final float SHOW_TIME = 0.15f;

    /**
     * The same rectangle is handed to the TextButton, so getBounds reports the area it draws and
     * tests.
     */
    private final Rectangle bounds;
    private final TextButton button;
    private Listener listener;

    public GameButton(Game game, TextureRegion body, BitmapFont font, String text, int x, int y, int w, int h) {
        bounds = new Rectangle(x, y, w, h);
        button = new TextButton(game.getApp(), body, null, font, text, bounds);
        button.setClickListener(new Actor.ClickListener() {
            @Override
            public void onClick(Actor actor) {
                // The listener is read at click time, so setListener may come after construction.
                if (listener != null) {
                    listener.onClick(GameButton.this);
                }
            }
        });
        button.deselectState(4);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void show() {
        show(false);
    }

    /**
     * Shows the button: at once when instantly is set (a restored game), else growing in.
     */
    public void show(boolean instantly) {
        // A shown button is left as it is, so repeated show calls do not restart the grow-in.
        if (button.isShown()) {
            return;
        }
        if (instantly) {
            button.selectState(3);
        } else {
            button.animateTo(3, SHOW_TIME);
        }
    }

    public void hide() {
        button.deselectState(4);
    }

    public boolean isShown() {
        return button.isShown();
    }

    /**
     * The touch methods return the TextButton's verdict, telling the caller whether the touch was
     * taken.
     */
    public boolean onTouchDown(int x, int y, int pointer, int button) {
        return this.button.touchDown(x, y, pointer, button);
    }

    public boolean onTouchDragged(int x, int y, int pointer) {
        return button.touchDragged(x, y, pointer);
    }

    public boolean onTouchUp(int x, int y, int pointer, int button) {
        return this.button.touchUp(x, y, pointer, button);
    }

    public void update(float delta) {
        button.update(delta);
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        button.render(batch, shapeRenderer, 0);
    }
}
