/*
 * Lays out one tappable list row: a name image at the left edge, an optional small icon, a
 * nine-patch card, and two text lines on that card. Everything is sized from the screen's shorter
 * side and the list width. The card and row then grow when the second line would sit too low.
 * press, release and cancelPress share the pressed2 flag, and only a completed tap reaches
 * select().
 */
package app.dialog;

import app.game.StatusListener;

import app.game3.AvatarFactory;

import text.Label;

import app.widget.ListItem;

import app.widget.ListView;

import app.widget.NinePatchBox;

import app.widget.SpriteButton;

import cards.ImageWidget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.screen.BaseScreen;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * List row with an optional icon, a name image on the left and a two-line card. A release left of
 * the name image's right edge, after a press there, reports playerId to the listener.
 */
public class OptionCard extends ListItem {
    private Label titleLabel;       // 1行目
    private Label subtitleLabel;    // 2行目

    private StatusListener listener;
    private int playerId;
    /**
     * pressed2 records that the current press began within the name image's horizontal span.
     */
    private boolean hasIcon, pressed2;
    private ImageWidget nameBox;
    private SpriteButton icon;
    private NinePatchBox menu;

    public OptionCard(BaseScreen shortScreen, ListView listView, StatusListener listener, int playerId, TextureRegion cardRegion, TextureRegion iconRegion, String avatar, String line1, String line2) {
        // The list receives -1 as the index. The caller's id is kept in playerId, and that is the
        // value select() reports.
        super(listView, -1);
        pressed2 = false;
        hasIcon = false;
        this.listener = listener;
        this.playerId = playerId;

        // 高さ設定
        width = (int) listView.getWidth();
        // The row height is 11% of the shorter side, so 720 gives 79. The card height, the name
        // image and the fonts all scale from it.
        height = shortScreen.getShorterSide() * 11 / 100;

        // 名前表示
        nameBox = new ImageWidget(avatar, 0, 0, height);

        // アイコン有無
        hasIcon = (iconRegion != null);

        // カード表示
        int menuX;
        if (hasIcon) {
            int x = (int) (height * 1.1f);
            int bx = (int) (width * 2.4f / 100);
            // The icon is 2.4% of the row width wide and keeps the region's aspect ratio. A
            // 1000-wide row gives bx 24, a 48x64 region gives by 32, and the icon is centred at y
            // = (79 - 32) / 2 = 23.
            int by = (int) (iconRegion.getRegionHeight() * ((float) bx / iconRegion.getRegionWidth()));
            int y = (height - by) / 2;
            icon = new SpriteButton(iconRegion, x, y, bx, by);
            // The card starts one pixel left of the icon's right edge, so the two overlap by a
            // pixel.
            menuX = x + bx - 1;
            menu = new NinePatchBox(cardRegion, menuX, 0, width * 97 / 100 - (int) nameBox.getWidth() - bx, height);
        } else {
            // Without an icon, the card starts at 1.1 row heights, where the icon would have been.
            menuX = (int) (height * 1.1f);
            int menuWidth = width - (int) nameBox.getWidth() - (int) (width * 2.4f / 100);
            menu = new NinePatchBox(cardRegion, menuX, 0, menuWidth, height);
        }

        // 1行目の文字列
        int x1 = menuX + width * 5 / 100;
        int y1 = height * 90 / 100;
        int fontSizeTitle = Math.max(10, height * 30 / 100);
        titleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSizeTitle), line1, x1, y1, fontSizeTitle, 0, 8, false);
        titleLabel.setColor(Color.valueOf("252525"));

        // 説明
        int fontSize = height * 26 / 100;
        // The gap under the title uses half the unclamped subtitle size, and the floor of 10 is
        // applied only afterwards. A 30-pixel row gives size 7, a gap of 3 and a font of 10.
        int lineY = y1 - (int) (titleLabel.getHeight() + fontSize * 50 / 100);
        int lineWidth = (int) (menu.getWidth() - width * 10 / 100);    // 2行目の表示横幅
        fontSize = Math.max(10, fontSize);
        subtitleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize), line2, x1, lineY, fontSize, lineWidth, 8, true);
        subtitleLabel.setColor(Color.valueOf("8d0f3d"));  // ワインレッド

        /*
            レイアウト変更
         */
        int minYPercent = 20;    // Y位置 (%)
        // The lowest allowed subtitle y is 20% of the card height above the card's y, so a
        // 79-pixel card at y 0 gives 15.
        int minYPixel = (int) (menu.getY() + (menu.getHeight() * minYPercent) / 100.0f);   // カード座標 (%) → ピクセルに変換

        int labelYPixel = (int) subtitleLabel.getY();   // 説明1行目のY位置を取得
        // For example, a subtitle y of 5 gives a clearance of 10. The card becomes 89 tall, the
        // icon, name image and both labels move up 10, and the row height grows by 10.
        if (labelYPixel < minYPixel) {    // サイズ伸ばす必要あり
            int clearanceYPixel = minYPixel - labelYPixel;    // Y位置ずらし量を算出

            /*
                Y位置ズレ
             */
            // メニューのサイズ拡大
            float baseWidth = menu.getWidth();
            float baseHeight = menu.getHeight();
            menu.resize((int) baseWidth, (int) (baseHeight + clearanceYPixel));
            // 左タブのカードアイコン移動
            if (hasIcon) {
                icon.setPosition((int)icon.getX(), (int) (icon.getY() + clearanceYPixel));
            }
            // 上下文字移動
            nameBox.setPosition(nameBox.getX(), nameBox.getY() + clearanceYPixel);
            titleLabel.setPosition((int) titleLabel.getX(), (int)(titleLabel.getY() + titleLabel.getHeight() + clearanceYPixel));
            subtitleLabel.setPosition((int) subtitleLabel.getX(), (int)(subtitleLabel.getY() + subtitleLabel.getHeight() + clearanceYPixel));

            height += clearanceYPixel;
        }
    }

    private void select() {
        // Negative ids and a missing listener are ignored without any notice.
        if (playerId < 0) return;
        if (listener == null) return;
        listener.onStatus(playerId);
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera, float alpha, float x, float y) {
        // The card is drawn first so the icon, name image and text appear over it. icon is null
        // when hasIcon is false, hence the check.
        menu.draw(batch, camera, alpha, x, y);
        if (hasIcon) {
            icon.draw(batch, camera, alpha, x, y);
        }
        nameBox.drawAt(batch, x, y);
        titleLabel.draw(batch, camera, alpha, x, y);
        subtitleLabel.draw(batch, camera, alpha, x, y);
    }

    @Override
    public void cancelPress() {
        // This is the only place pressed2 is cleared: press never resets it and release leaves it
        // set.
        pressed2 = false;
    }

    @Override
    public void press(int x, int y) {
        // Only x is tested, so a press at any height counts if it lies left of the name image's
        // right edge.
        if (x < nameBox.getX() + nameBox.getWidth()) {
            pressed2 = true;
        }
    }

    @Override
    public void release(int x, int y) {
        if (!pressed2) return;
        // select() runs only when both the press and this release fall in that span.
        if (x < nameBox.getX() + nameBox.getWidth()) {
            select();
        }
    }
}
