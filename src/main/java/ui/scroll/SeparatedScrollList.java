/*
 * Stacks items vertically, placing each one by the running total of the heights, separators and
 * spacing before it rather than by its own y. contentHeight is recomputed from that same total
 * whenever items are added or removed or the separator changes, and updateScrollable then decides
 * whether scrolling is possible. draw clips to the list bounds with a scissor test and draws the
 * widgets with the batch. For plain separators it walks the items a second time, with the batch
 * ended, to fill rectangles with the shape renderer. The scrollbar is drawn last.
 */
package ui.scroll;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Batch;

public class SeparatedScrollList extends ScrollList {
	private int itemSpacing;
	private int separatorHeight;
	/** When true, an item's height is added to the offset before it is drawn instead of after. */
	private boolean cumulativeLayout = false;
	private boolean separatorEnabled = false;
	private Color separatorColor;
	private TextureRegion separatorIcon; // Texture for the separator icon
	private int iconWidth; // Width of the icon
	private int iconOffsetX; // Offset for centering the icon
	private boolean useIcon = false; // Flag to use icon or texture
	private int renderedCount; // Number of items drawn in the last frame

	public int getSeparatorHeight() {
		return separatorHeight;
	}

	public int getItemSpacing() {
		return itemSpacing;
	}

	public boolean isSeparatorEnabled() {
		return separatorEnabled;
	}

	/**
	 * Scrolls before removing, so scrollBy clamps against the overscroll limits of the old content
	 * height; removeItem then recomputes the height.
	 */
	public void removeItemAndShift(Widget item) {
		// Shift by the negative height of the item and spacing
		scrollBy(-(item.getHeight() + itemSpacing));
		removeItem(item);
	}

	/**
	 * Uses the current iconWidth and content width; for example, a content width of 300 and an
	 * icon of 100 give an offset of 100.
	 */
	public void setCenterContent(boolean centerContent) {
		this.centerContent = centerContent;
		this.iconOffsetX = centerContent ? (int) (getContentWidth() - iconWidth) / 2 : 0;
	}

	private boolean centerContent = true;

	@Override
	public void removeItem(Widget item) {
		super.removeItem(item);
		recalculateContentHeight();
		updateScrollable();
	}

	public void setSeparator(Color color, int width, int height) {
		if (color == null) {
			separatorEnabled = false;
		} else {
			useIcon = false; // Reset icon flag
			separatorEnabled = true;
			this.separatorColor = color;
			this.iconWidth = width;
			separatorHeight = height;
			// Calculate offset for centering the icon
			this.iconOffsetX = centerContent ? (int) (getContentWidth() - iconWidth) / 2 : 0;

		}
		recalculateContentHeight();
	}

	/**
	 * With heights 50 and 30, separator 4 and spacing 10, the total is 50+4+10+30+10 = 104, since
	 * the last item gets spacing but no separator.
	 */
	private void recalculateContentHeight() {
		int totalHeight = 0;
		int itemIndex = 0;
		for (Widget item : items) {
			itemIndex++;
			totalHeight = (int) (totalHeight + item.getHeight());
			// Only add separator height if separators are enabled and not the last item
			if (separatorEnabled && items.size() > itemIndex) {
				totalHeight += separatorHeight;
			}
			// Add spacing after each item
			totalHeight += getItemSpacing();
		}
		contentHeight = totalHeight;
		updateScrollable();
	}

	@Override
	public void addItem(Widget item) {
		super.addItem(item);
		// super.addItem sets contentHeight from the item's y; this replaces that value with the
		// stacked total.
		recalculateContentHeight();
	}

	public SeparatedScrollList(Rectangle rect, TextureRegion capsTexture, TextureRegion thumbTexture) {
		super(rect, capsTexture, thumbTexture);
	}

	public void setItemSpacing(int itemSpacing) {
		this.itemSpacing = itemSpacing;
	}

	public void setCumulativeLayout(boolean cumulativeLayout) {
		this.cumulativeLayout = cumulativeLayout;
	}

	@Override
	public void clearItems() {
		super.clearItems();
	}

	@Override
	public void draw(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, float offsetX, float offsetY) {
		if (this.drawBorder) {
			drawOutline(batch, shapeRenderer, offsetX, offsetY);
		}

		// Reset before the empty check, so an empty list reports zero drawn items.
		renderedCount = 0;
		synchronized (items) {
			if (items.size() == 0) {
				return;
			}
		}

		// Flushing first keeps draws queued before this point from being clipped by the scissor.
		batch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(left + (int) offsetX, bottom + (int) offsetY, width, height);
		// Moves the content down by half the gap between the padded area and contentHeight, only
		// when it fits without scrolling.
		if (bottomAligned && !isScrollable()) {
			offsetY -= (getContentHeight() - contentHeight) / 2;
		}
		synchronized (items) {
			int yy = 0;
			int itemIndex = 0;
			for (Widget widget : items) {
				itemIndex++;
				// In cumulative mode yy already includes this item's height when it is drawn;
				// otherwise the height is added after drawing.
				if (cumulativeLayout) {
					yy = (int) (yy + widget.getHeight());
				}
				boolean visible = true;
				// An item is skipped when it lies wholly past the bottom or above the top of the
				// view, with a padding margin on each side.
				if (yy - widget.getHeight() - getScrollPosition() > height + padding) {
					visible = false;
				}
				if (yy - getScrollPosition() + widget.getHeight() < 0 - padding) {
					visible = false;
				}
				if (visible) {
					renderedCount++;
					widget.draw(batch, shapeRenderer, parentAlpha, offsetX + getLeft(),
							getTop() + offsetY + getScrollPosition() - yy);
				}
				if (!cumulativeLayout) {
					yy = (int) (yy + widget.getHeight());
				}
				// Icons go only between items, at yy, which by now includes the item's height.
				if (visible && separatorEnabled && useIcon && items.size() > itemIndex) {
					batch.draw(separatorIcon,
							offsetX + getLeft() + iconOffsetX,
							getTop() + offsetY + getScrollPosition() - yy,
							iconWidth, separatorHeight);
				}
				if (separatorEnabled) {
					yy += separatorHeight;
				}
				yy += itemSpacing; // Add spacing after each item
			}
			if (separatorEnabled && !useIcon) {
				// Batch and ShapeRenderer cannot be active together, so the batch is ended here
				// and begun again after, leaving it open for the caller.
				batch.end();
				shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
				shapeRenderer.setColor(separatorColor);
				itemIndex = 0;
				yy = 0;
				for (Widget widget : items) {
					itemIndex++;
					if (cumulativeLayout) {
						yy = (int) (yy + widget.getHeight());
					}
					boolean visible = true;
					if (yy - widget.getHeight() - getScrollPosition() > height + padding) {
						visible = false;
					}
					if (yy - getScrollPosition() + widget.getHeight() < 0 - padding) {
						visible = false;
					}
					if (!cumulativeLayout) {
						yy = (int) (yy + widget.getHeight());
					}
					if (items.size() > itemIndex && visible) {
						shapeRenderer.rect(getLeft() + offsetX + iconOffsetX,
								getTop() + offsetY + getScrollPosition() - yy - separatorHeight, iconWidth,
								separatorHeight);
					}
					if (separatorEnabled) {
						yy += separatorHeight;
					}
					yy += itemSpacing; // Add spacing after each item
				}
				shapeRenderer.end();
				batch.begin();
			}
		}
		// Flushes the clipped draws before the scissor test is turned off.
		batch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		this.drawScrollbar(batch, shapeRenderer, offsetX, offsetY);
	}
}
