/*
 * Represents one selectable tournament tile: colored bands, a title, an icon, and cost and reward
 * text with gold icons. The constructor works out every position once from the given bounds, so
 * moving a tile means building a new one. The owner must call drawBackground inside a filled
 * ShapeRenderer pass and draw inside a Batch pass. press and release together form a click, which
 * calls the select listener only when both land inside the bounds.
 */
package app.tournament2;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Align;

import text.Label;

import game.manager.LanguageManager;

import app.widget.SpriteButton;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.game3.AvatarFactory;

public class TournamentOption {
    private boolean pressed = false;
    private Rectangle bounds;
    private Label titleLabel;
    private SpriteButton icon;
    private Color frameColor;
    private Color costColor;
    private Color rewardColor;
    private Rectangle costBounds;
    private Rectangle rewardBounds;
    private Label costLabel;
    private Label rewardLabel;
    private Label countLabel;
    private SpriteButton rewardIcon;
    private SpriteButton costIcon;
    private int index;
    private SelectListener selectListener;


    public TournamentOption(TextureRegion source, TextureRegion goldIcon, String title, int cost, int reward, Rectangle bounds) {
        this.bounds = bounds;

        // Title text is 10% of the tile height, and its y is placed 95% of the way up from the
        // tile's bottom.
        int textSize = (int) (bounds.getHeight() * 10.0f / 100.0f);
        titleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", textSize),
                title,
                (int) bounds.getX(),
                (int) (bounds.getY() + bounds.getHeight() * 95.0f / 100.0f),
                textSize,
                (int) bounds.getWidth(),
                Align.center,
                false);
        titleLabel.setColor(Color.BLACK);

        // Fit the icon to 40% of the height, limited to 90% of the width
        int iconHeight = (int) bounds.getHeight() * 40 / 100;
        // The width is scaled to keep the region's aspect ratio, then refit if it gets too wide.
        // For a tile 200 wide and 300 tall with a 256x64 region: the height is 120, giving width
        // 480. That is at least 180, so the width becomes 180 and the height 64 * 180 / 256 = 45.
        int iconWidth = (int) (source.getRegionWidth() * ((float) iconHeight / source.getRegionHeight()));
        if (iconWidth >= bounds.getWidth() * 90.0f / 100.0f) {
            iconWidth = (int) (bounds.getWidth() * 90.0f / 100.0f);
            iconHeight = (int) (source.getRegionHeight() * ((float) iconWidth / source.getRegionWidth()));
        }

        // The icon is centred horizontally, with its top edge half a title text size below the
        // title's y.
        icon = new SpriteButton(source,
                (int) (bounds.getX() + (bounds.getWidth() - iconWidth) / 2.0f),
                (int) (titleLabel.getY() - iconHeight - textSize / 2), iconWidth, iconHeight);

        // Reward area at the bottom of the option
        int rewardHeight = (int) (bounds.getHeight() * 24.0f / 100.0f);
        // The reward band fills the bottom 24% of the tile, so a 300-tall tile gets a 72-tall
        // band.
        rewardBounds = new Rectangle(
                (int) bounds.getX(),
                (int) bounds.getY(),
                (int) bounds.getWidth(),
                rewardHeight);
        rewardColor = Color.valueOf("45a347");

        // For a 72-tall band, textSize is 36 * 65 / 100 = 23 and rewardLabelY is y + 23 + 39 = y +
        // 62. The count line below it then sits at 62 - 28 = y + 34.
        textSize = rewardHeight / 2 * 65 / 100;
        int rewardLabelY = (int) (rewardBounds.getY() + (int) textSize + (int) (rewardBounds.getHeight() * 55.0f / 100.0f));
        rewardLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", textSize),
                LanguageManager.getString("tournament_dialog_create_reward"),
                (int) rewardBounds.getX(),
                rewardLabelY,
                textSize,
                (int) bounds.getWidth(),
                Align.center,
                false);
        rewardLabel.setColor(Color.WHITE);

        // The count label shows the reward number and is 90% of the tile wide. It is offset 1.25
        // text sizes below the reward caption.
        countLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", textSize),
                "" + reward,
                (int) rewardBounds.getX(),
                rewardLabelY - (int) (1.25f * textSize),
                textSize,
                (int) bounds.getWidth() * 90 / 100,
                Align.center,
                false);
        countLabel.setColor(Color.WHITE);

        // Cost area directly above the reward area, half as high
        int costY = (int) (rewardBounds.getY() + rewardBounds.getHeight());
        // With a 72-tall reward band, the cost band is 36 tall. Its text size is 23 and its label
        // y is costY + 23 + 6, which centres the text vertically.
        int costHeight = (int) (rewardBounds.getHeight() / 2.0f);
        costBounds = new Rectangle(
                (int) bounds.getX(),
                costY,
                (int) bounds.getWidth(),
                costHeight);
        costColor = Color.valueOf("aa4343");

        // labelOffset is 10% of the tile width. It moves the cost icon left by its full amount and
        // the reward icon by half.
        int labelOffset = (int) bounds.getWidth() * 10 / 100;
        textSize = costHeight * 65 / 100;
        costLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", textSize),
                LanguageManager.getString("tournament_dialog_create_cost") + " " + cost,
                (int) costBounds.getX(),
                costY + textSize + (costHeight - textSize) / 2,
                textSize,
                (int) bounds.getWidth() * 80 / 100,
                Align.center,
                false);
        costLabel.setColor(Color.WHITE);

        frameColor = Color.valueOf("fff8c8");

        // The horizontal gap between a label and its icon is 4% of the tile width. Both gold icons
        // are squares at 85% of the cost band height: for a 36 band that is 30.
        int fittedBoundsWidth = (int) bounds.getWidth() * 4 / 100;
        int fittedBoundsHeight = (int) (costBounds.getHeight() * 85.0f / 100.0f);

        // The icon's x is found from the label's right edge, plus the gap, plus half of the width
        // the label leaves unused, minus labelOffset. It therefore depends on the width the Label
        // reports after construction.
        costIcon = new SpriteButton(goldIcon,
                (int) (costLabel.getX() + costLabel.getWidth() + fittedBoundsWidth + (bounds.getWidth() - costLabel.getWidth()) / 2.0f) - labelOffset,
                (int) (costBounds.getY() + (costBounds.getHeight() - fittedBoundsHeight) / 2.0f),
                fittedBoundsHeight,
                fittedBoundsHeight);

        rewardIcon = new SpriteButton(goldIcon,
                (int) (countLabel.getX() + countLabel.getWidth() + fittedBoundsWidth + (bounds.getWidth() - countLabel.getWidth()) / 2.0f) - labelOffset / 2,
                (int) (rewardBounds.getY() + (rewardBounds.getHeight() / 1.8f - fittedBoundsHeight) / 2.0f),
                fittedBoundsHeight,
                fittedBoundsHeight);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Later items draw over earlier ones. All of them must be drawn inside an active batch pass.
     */
    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        titleLabel.render(batch, shapeRenderer, 0);
        icon.render(batch, shapeRenderer, 0);
        costLabel.render(batch, shapeRenderer, 0);
        rewardLabel.render(batch, shapeRenderer, 0);
        countLabel.render(batch, shapeRenderer, 0);
        costIcon.render(batch, shapeRenderer, 0);
        rewardIcon.render(batch, shapeRenderer, 0);
    }

    /**
     * The frame color covers the whole tile first. The reward band (bottom 24%) and the cost band
     * (the next 12%) are then painted over it, so the frame color shows only above the cost band.
     */
    public void drawBackground(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(frameColor);
        shapeRenderer.rect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        shapeRenderer.setColor(rewardColor);
        shapeRenderer.rect(rewardBounds.getX(), rewardBounds.getY(), rewardBounds.getWidth(), rewardBounds.getHeight());

        shapeRenderer.setColor(costColor);
        shapeRenderer.rect(costBounds.getX(), costBounds.getY(), costBounds.getWidth(), costBounds.getHeight());
    }

    public void press(int x, int y) {
        // Each press overwrites the flag, so a touch outside the tile clears an earlier press.
        pressed = bounds.contains(x, y);
    }

    public void release(int x, int y) {
        if (pressed) {
            // The flag is cleared before the listener runs, so a second release cannot select
            // again without a new press.
            pressed = false;

            if (bounds.contains(x, y)) {
                if (selectListener != null) {
                    selectListener.onSelect(this);
                }
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        void onSelect(TournamentOption option);
    }
}
