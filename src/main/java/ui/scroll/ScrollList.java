package ui.scroll;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Vertical list of widgets clipped to its bounds. Items sit at negative y below the top, and
 * raising scrollPosition moves them up to show content further down.
 */
public class ScrollList extends Widget {
	// Layout state
	protected int height;
	protected int width;
	protected int left;
	protected int bottom;
	protected int padding;
	/** True when padding is remaining at the bottom of the scroll. */
	protected boolean bottomAligned = false;

	// Scrollbar state
	protected boolean scrollable = false;
	protected boolean snapBackActive = false;

	// Scrollbar drawing
	protected float fadeTime = 0;
	protected float fadeRate;
	protected boolean drawBorder = false;
	protected TextureRegion[] thumbCaps;
	protected TextureRegion thumbTexture;
	protected float fadeAlpha = 1;
	protected int listY, thumbX, thumbY;
	protected boolean fadeEnabled = true;

	// Scrolling physics
	protected int bottomMargin;
	protected int overscrollDistance;
	protected float momentumDecel;
	protected float scrollPosition;

	// Touch state
	protected boolean touchInside = false;
	public int dragStartX = -1;
	public int dragStartY = -1;

	protected boolean dragging = false; // Tracks drag state for fling

	protected boolean thumbDragging = false;

	// Scrollbar layout cache
	protected int trackWidth;
	protected int trackHeight;
	protected int capHeight;
	protected int thumbCenterX;
	protected int thumbWidth;
	protected int thumbHeight;
	protected int thumbMaxY;
	protected int thumbMinY;
	protected int grabOffset;

	// Scrolling state
	protected float contentHeight;
	/** Scroll speed per second applied while a fling is active. */
	protected float flingVelocity;
	/** When greater than 0, holds the time remaining until the momentum is lost. */
	protected float flingTime;
	/** The speed at which the scroll position returns after being dragged past an edge. */
	protected float bounceSpeed;

	// Layout data
	protected List<Widget> items;

	public ScrollList (Rectangle rect, TextureRegion capsTexture, TextureRegion thumbTexture) {
		setBounds(rect);

		// The caps texture is cut into three equal slices stacked vertically. drawScrollbar uses
		// slice 2 as the bottom cap, 1 as the stretched body and 0 as the top cap. Rows left over
		// past a multiple of three are dropped.
		TextureRegion[][] caps = capsTexture.split(capsTexture.getRegionWidth(), capsTexture.getRegionHeight() / 3);
		this.thumbCaps = new TextureRegion[] {caps[0][0], caps[1][0], caps[2][0]};
		this.thumbTexture = thumbTexture;
		items = new ArrayList<>();

		// This is 1.5% of the smaller side, truncated: a 1080 pixel side gives 16.
		setPadding(
			(int) Math.min(1.5f * Gdx.graphics.getWidth() / 100,
							1.5f * Gdx.graphics.getHeight() / 100)
		);
		// Integer division truncates: a 1080 pixel side gives 43.
		setOverscroll((int) Math.min(
				4 * Gdx.graphics.getWidth() / 100,
				4 * Gdx.graphics.getHeight() / 100 // 4% of the smaller screen side
		));
		// Must follow setPadding, because the track is sized from the padded content height.
		initLayout();
		contentHeight = 0;

		// How quickly the fade is when it disappears; the reverse of what the duration is for it to fade
		fadeRate = 1f / .7f;
		resetFade();
		setDecel(Gdx.graphics.getHeight() * .8f); // 80% height per second
	}

	public float getContentWidth () {
		return width - padding * 2 - bottomMargin;
	}

	public void addItem (Widget item) {
		// contentHeight tracks the deepest item y, so it only grows here; removing an item does
		// not lower it.
		float itemHeight = Math.abs(item.getY());
		synchronized(items) {items.add(item);}
		if (itemHeight > contentHeight) {
			contentHeight = itemHeight;
		}
		updateScrollable();
	}

	public int getLeft () {
		return left + padding;
	}

	public int getTop () {
		return bottom + height;
	}

	public void resetFade () {
		fadeAlpha = 1;
		fadeTime = 1.4f;
	}

	public void stopMomentum () {
		resetVelocity();
		snapBackActive = false;
	}

	public void startSnapBack () {
		if (!isScrollable()) {
			return;
		}
		resetVelocity();
		snapBackActive = true;
	}

	public void resetVelocity () {
		flingVelocity = 0;
		flingTime = 0;
	}

	public void resetScroll () {
		if (!isScrollable()) {return;} // Do nothing if not scrollable
		resetVelocity();
		scrollPosition = getMinScroll();
	}

	/** The minimum scroll position at which the top of the list is just within view. */
	protected float getMinScroll () {
		return -padding;
	}

	/** The utmost scroll position at which the bottom is just within view. */
	protected float getMaxScroll () {
		// With contentHeight 1000, height 600 and padding 16, this limit is 416.
		return (contentHeight - height) + padding;
	}

	/** The utmost scroll position at which the bottom is just within view with overscroll allowed. */
	protected float getMaxOverscroll () {
		return getMaxScroll() + overscrollDistance;
	}

	/** The minimum scroll position at which the top of the list is just within view with overscroll allowed. */
	protected float getMinOverscroll () {
		return getMinScroll() - overscrollDistance;
	}

	public float getVisibleHeight () {
		return bottomMargin;
	}

	public float getContentHeight () {
		return height - padding * 2;
	}

	public float getScrollPosition () {
		return scrollPosition;
	}

	public List<Widget> getItems () {
		return items;
	}

	public boolean isInside (int mouseX, int mouseY) {
		return mouseX >= left && mouseX <= left + width && mouseY >= bottom && mouseY <= bottom + height;
	}

	@Override
	public float getX () {
		return left;
	}

	@Override
	public float getY () {
		return bottom;
	}

	public boolean isAtLimit () {
		return !isScrollable() || scrollPosition >= getMaxScroll();
	}

	protected boolean isOnThumb (int x, int y) {
		// The hit box reaches half a thumb width beyond the thumb on every side.
		return x >= thumbCenterX - thumbWidth / 2 && x <= thumbCenterX + thumbWidth + thumbWidth / 2
			&& y >= thumbY - thumbWidth / 2 && y <= thumbY + thumbHeight + thumbWidth / 2;
	}

	public boolean isScrollable () {
		return scrollable;
	}

	public boolean isTouched () {
		return touchInside;
	}

	public boolean isDraggingThumb () {
		return thumbDragging;
	}

	protected void dragThumbTo (float newY) {
		// grabOffset keeps the grabbed point fixed relative to the thumb top; subtracting
		// thumbHeight gives the thumb's bottom y.
		float newThumbY = newY + grabOffset - thumbHeight;
		if (newThumbY > thumbMaxY) {
			newThumbY = thumbMaxY;
		}
		if (newThumbY < thumbMinY) {
			newThumbY = thumbMinY;
		}
		thumbY = (int) newThumbY;

		// The thumb at the top maps to the min scroll and at the bottom to getMaxScroll. Halfway,
		// with padding 16 and max 416, gives 0.5 * 432 - 16 = 200.
		float percent = (thumbMaxY - newThumbY) / (float) (thumbMaxY - thumbMinY);
		scrollPosition = percent * (getMaxScroll() + padding) - padding;
		resetVelocity();
	}

	protected void scrollBy (float amount) {
		scrollPosition += amount;
		clampScroll();
	}

	/** @param clamp True will take into account min and max scroll. */
	public void scrollByOptional (float amount, boolean clamp) {
		if (clamp) {
			scrollBy(amount);
		} else {
			scrollPosition += amount;
		}
	}

	/** Keeps the scroll position within the overscroll limits, stopping any fling when it hits one. */
	protected void clampScroll () {
		float limit;
		// The limits include overscroll, so a drag can pull past an edge by overscrollDistance,
		// and update later bounces it back.
		if (scrollPosition < getMinOverscroll()) {
			limit = getMinOverscroll();
		} else {
			if (!(scrollPosition > getMaxOverscroll())) {
				return;
			}
			limit = getMaxOverscroll();
		}
		scrollPosition = limit;
		resetVelocity();
	}

	public void setFadeEnabled (boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
		fadeAlpha = 1;
	}

	protected void drawOutline (Batch batch, ShapeRenderer shapeRenderer, float offsetX, float offsetY) {
		batch.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		shapeRenderer.setColor(Color.GREEN);
		Gdx.gl20.glLineWidth(2 * Gdx.graphics.getHeight() / 100); // 2% height
		shapeRenderer.rect(left + offsetX, bottom + offsetY, width, height);
		shapeRenderer.end();
		batch.begin();
	}

	protected void drawScrollbar (Batch batch, ShapeRenderer shapeRenderer, float offsetX, float offsetY) {
		if (!isScrollable() || fadeAlpha == 0) {
			return;
		}

		// Blending is switched on only while fading. The batch is ended around each GL change so
		// queued sprites draw under the state they were queued with.
		boolean fading = fadeAlpha != 1;
		if (fading) {
			batch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			batch.begin();
			batch.setColor(1, 1, 1, fadeAlpha);
		}
		// Draw track caps, track body and thumb
		batch.draw(thumbCaps[2], thumbX + offsetX, listY + offsetY, trackWidth, capHeight);
		batch.draw(thumbCaps[1], thumbX + offsetX, listY + capHeight + offsetY, trackWidth, trackHeight - capHeight * 2);
		batch.draw(thumbCaps[0], thumbX + offsetX, listY + trackHeight - capHeight + offsetY, trackWidth, capHeight);
		batch.draw(thumbTexture, thumbCenterX + offsetX, thumbY + offsetY, thumbWidth, thumbHeight);

		if (fading) {
			batch.flush();
			batch.setColor(1, 1, 1, 1);
			batch.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			batch.begin();
		}
	}

	public void initLayout () {
		layout((int) Math.min(
				3.5f * Gdx.graphics.getWidth() / 100,
				3.5f * Gdx.graphics.getHeight() / 100 // 3.5% of the smaller screen side
		), (int) (getContentHeight() * 90 / 100));
	}

	public void layout (int width, int trackHeight) {
		// Compute screen coordinates.
		listY = (int) (bottom + padding + (getContentHeight() - trackHeight) / 2);
		trackWidth = width;
		this.trackHeight = trackHeight;
		capHeight = (int) (thumbCaps[0].getRegionHeight() * ((float) width / thumbCaps[0].getRegionWidth()));

		thumbWidth = (int) (trackWidth * 1.4f);
		thumbHeight = (int) (thumbTexture.getRegionHeight() * ((float) thumbWidth / thumbTexture.getRegionWidth()));
		// Place thumb rect at the right side of the scroll pane.
		thumbX = left + this.width - thumbWidth;
		// The thumb is 1.4 times the track width. thumbCenterX is its left edge, moved left by
		// half the excess so it centers on the track; a track of 37 gives a thumb of 51 and a
		// shift of 7.
		thumbCenterX = thumbX - (thumbWidth - trackWidth) / 2;
		thumbY = listY + trackHeight - thumbHeight;
		thumbMaxY = listY + trackHeight - thumbHeight;
		thumbMinY = listY;
	}

	public void scrollToBottom () {
		if (!isScrollable()) {
			return;
		}
		resetVelocity();
		scrollPosition = getMaxScroll();
	}

	public void resetPosition () {
		if (!isScrollable()) {
			return;
		}
		resetVelocity();
		scrollPosition = 0f;
	}

	protected void updateScrollable () {
		// Scrollable only when content height + padding * 2
		// exceeds the scroll view height
		scrollable = contentHeight + padding * 2 > height ? true : false;
	}

	public void clearItems () {
		// The scroll position is left unchanged.
		scrollable = false;
		contentHeight = 0;
		synchronized(items) {items.clear();}
	}

	public void setScrollPosition (float scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	public void scrollTo (int amount) {
		resetVelocity();
		scrollPosition = amount;
	}

	public void setDecel (float momentumDecel) {
		this.momentumDecel = momentumDecel;
	}

	public void removeItem (Widget item) {
		synchronized(items) {items.remove(item);}
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		animating = true;
		// Checked before isInside because the thumb can overhang the list bounds.
		if (isScrollable() && isOnThumb(x, y)) {
			thumbDragging = true;
			// Distance from the touch to the thumb top, kept for the whole thumb drag.
			grabOffset = (thumbY + thumbHeight) - y;
			dragThumbTo(y);
			return true;
		}

		touchInside = this.isInside(x, y);
		if (this.isScrollable() && isTouched()) {
			dragging = true;
			dragStartX = (int) (x - getX());
			dragStartY = (int) (y - getY());
			resetVelocity();
			// Show scrollbar when dragging starts.
			resetFade();
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		animating = true;
		if (thumbDragging) {
			dragThumbTo(y);
			return true;
		}

		if (touchInside) {
			if (isScrollable()) {
				// The start point moves after each event, so each call scrolls by the movement
				// since the last one; moving up raises scrollPosition.
				scrollBy(y - getY() - dragStartY);
			}

			dragStartX = (int) (x - getX());
			dragStartY = (int) (y - getY());

			// Show scrollbar when dragging.
			resetFade();
			return true;
		}

		return false;
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		animating = true;
		if (thumbDragging) {
			thumbDragging = false;
			return true;
		}
		// dragging stays set here; onFling reads and clears it after the touch ends.
		touchInside = false;
		if (this.isInside(x, y)) {
			return true;
		}
		return false;
	}

	private boolean animating = true; // Tracks if the scroll view is actively animating
	@Override
	public void update (float delta) {
		if (!isScrollable()) {
			return; // Do nothing if not scrollable
		}

		// Fling
		if (flingTime > 0) {
			flingTime -= delta;
			if (flingTime < 0) {
				flingTime = 0;
			}
			// Speed falls linearly with the remaining time, which starts at 1 s, so a 1000 px/s
			// fling travels about 500 px.
			float alpha = flingTime / 1;
			scrollBy(alpha * flingVelocity * delta);
			resetFade();
		} else if (!touchInside && animating) {
			// Bounce back if dragged over edge.
			if (getScrollPosition() < getMinScroll()) {
				// Bouncing is pinned at the limit so it never overshoots. It runs only with no
				// fling and no touch.
				scrollByOptional(bounceSpeed * delta, false);
				if (getScrollPosition() > getMinScroll()) {
					setScrollPosition(getMinScroll());
				}
			} else if (getScrollPosition() > getMaxScroll()) {
				scrollByOptional(-bounceSpeed * delta, false);
				if (getScrollPosition() < getMaxScroll()) {
					setScrollPosition(getMaxScroll());
				}
			} else {
				// Touch and fling events set animating again.
				animating = false; // Stop animating when fully settled
			}
		}

		if (snapBackActive) {
			if (!touchInside && !thumbDragging) {
				// Snap-back always moves toward the max scroll at momentumDecel per second and
				// stops there. Any touch or thumb drag cancels it.
				scrollByOptional(momentumDecel * delta, false);
				if (isAtLimit()) {
					snapBackActive = false;
					if (scrollPosition >= getMaxScroll()) {
						scrollPosition = getMaxScroll();
					}
				}
			} else {
				stopMomentum();
			}
		}
		// Position thumb
		float percent = scrollPosition / getMaxScroll();
		thumbY = (int)(listY + trackHeight - thumbHeight - (trackHeight - thumbHeight) * percent);
		if (thumbY < thumbMinY) {
			thumbY = thumbMinY;
		}
		if (thumbY > thumbMaxY) {
			thumbY = thumbMaxY;
		}

		if (thumbDragging) {
			resetFade();
		}

		// The bar stays fully visible while fadeTime counts down, then alpha drops at fadeRate.
		// With fading off, alpha stays as set.
		if (fadeEnabled && fadeAlpha != 0) {
			if (fadeTime > 0) {
				fadeTime = Math.max(0, fadeTime - delta);
			} else if (fadeAlpha > 0) {
				fadeAlpha = Math.max(0, fadeAlpha - fadeRate * delta);
			}
		}
	}

	@Override
	public void draw (Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, float offsetX, float offsetY) {
		if (this.drawBorder) {
			drawOutline(batch, shapeRenderer, offsetX, offsetY);
		}

		synchronized(items) {
			if (items.size() == 0) {
				return;
			}
		}

		// Flushing first keeps sprites queued before this list from being clipped by the scissor.
		batch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(left + (int) offsetX, bottom + (int) offsetY, width, height);
		// When bottom padding is remaining and we can't scroll
		// Offset items by the remaining padding
		if (bottomAligned && !isScrollable()) {
			// Applied after the scissor is set, so only the items shift, not the clip area.
			offsetY -= (getContentHeight() - contentHeight) / 2;
		}
		synchronized(items) {
			for (Widget widget : items) {
				// Only render items that lie within the visible area
				if (-widget.getY() - widget.getHeight() - getScrollPosition() > height - padding
						|| -widget.getY() - getScrollPosition() < 0 - padding) {
					continue;
				}
				widget.draw(batch, shapeRenderer, parentAlpha, offsetX + getLeft(),
						getTop() + offsetY + getScrollPosition());
			}
		}
		// Flushing before the scissor is disabled is what clips the list's own sprites.
		batch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		// Render the scrollbar at the end since its always on top
		drawScrollbar(batch, shapeRenderer, offsetX, offsetY);
	}

	public void setPadding (int padding) {
		this.padding = padding;
		// Sets scroll position back to default in case
		// padding is changed which resets the max scroll
		// which can put this out of bounds
		setScrollPosition(getMinScroll());
	}

	public void setBottomAligned (boolean bottomAligned) {
		this.bottomAligned = bottomAligned;
	}

	public void setOverscroll (int overscroll) {
		this.overscrollDistance = overscroll;
		// A full overscroll returns in 0.3 s: an overscroll of 43 gives about 143 px per second.
		bounceSpeed = overscroll / 0.3f;
	}

	public void setBottomMargin (int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public void setBounds (Rectangle bounds) {
		left = (int) bounds.getX();
		bottom = (int) bounds.getY();
		width = (int) bounds.getWidth();
		height = (int) bounds.getHeight();
	}

	public boolean onFling (float velocityX, float velocityY, int button) {
		// Only a fling that ends a list drag counts, and clearing dragging allows one per drag.
		if (!dragging) {return false;}
		dragging = false;
		float velocityThreshold = 150;
		// Vertical speeds of 150 or less start no fling. The sign flips because gesture velocity
		// uses screen coordinates with y down.
		if (Math.abs(velocityY) > velocityThreshold) {
			flingVelocity = -velocityY;
			flingTime = 1;
			resetFade();
		}
		animating = true;
		return true;
	}
}
