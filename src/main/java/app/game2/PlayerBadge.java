/*
 * Avatar badge for one player: an avatar image centred on (x, y), a name label, and a small
 * countdown arc near the avatar's corner, all scaled from size. draw() advances and paints the
 * countdown. A press and a release both inside the avatar open the report dialog for the player's
 * id when the owning game is an OnlineGameController. The touch handlers always return false, so
 * they never consume the event.
 */
package app.game2;

import app.cards.Game;
import app.game3.AvatarFactory;
import cards.ImageWidget;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import text.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class PlayerBadge {

    /**
     * Null unless the owning game is an OnlineGameController. In that case touchUp() does nothing.
     */
    private OnlineGameController parent;

    private ImageWidget label;

    private Label text;

    private CountdownArc indicator;

    private PlayerInfo counter;

    /**
     * Set by a press inside the avatar and cleared by the next release.
     */
    private boolean pressed = false;

    /**
     * parent must not be null, since getApp() is called on it whatever its type.
     */
    public PlayerBadge(Game parent, int id, String avatarUrl, String name, int x, int y, int size) {

        if (parent instanceof OnlineGameController)
            this.parent = (OnlineGameController) parent;

        this.label = new ImageWidget(avatarUrl, x - (size / 2), y - (size / 2), size);
        // Uses integer math with a floor of 10: a size of 100 gives 24.
        float textSize = Math.max(10, size * 24 / 100);

        // Long names are truncated and marked with "..."
        if (name.length() > 12) {
            // A 14-character name like "abcdefghijklmn" becomes "abcdefghij...", which is 13
            // characters.
            name = name.substring(0, 12 - 2) + "...";
        }

        // The label starts at x - size and is 2 * size wide, so it is centred on the avatar.
        this.text = new Label(
            AvatarFactory.createSprite("text_special.fnt", (int) textSize),
            name,
            x - (size / 2) - (size / 2),
            (int)(y - (size / 2) - (textSize / 2.4f)),
            textSize,
            size * 2,
            1,
            false);
        this.text.setColor(Color.WHITE);
        // With a size of 120, iconSize is 20 and the arc sits at (x + 34, y - 34).
        int iconSize = size / 6;

        this.indicator = new CountdownArc(
                parent.getApp(),
                x - (size / 2) + size - iconSize - iconSize / 3,
                y - (size / 2) + iconSize + iconSize / 3,
                iconSize,
                30,
                null
        );

        this.counter = new PlayerInfo();
        this.counter.setListener(label);
        this.counter.setTag(String.valueOf(id));
        this.counter.setPlayerId(id);

    }
    public void stopCountdown() {
        indicator.stop();
    }

    public void startCountdown() {
        indicator.reset();
    }

    public void showFullCountdown() {
        indicator.start();
    }

    /**
     * The countdown ticks inside draw(), so it advances only while the badge is drawn.
     */
    public void draw(Batch batch, ShapeRenderer camera, float delta) {
        label.drawSelf(batch);
        camera.setColor(Color.LIGHT_GRAY);
        indicator.tick(delta);
        indicator.render(batch, camera);
        camera.setColor(Color.BLACK);
        this.text.render(batch, camera, delta);
    }

    public boolean touchDown(float x, float y) {
        if (this.label.contains((int) x, (int) y)) {
            this.pressed= true;
        }
        return false;
    }

    public boolean touchUp(float x, float y) {
        if (!this.pressed) return false;

        this.pressed = false;
        if (this.label.contains((int) x, (int) y)) {
            if (this.parent != null) {
                this.parent.showReportDialog(this.counter.getPlayerId());
            }
        }
        return false;

    }
}
