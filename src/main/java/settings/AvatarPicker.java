/*
 * Shows one avatar image inside a fixed rectangle and lets taps cycle through one row of a
 * two-dimensional frame grid. setAvatarSet picks the row, and taps or setIndex pick the column.
 * While the grid is in use, optional arrow images are drawn on both sides. After loadRemoteAvatar
 * or loadFileAvatar runs, the picker shows that single SlotImage instead and ignores taps and
 * index or set changes. A Listener, if set, hears each index change made by a tap.
 */
package settings;

import app.game3.AvatarManager;

import cards.SlotImage;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.scroll.Widget;

public class AvatarPicker extends Widget {
    private Listener listener;
    /**
     * Row and column into avatarFrames for the image shown while imageFixed is false; the modulo
     * in touchDown and setIndex keeps frameIndex below the row's length.
     */
    private int avatarSet;
    private int frameIndex;
    private Rectangle bounds;
    private boolean hasArrows;
    /**
     * Set once a single avatar is loaded, and nothing in this class clears it. While true, draw
     * uses avatarImage, and taps, setIndex and setAvatarSet do nothing.
     */
    private boolean imageFixed;
    private SlotImage avatarImage;
    private TextureRegion arrowImage;
    private TextureRegion[][] avatarFrames;
    private int arrowHeight;
    private int arrowWidth;
    private int leftArrowX;
    private int rightArrowX;
    private int arrowY;

    public interface Listener {
        void onIndexChanged(int i);
    }

    public AvatarPicker(TextureRegion[][] frames, TextureRegion arrowImage, Rectangle bounds) {
        this.imageFixed = false;
        this.hasArrows = true;
        this.avatarFrames = frames;
        this.arrowImage = arrowImage;
        // bounds must be assigned before the arrow maths below, because getX, getY, getWidth and
        // getHeight all read it.
        this.bounds = bounds;
        this.frameIndex = 0;
        this.avatarSet = 0;
        // A null arrow image turns the arrows off and leaves all arrow geometry fields at zero.
        this.hasArrows = arrowImage != null;
        if (this.hasArrows) {
            // The arrow size is 30% of the picker height, and arrowY centres it vertically.
            // For a height of 200, arrowHeight = 60 and arrowY = y + 70. leftArrowX and rightArrowX
            // straddle the left and right edges by half of arrowWidth.
            this.arrowHeight = ((int) getHeight()) * 30 / 100;
            // Width keeps the arrow image's aspect ratio: a 40×80 region at an arrow height of 60
            // gives a width of 30.
            this.arrowWidth = (int) (arrowImage.getRegionWidth() * (((float) this.arrowHeight) / arrowImage.getRegionHeight()));
            this.leftArrowX = ((int) getX()) - (this.arrowWidth / 2);
            this.rightArrowX = (int) ((getX() + getWidth()) - ((float) (this.arrowWidth / 2)));
            this.arrowY = (int) (getY() + ((getHeight() - ((float) this.arrowHeight)) / 2.0f));
        }
    }

    @Override
    public float getHeight() {
        return this.bounds.getHeight();
    }

    @Override
    public float getWidth() {
        return this.bounds.getWidth();
    }

    @Override
    public float getX() {
        return this.bounds.getX();
    }

    @Override
    public float getY() {
        return this.bounds.getY();
    }

    @Override
    public void draw(Batch spriteBatch, ShapeRenderer camera, float parentX, float parentY, float parentOpacity) {
        TextureRegion frame;
        // A loaded single avatar takes precedence over the frame grid.
        if (this.imageFixed) {
            frame = this.avatarImage.getRegion();
        } else {
            frame = this.avatarFrames[this.avatarSet][this.frameIndex];
        }
        spriteBatch.draw(frame, getX(), getY(), getWidth(), getHeight());
        // Arrows only make sense while the grid can still be cycled, so a fixed image hides them.
        if (!this.imageFixed && this.hasArrows) {
            // Left arrow is the right one mirrored horizontally
            spriteBatch.draw(this.arrowImage, (float) this.leftArrowX, (float) this.arrowY, (float) (this.arrowWidth / 2), (float) (this.arrowHeight / 2), (float) this.arrowWidth, (float) this.arrowHeight, -1.0f, 1.0f, 0.0f);
            spriteBatch.draw(this.arrowImage, (float) this.rightArrowX, (float) this.arrowY, (float) this.arrowWidth, (float) this.arrowHeight);
        }
    }

    @Override
    public boolean touchDown(int touchX, int touchY, int pointerId, int button) {
        // A fixed image takes no taps at all, so the listener is never called.
        if (this.imageFixed) {
            return false;
        }
        if (this.bounds.contains((float) touchX, (float) touchY)) {
            // The right half advances to the next frame and the left half steps back, wrapping
            // around. With four frames, index 3 goes to 0. The touch is never reported as consumed.
            if (((float) touchX) >= this.bounds.getX() + (this.bounds.getWidth() / 2.0f)) {
                this.frameIndex = (this.frameIndex + 1) % this.avatarFrames[this.avatarSet].length;
            } else {
                // Adding the length before the modulo keeps the result non-negative: with four
                // frames, index 0 goes to 3.
                this.frameIndex = (this.frameIndex - 1 + this.avatarFrames[this.avatarSet].length) % this.avatarFrames[this.avatarSet].length;
            }
            // The listener is optional and hears only changes made by a tap, not by setIndex or
            // setAvatarSet.
            if (this.listener != null) {
                this.listener.onIndexChanged(this.frameIndex);
            }
        }
        return false;
    }

    public int getIndex() {
        return this.frameIndex;
    }

    public void setIndex(int index) {
        if (!this.imageFixed) {
            // Negative input is made positive before wrapping: with four frames, -1 gives 1 and 6
            // gives 2.
            this.frameIndex = Math.abs(index) % this.avatarFrames[this.avatarSet].length;
        }
    }

    public void setAvatarSet(int set) {
        // Changing rows resets the index to 0 so that it is valid in the new row; asking for the
        // current row keeps the index.
        if (this.avatarSet != set && !this.imageFixed) {
            this.avatarSet = set;
            this.frameIndex = 0;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadRemoteAvatar(String url) {
        // The image comes from AvatarManager for the given key. Both loaders lock the picker onto
        // that single image.
        this.avatarImage = AvatarManager.getInstance().getAvatar(url);
        this.imageFixed = true;
    }

    public void loadFileAvatar(TextureRegion loadingRegion, TextureRegion errorRegion, String path) {
        this.avatarImage = new SlotImage(path, loadingRegion, errorRegion);
        this.imageFixed = true;
    }
}
