/*
 * Builds one player statistics row with text from LanguageManager templates. The name image is on
 * the left, the rank with a hash sign and a shortened name are stacked beside it, win and loss
 * counts form a middle column, and points sit on the right. The constructor stores the figures for
 * the getters and lays out each label by percentages of the row. draw paints a translucent yellow
 * rectangle first while pressed is set.
 */
package app.dialog;

import app.game3.AvatarFactory;

import text.Label;

import app.widget.ListItem;

import app.widget.ListView;

import cards.ImageWidget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.manager.LanguageManager;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.Locale;

public class PlayerStatsRow extends ListItem {
    private ImageWidget nameBox;
    private String avatar;
    private Label playerLabel, winsLabel, lossesLabel;

    private int seat, rank, wins, losses, points;
    /**
     * abandons is kept for getAbandons only, and no label shows it.
     */
    private int abandons;
    private String playerName;
    private Color highlightColor;

    private Label pointsLabel;
    private Label rankLabel;

    public PlayerStatsRow(ListView listView, int index, int seat, int rank, String avatar, String displayName, int wins, int losses, int abandons, int points) {
        super(listView, index);
        this.seat = seat;
        this.avatar = avatar;
        this.rank = rank;
        this.playerName = displayName;
        this.wins = wins;
        this.losses = losses;
        this.abandons = abandons;
        this.points = points;

        width = (int) listView.getWidth();
        height = (int) (listView.getHeight() * 24f / 100);

        int x = width / 100;
        int length = height * 90 / 100;
        int y = (height - length) / 2;
        // A width of 1000 and a height of 240 give the image an x of 10, a side of 216 and a y of
        // 12.
        nameBox = new ImageWidget(avatar, x, y, length);

        // 順位
        int fontSize = height * 27 / 100;
        // The rank and the name share one x, 4% of the row width right of the image, so 10 + 216 +
        // 40 = 266 in that example.
        x = x + length + width * 4 / 100;
        y = (int) (getHeight() * 84f / 100f);
        // The rank and the name share this font and the same size.
        BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
        rankLabel = new Label(font, "#" + rank, x, y, fontSize, 0, 8, false);
        rankLabel.setColor(Color.WHITE);

        // プレイヤー名
        String showName = displayName;
        // Names over 13 characters become their first 10 plus "...", and displayName must not be
        // null.
        if (displayName.length() > 13)
            showName = displayName.substring(0, 10) + "...";
        y = (int) (getHeight() * 42f / 100f);
        playerLabel = new Label(font, showName, x, y, fontSize, 0, 8, false);
        playerLabel.setColor(Color.WHITE);


        // 負けと勝ち数
        fontSize = (int) (getHeight() * 22f / 100f);
        font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
        x = (int) (getWidth() * 50f / 100f);
        y = (int) (getHeight() * 75 / 100f);
        // Each template receives the count as its only argument. A template whose placeholder does
        // not accept an int makes String.format throw.
        winsLabel = new Label(font, String.format(Locale.getDefault(), LanguageManager.getString("dialog_statistics_win"), wins), x, y, fontSize, 0, 8, false);
        winsLabel.setColor(Color.WHITE);

        y = (int) (getHeight() * 44f / 100f);
        lossesLabel = new Label(font, String.format(Locale.getDefault(), LanguageManager.getString("dialog_statistics_lose"), losses), x, y, fontSize, 0, 8, false);
        lossesLabel.setColor(Color.WHITE);

        // ポイント
        String format = LanguageManager.getString("dialog_statistics_points");
        x = width * 87 / 100;
        fontSize = (int) (getHeight() * 26f / 100f);
        // The points label is built at y 0 only to measure it before it is centred.
        pointsLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize), String.format(format, points), (x), 0, fontSize, 0, 1, false);
        pointsLabel.setColor(Color.WHITE);
        float pointsY = (int) pointsLabel.getHeight();
        // With getHeight() 240 and a label height of 60, the label is set to 60 + 90 = 150.
        pointsLabel.setPosition((x), (int) (pointsY + (getHeight() - pointsY) / 2));

        // This copy keeps the alpha change off the shared Color.YELLOW constant.
        highlightColor = new Color(Color.YELLOW);
        highlightColor.a = 0.3f;    // 半透明度
    }

    public ImageWidget getNameBox() {
        return nameBox;
    }

    public int getAbandons() {
        return abandons;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSeat() {
        return seat;
    }

    public int getLosses() {
        return losses;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public int getWins() {
        return wins;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera, float alpha, float x, float y) {
        // pressed中はハイライト（半透明RECT）
        if (pressed) {
            // The batch is ended so the ShapeRenderer can draw, with blending on for the 0.3
            // alpha. It is restarted afterwards so the labels draw over the highlight.
            batch.end(); // バッチ描画終了
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            camera.begin(ShapeRenderer.ShapeType.Filled);
            camera.setColor(highlightColor);
            camera.rect(x, y, getWidth(), getHeight());
            camera.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
        }

        nameBox.drawAt(batch, x, y);
        // 順位
        rankLabel.draw(batch, camera, alpha, x, y);
        // プレイヤー名
        playerLabel.draw(batch, camera, alpha, x, y);
        // 負けと勝ち数
        winsLabel.draw(batch, camera, alpha, x, y);
        lossesLabel.draw(batch, camera, alpha, x, y);
        // ポイント
        pointsLabel.draw(batch, camera, alpha, x, y);
    }
}
