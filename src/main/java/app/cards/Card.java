/*
 * Holds a card's identity and on-screen pose, and animates it. startMove records a start pose and
 * an end pose. update, called each frame, eases between them, and finishMove lands the card and
 * fires the callback. Selecting, dragging and stopAnimation cancel a move, and isAnimating tells a
 * layout pass which cards to leave alone. draw and drawGlow render the current region about the
 * card's centre, and save writes its rounded pose and identity as JSON. A move of zero time
 * completes inside moveTo itself.
 */
package app.cards;

import java.io.IOException;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * One card of the deck: its value and suit, its face and back, and where it stands on screen.
 * (x, y) is the lower-left corner of the unturned card; rotation turns it about its centre. A move
 * slides the card to a new place, turn and height over a given time, keeping its proportions.
 */
public class Card {

    /**
     * Runs once when a move lands; a move that is stopped or replaced never calls it.
     */
    public interface Callback {
        void onFinished(Card card);
    }

    /**
     * Time of a move that names none (a hand laying out its cards).
     */
    private static final float MOVE_TIME = 0.2f;

    private final TextureRegion face;
    private final TextureRegion back;
    private final int value;
    private final int suit;
    /**
     * Width over height, kept by every move.
     */
    private final float aspect;

    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;
    /**
     * Chooses between face and back in getRegion; reset sets it true, while flipToBack and
     * attachToHand set it false.
     */
    private boolean faceUp = true;
    /**
     * Set by select; it makes isAnimating true even when nothing moves.
     */
    private boolean selected = false;

    private boolean moving = false;
    /**
     * The move is a hand's layout slide, which the next layout may replace.
     */
    private boolean sliding = false;
    /**
     * Counts up from 0 in each move; once it reaches duration, the move finishes.
     */
    private float elapsed;
    private float duration;
    /**
     * Pose captured when a move starts; update interpolates from these values to the end values.
     */
    private float startX, startY, startWidth, startHeight, startRotation;
    private float endX, endY, endWidth, endHeight, endRotation;
    private Callback callback;

    public Card(TextureRegion face, TextureRegion back, int x, int y, int width, int height, int value, int suit) {
        this(face, back, x, y, width, height, value, suit, 0);
    }

    public Card(TextureRegion face, TextureRegion back, int x, int y, int width, int height, int value, int suit,
                float rotation) {
        this.face = face;
        this.back = back;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.value = value;
        this.suit = suit;
        this.rotation = rotation;
        // A zero height would divide by zero, so the aspect falls back to 1 and later moves come
        // out square. Example: 60 by 90 gives 0.667, so a move to size 120 ends 80 wide.
        this.aspect = height > 0 ? (float) width / height : 1;
    }

    public int getValue() {
        return value;
    }

    public int getRank() {
        return value;
    }

    public int getSuit() {
        return suit;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The card's place on screen, unturned.
     */
    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    /**
     * The image the card shows now: its face, or its back when turned down.
     */
    public TextureRegion getRegion() {
        return faceUp ? face : back;
    }

    /**
     * Shows the face again and lets go of the card.
     */
    public void reset() {
        faceUp = true;
        selected = false;
    }

    public void flipToBack() {
        faceUp = false;
    }

    /**
     * A card held by an opponent is shown by its back.
     */
    public void attachToHand() {
        faceUp = false;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Slides the card to (x, y), turned by rotation degrees and size high, in secs seconds. A time
     * of 0 or less puts it there at once. The callback, if any, runs when the card arrives; a move
     * started before is dropped without its callback.
     */
    public void moveTo(int x, int y, int rotation, int size, float secs, Callback cb) {
        // A timed move is not a layout slide, so isAnimating reports it and a layout keeps off the
        // card.
        sliding = false;
        startMove(x, y, rotation, size, secs, cb);
    }

    public void moveTo(float x, float y, int rotation, int size, Callback cb) {
        // A layout slide of MOVE_TIME seconds, which isAnimating ignores so the next layout can
        // retarget it.
        sliding = true;
        startMove(x, y, rotation, size, MOVE_TIME, cb);
    }

    private void startMove(float x, float y, int rotation, int size, float secs, Callback cb) {
        startX = this.x;
        startY = this.y;
        startWidth = width;
        startHeight = height;
        startRotation = this.rotation;
        endX = x;
        endY = y;
        endHeight = size;
        endWidth = size * aspect;
        // Turns the short way round: from 270 to 0 it turns 90 degrees, not back through 180.
        float turn = ((rotation - this.rotation) % 360 + 540) % 360 - 180;
        // Example: from 350 toward 10, (10 - 350) % 360 is -340, plus 540 is 200, % 360 is 200,
        // minus 180 is 20, so the card ends at 370 and finishMove folds that to 10.
        endRotation = this.rotation + turn;
        elapsed = 0;
        duration = secs;
        callback = cb;
        moving = true;
        // Every end value is set before this point, so an instant move lands like a timed one and
        // runs its callback before moveTo returns.
        if (secs <= 0) {
            finishMove();
        }
    }

    private void finishMove() {
        x = endX;
        y = endY;
        width = endWidth;
        height = endHeight;
        // Java's % keeps the sign, so the result stays within -360 to 360; -90 stays -90.
        rotation = endRotation % 360;
        moving = false;
        // Cleared first, since the callback may start the next move.
        Callback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onFinished(this);
        }
    }

    /**
     * Stops the card where it is; the callback of the move is dropped.
     */
    public void stopAnimation() {
        // The pose stays at its last interpolated values; nothing snaps to the end pose.
        moving = false;
        callback = null;
    }

    public void stopMoving() {
        stopAnimation();
    }

    /**
     * True while the card is held or moves on a timed move, so a hand laying out its cards leaves
     * it alone; its own layout slide does not count, so the next layout places the card anew.
     */
    public boolean isAnimating() {
        // Binds as (moving && !sliding) || selected.
        return moving && !sliding || selected;
    }

    public void update(float delta) {
        if (!moving) {
            return;
        }
        elapsed += delta;
        if (elapsed >= duration) {
            finishMove();
            return;
        }
        // duration is above 0 here, because a move of 0 or less already finished in startMove and
        // cleared moving.
        float t = elapsed / duration;
        // Eases out: fast at the start, slowing down on arrival.
        t = 1 - (1 - t) * (1 - t);
        // Example: halfway through, t of 0.5 eases to 0.75, so three quarters of the way is
        // covered.
        x = startX + (endX - startX) * t;
        y = startY + (endY - startY) * t;
        width = startWidth + (endWidth - startWidth) * t;
        height = startHeight + (endHeight - startHeight) * t;
        // Interpolates toward the unfolded end angle, so the short way found in startMove holds on
        // every frame.
        rotation = startRotation + (endRotation - startRotation) * t;
    }

    public void draw(Batch batch) {
        // An origin at half width and height turns the card about its centre, while x and y stay
        // the unturned corner.
        batch.draw(getRegion(), x, y, width / 2, height / 2, width, height, 1, 1, rotation);
    }

    /**
     * Draws the card over a copy of itself tinted with color and spacing pixels larger on every
     * side, a glow around its edge.
     */
    public void drawGlow(Batch batch, ShapeRenderer shapeRenderer, Color color, int spacing) {
        // The batch colour is saved and restored so the tint touches only the enlarged copy.
        float oldColor = batch.getPackedColor();
        batch.setColor(color);
        // The origin grows by spacing too, so the copy turns about the same centre as the card.
        batch.draw(getRegion(), x - spacing, y - spacing, width / 2 + spacing, height / 2 + spacing,
                width + spacing * 2, height + spacing * 2, 1, 1, rotation);
        batch.setPackedColor(oldColor);
        draw(batch);
    }

    /**
     * Takes the card in hand: it stops moving and follows dragTo until deselected.
     */
    public void select() {
        selected = true;
        stopAnimation();
    }

    public void deselect() {
        selected = false;
    }

    public void dragTo(int x, int y) {
        // Stopping first keeps update from pulling the card back toward an old target.
        stopAnimation();
        this.x = x;
        this.y = y;
    }

    /**
     * Whether the point lies on the card, unturned.
     */
    public boolean hitTest(int x, int y) {
        // Rotation is ignored: a turned card is hit within its unturned rectangle, edges included.
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }

    /**
     * Writes the card as an element of the array being written.
     */
    public void save(JsonWriter writer) throws IOException {
        writer.object();
        writeFields(writer);
        writer.pop();
    }

    /**
     * Writes the card as the named member of the object being written.
     */
    public void save(JsonWriter writer, String name) throws IOException {
        writer.object(name);
        writeFields(writer);
        writer.pop();
    }

    public void writeJson(JsonWriter writer) throws IOException {
        save(writer);
    }

    private void writeFields(JsonWriter writer) throws IOException {
        // Mid-move, the current interpolated pose is written, not the target; position and size
        // are rounded to whole pixels, and rotation stays a float.
        writer.set("x", Math.round(x))
                .set("y", Math.round(y))
                .set("width", Math.round(width))
                .set("height", Math.round(height))
                .set("v", value)
                .set("p", suit)
                .set("rot", rotation);
    }
}
