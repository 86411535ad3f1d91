/*
 * Lays out a centred panel of suit icons sized from the screen, grows it in over OPEN_TIME, and
 * turns a press and release on the same icon into a call to Game.chooseMove. touchDown records the
 * icon under the finger, and touchDragged forgets it once the finger leaves. touchUp chooses only
 * when the finger is released where it pressed. open resets the growth and any press; update
 * advances progress, and draw scales everything about the panel centre.
 */
package app.cards;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * The suit choice after a 10: a panel with one card image per suit (0 bastos, 1 copas, 2 espadas,
 * 3 oros). Tapping one passes its suit to Game.chooseMove. While open, the menu takes every touch.
 */
public class GameMenu {

    /**
     * Seconds the panel takes to grow in.
     */
    private static final float OPEN_TIME = 0.15f;

    private final Game game;
    private final TextureRegion body;
    private final TextureRegion[] suitIcons;
    private final int x, y, width, height;
    private final int iconWidth, iconHeight, iconY, spacing;
    private boolean open = false;
    private float progress = 0;
    /**
     * Index of the icon under the finger, or -1 for none.
     */
    private int pressed = -1;

    /**
     * The font is taken for the callers' sake; the suits are told apart by their images.
     */
    public GameMenu(Game game, TextureRegion body, TextureRegion[] suitIcons, BitmapFont font) {
        this.game = game;
        this.body = body;
        this.suitIcons = suitIcons;
        // The icons are as high as a table card; the panel holds them in a row with a gap of a
        // fifth of an icon around each.
        iconHeight = game.getScreenHeight() * 22 / 100;
        TextureRegion icon = suitIcons[0];
        // Every icon takes the first icon's proportions. Example: a 480-high screen gives icons
        // 105 high; a 100 by 150 region then makes them 70 wide with a spacing of 14, and four
        // icons make a panel 280 + 70 = 350 wide.
        iconWidth = (int) (icon.getRegionWidth() * ((float) iconHeight / icon.getRegionHeight()));
        spacing = iconWidth / 5;
        width = suitIcons.length * iconWidth + (suitIcons.length + 1) * spacing;
        height = iconHeight + spacing * 2;
        x = (game.getScreenWidth() - width) / 2;
        y = (game.getScreenHeight() - height) / 2;
        iconY = y + spacing;
    }

    public void open() {
        open = true;
        progress = 0;
        pressed = -1;
    }

    public void close() {
        open = false;
        pressed = -1;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Horizontal centre of the panel.
     */
    public int getX() {
        return x + width / 2;
    }

    /**
     * Top edge of the panel.
     */
    public int getY() {
        return y + height;
    }

    private int iconX(int suit) {
        // Icon n starts one gap in, plus n steps of icon and gap.
        return x + spacing + suit * (iconWidth + spacing);
    }

    private int iconAt(int px, int py) {
        // Hits use the final, unscaled positions, so during the grow-in a touch counts where the
        // icon will end up.
        if (py < iconY || py > iconY + iconHeight) {
            return -1;
        }
        for (int suit = 0; suit < suitIcons.length; suit++) {
            if (px >= iconX(suit) && px <= iconX(suit) + iconWidth) {
                return suit;
            }
        }
        return -1;
    }

    public boolean touchDown(int px, int py) {
        if (!open) {
            return false;
        }
        pressed = iconAt(px, py);
        // Returns true even off the icons, so an open menu swallows every touch.
        return true;
    }

    public boolean touchDragged(int px, int py) {
        if (!open) {
            return false;
        }
        if (pressed != -1 && iconAt(px, py) != pressed) {
            pressed = -1;
        }
        return true;
    }

    /**
     * A release on the icon that was pressed chooses its suit.
     */
    public boolean touchUp(int px, int py) {
        if (!open) {
            return false;
        }
        int suit = pressed;
        pressed = -1;
        // A pressed value of -1 means the press began off an icon or slid off one.
        if (suit != -1 && iconAt(px, py) == suit) {
            game.chooseMove(suit);
        }
        return true;
    }

    public void update(float delta) {
        if (open && progress < 1) {
            progress = Math.min(1, progress + delta / OPEN_TIME);
        }
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        if (!open) {
            return;
        }
        // progress runs from 0 to 1 and serves as the scale directly, so the panel grows linearly.
        float scale = progress;
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        batch.draw(body, x, y, cx - x, cy - y, width, height, scale, scale, 0);
        float oldColor = batch.getPackedColor();
        for (int suit = 0; suit < suitIcons.length; suit++) {
            if (suit == pressed) {
                batch.setColor(0.7f, 0.7f, 0.7f, 1);
            }
            // Each icon's origin is the panel centre relative to that icon, so all icons shrink
            // toward one point together with the panel.
            batch.draw(suitIcons[suit], iconX(suit), iconY, cx - iconX(suit), cy - iconY,
                    iconWidth, iconHeight, scale, scale, 0);
            // Restored after every icon, so only the pressed one is darkened.
            batch.setPackedColor(oldColor);
        }
    }
}
