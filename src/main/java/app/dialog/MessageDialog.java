/*
 * Builds one list row with an icon, a title laid over a badge image, a wrapped message and a tap
 * hint, all in white text. The constructor places each part by percentages of the row and the
 * screen, then measures the labels. It grows the row and shifts the parts up when the message runs
 * past the bottom. draw paints the parts at the list's offset, and nothing in this class sets
 * closed back to false once close() runs.
 */
package app.dialog;

import text.Label;

import app.widget.ListItem;

import app.widget.ListView;

import app.widget.SpriteButton;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.screen.BaseScreen;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MessageDialog extends ListItem {
    private Label messageLabel, titleLabel, hintLabel;
    private SpriteButton icon, badge;
    private TextureRegion closedIcon;
    private boolean closed = false;

    public MessageDialog(BaseScreen shortScreen, ListView listView, int index, BitmapFont boldFont, BitmapFont font, TextureRegion closedIcon, TextureRegion iconImage, TextureRegion badgeImage, String title, String message, String tap) {
        super(listView, index);

        width = (int) listView.getWidth();
        // The row starts at 27% of the list height, so a 1000-pixel list gives 270.
        height = (int)(listView.getHeight() * 27f / 100f);

        this.closedIcon = closedIcon;

        // アイコン
        int x = (int) (getHeight() * 0 / 100);
        // Every getHeight() call in this constructor goes through the override below, so these
        // sizes are 1.1 times what ListItem reports. With 270 reported, boxHeight is 297, the icon
        // side is 222, and y = (297 - 222) / 2 = 37, which centres the icon vertically.
        int boxHeight = (int) (getHeight() * 100 / 100);
        int widthHeight = (int) (getHeight() * 75 / 100);
        int y = x + (boxHeight - widthHeight) / 2;
        x = (int) (getWidth() * 6 / 100);
        icon = new SpriteButton(iconImage, x, y, widthHeight, widthHeight);

        // タイトル
        x = x + widthHeight + (int) (getWidth() * 4f / 100);
        // Font sizes never go below 10: a 200-pixel shorter side gives 7.6, which is cut to 7 and
        // then raised to 10.
        int fontSize = Math.max(10, (int) (shortScreen.getShorterSide() * 3.8f / 100));
        int wordWrapWidth = (int) ((getWidth() - x) * 80f / 100);
        y = y + widthHeight;
        titleLabel = new Label(boldFont, title, x, y, fontSize, wordWrapWidth, 8, false);
        titleLabel.setColor(Color.WHITE);

        // メッセージ
        fontSize = Math.max(10, (int) (shortScreen.getShorterSide() * 3.2f / 100));
        // The message sits 1.7 title heights below the title and wraps at 90% of the title's wrap
        // width.
        y = y - (int) (titleLabel.getHeight() * 1.7f);
        messageLabel = new Label(boldFont, message, x, y, fontSize, wordWrapWidth * 90 / 100, 8, true);
        messageLabel.setColor(Color.WHITE);

        // ヒント
        fontSize = Math.max(10, (int) (shortScreen.getShorterSide() * 4.6f / 100));
        x = (int) (getWidth() * 88f / 100);
        y = (int) (getHeight() * 60f / 100f);
        hintLabel = new Label(font, tap, x, y, fontSize, 0, 1, false);
        hintLabel.setColor(Color.WHITE);

        // サイズを文字列が合うように調整
        int deltaHeight = (int) (Math.abs(messageLabel.getY()) + messageLabel.getHeight());
        // If the message's absolute y plus its height exceeds getHeight(), the height field
        // becomes that sum plus 10% of its current value.
        if (deltaHeight > getHeight()) {
            int paddingHeight = height * 10 / 100;
            height = deltaHeight + paddingHeight;
        }

        // 調整中にタイトルやメッセージのY座標を現在のサイズに合わせるための処理
        int nowHeight = boxHeight * 90 / 100;   // 初期の高さの90%
        int textHeight = (int) (titleLabel.getHeight() * 1.7f + messageLabel.getHeight());
        // When the title and message stack is shorter than 90% of boxHeight, it is moved to start
        // at 90% of getHeight(), lowered by half the spare room. The 1.7-title-height gap is kept.
        if (nowHeight > textHeight) {
            y = (int) (getHeight() * 90f / 100f);
            y -= (nowHeight - textHeight) / 2;
            titleLabel.setPosition((int) titleLabel.getX(), y);
            messageLabel.setPosition((int) messageLabel.getX(), y - (int) (titleLabel.getHeight() * 1.7f));
        }

        /*
            タイトルのタグ表示
         */
        int taggingWidth = (int) (titleLabel.getWidth() + getWidth() * 8f / 100f);
        // The badge is the title's width plus 8% of the row width, and 1.7 title heights tall. Its
        // y drops below the title's by the extra height divided by 1.6.
        int taggingHeight = (int) (titleLabel.getHeight() * 1.7f);
        x = (int) titleLabel.getX();
        y = (int) (titleLabel.getY() - (taggingHeight - titleLabel.getHeight()) / 1.6f);
        badge = new SpriteButton(badgeImage, x, y, taggingWidth, taggingHeight);

        // The title moves 2% of the row width right of the badge's left edge. It is passed getY()
        // plus its own height, the same adjustment each later label move makes.
        titleLabel.setPosition((int) (x + getWidth() * 2f / 100f), (int) (titleLabel.getY() + titleLabel.getHeight()));


        /*
            レイアウト変更
         */
        int margin = 8;     // ダイアログ余白 (%)

        // 高さ伸ばす前の高さ
        int oldTop = height;
        // Growth happens only when the message's y is below 8% of getHeight(). For example, oldTop
        // 270, message y -20 and getHeight() 297 give 270 + 20 + 23.76, so height becomes 313 and
        // the parts move by 43.
        int deltaHeight2 = oldTop;

        // メッセージ表示が本来のBOX位置から下に突出した場合は、本来のTOP以上を設定しておく
        deltaHeight2 = Math.max(deltaHeight2, (int) (oldTop - messageLabel.getY() + getHeight() * margin / 100f));    // ダイアログ高
        height = deltaHeight2;

        // The icon is re-centred on the new getHeight() rather than shifted, while the badge and
        // all three labels move up by the growth.
        if (oldTop != deltaHeight2) {
            // 各部品の移動分を算出
            deltaHeight2 = deltaHeight2 - oldTop;

            // アイコン移動
            icon.setPosition((int) icon.getX(), (int)(getHeight() - icon.getHeight()) / 2);

            // バッヂ移動
            badge.setPosition((int) badge.getX(), (int) badge.getY() + deltaHeight2);

            // タイトル・サブタイトル移動
            titleLabel.setPosition((int) titleLabel.getX(), (int)(titleLabel.getY() + titleLabel.getHeight() + deltaHeight2));
            messageLabel.setPosition((int) messageLabel.getX(), (int)(messageLabel.getY() + messageLabel.getHeight() + deltaHeight2));
            hintLabel.setPosition((int) hintLabel.getX(), (int)(hintLabel.getY() + hintLabel.getHeight() + deltaHeight2));
        }
    }

    @Override
    public float getHeight() {
        // Callers, including this constructor, see 1.1 times ListItem's height, while the height
        // field itself is unchanged.
        return super.getHeight() * 1.1f;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera, float alpha, float x, float y) {
        icon.draw(batch, camera, alpha, x, y);
        // The badge is drawn before the title so the title text lies on top of it.
        badge.draw(batch, camera, alpha, x, y);
        titleLabel.draw(batch, camera, alpha, x, y);
        messageLabel.draw(batch, camera, alpha, x, y);
        if(!closed) {
            hintLabel.draw(batch, camera, alpha, x, y);
        }
    }

    /**
     * The hint stops drawing from the next frame, and the icon takes the image passed as closedIcon.
     */
    public void close() {
        closed = true;
        icon.setImage(closedIcon);
    }
}
