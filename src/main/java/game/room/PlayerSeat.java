/*
 * Keeps a seat's own x, y and size instead of a rectangle and moves its avatar and name label with
 * them. setX only sets a target. update walks x toward that target at a fixed speed, and after
 * startLeaving it also lowers alpha. draw reads x, alpha and the confirm flags. The touch methods
 * track a press on the avatar square and call RoomScreen.onStatus with the seat id on a release
 * inside it. Once a leaving seat has fully faded, draw shows nothing.
 */
package game.room;

import app.game3.AvatarFactory;
import cards.ImageWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import text.Label;
import ui.scroll.Widget;

/**
 * One player in the room: the avatar with the name under it. The seat slides to the x it is
 * given, shows whether the player still has to confirm or has confirmed, and fades out when the
 * player leaves. A tap on the avatar asks the screen for the player's stats.
 */
public class PlayerSeat extends Widget {

    private static final float MOVE_TIME = 0.25f;
    private static final float LEAVE_TIME = 0.3f;

    private RoomScreen screen;
    private int id;
    private ImageWidget avatar;
    private Label nameLabel;

    private float x;
    private float targetX;
    private float y;
    private float nameY;
    /**
     * Used as both width and height, so the seat's touch area is a square as wide as the bounds.
     */
    private float size;
    private float speed;

    private boolean confirmRequested = false;
    private boolean confirmed = false;
    private boolean leaving = false;
    private boolean pressed = false;
    private float alpha = 1f;

    public PlayerSeat(RoomScreen screen, int id, String name, String avatarKey, Rectangle bounds) {
        this.screen = screen;
        this.id = id;
        this.x = this.targetX = bounds.x;
        this.y = bounds.y;
        this.size = bounds.width;
        // A seat crosses its own width in MOVE_TIME.
        this.speed = bounds.width / MOVE_TIME;

        avatar = new ImageWidget(avatarKey, (int) x, (int) y, (int) size);

        // The name font size is 16% of the bounds' height, at least 10: a height of 100 gives 16,
        // and a height of 50 gives 8, raised to 10.
        int fontSize = Math.max(10, (int) (bounds.height * 16 / 100));
        // The name sits under the avatar, centred on the seat's width.
        nameY = y - fontSize * 30 / 100;
        nameLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize), name, x, nameY, fontSize, size, 1, false);
        nameLabel.setColor(Color.BLACK);
    }

    public int getId() {
        return id;
    }

    /**
     * The seat slides to x over the next frames.
     */
    public void setX(int x) {
        targetX = x;
    }

    public void requestConfirm() {
        confirmRequested = true;
        confirmed = false;
    }

    public void setConfirmed() {
        confirmed = true;
    }

    public void resetConfirm() {
        confirmRequested = false;
        confirmed = false;
    }

    public void startLeaving() {
        leaving = true;
        pressed = false;
    }

    /**
     * False once a leaving seat has faded out.
     */
    public boolean isActive() {
        return !leaving || alpha > 0f;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        return size;
    }

    @Override
    public float getHeight() {
        return size;
    }

    @Override
    public void update(float delta) {
        if (x != targetX) {
            float step = speed * delta;
            // Snapping when the remaining gap is within one step avoids overshooting: with width
            // 100 the speed is 400, so a 0.016 s frame moves 6.4.
            if (Math.abs(targetX - x) <= step) {
                x = targetX;
            } else {
                x += Math.signum(targetX - x) * step;
            }
            // The avatar and name are moved only when x changes, so a resting seat leaves them
            // alone.
            avatar.setPosition(x, y);
            nameLabel.setPosition(x, nameY);
        }

        if (leaving && alpha > 0f) {
            // Alpha drops by delta/LEAVE_TIME, reaches 0 after 0.3 s of frames and stays there.
            alpha = Math.max(0f, alpha - delta / LEAVE_TIME);
        }
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer, float delta, float offsetX, float offsetY) {
        if (!isActive()) return;

        // Waiting for this player's confirmation dims the avatar; a confirmed player is drawn
        // normally with a green name.
        Color tint = (confirmRequested && !confirmed) ? Color.GRAY : Color.WHITE;
        batch.setColor(tint.r, tint.g, tint.b, alpha);
        avatar.drawAt(batch, offsetX, offsetY);
        // Resetting the batch colour keeps the tint and alpha off later draws.
        batch.setColor(Color.WHITE);

        nameLabel.setColor(confirmed ? Color.GREEN : Color.BLACK);
        nameLabel.setAlpha(alpha);
        nameLabel.draw(batch, shapeRenderer, delta, offsetX, offsetY);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (leaving) return false;
        // A touch outside sets pressed to false and isn't claimed; startLeaving also clears
        // pressed.
        pressed = containsPoint(x, y);
        return pressed;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (pressed && !containsPoint(x, y)) {
            pressed = false;
        }
        // Drags are never claimed, only checked to cancel the press.
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // A release counts only if the press started on this seat, the seat isn't leaving and the
        // release is inside it too.
        boolean clicked = pressed && !leaving && containsPoint(x, y);
        pressed = false;
        if (clicked) {
            screen.onStatus(id);
        }
        return clicked;
    }
}
