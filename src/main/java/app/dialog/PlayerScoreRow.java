/*
 * Builds one ranked player row with a name image, the rank number, a possibly shortened player
 * name and a score, all in white. The constructor stores the player's figures for the getters and
 * positions each label by percentages of the row. draw paints a translucent yellow rectangle
 * behind the content while ListItem's pressed flag is set.
 */
package app.dialog;

import app.game3.AvatarFactory;

import text.Label;

import app.widget.ListItem;

import app.widget.ListView;

import cards.ImageWidget;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.g2d.Batch;

public class PlayerScoreRow extends ListItem {
    private ImageWidget nameBox;
    private String avatar;
    private Label playerLabel;

    /**
     * wins, losses, abandons and points are only returned by getters. The right-hand label shows
     * the separate score argument instead.
     */
    private int seat, rank, wins, losses, points, abandons;
    private String playerName;
    private Color highlightColor;

    private Label pointsLabel;
    private Label rankLabel;

    public PlayerScoreRow(ListView listView, int index, int seat, int rank, String avatar, String displayName, int wins, int losses, int abandons, int points, int score) {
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
        height = (int) (listView.getHeight() * 18f / 100);

        int x = width * 14 / 100;
        int length = height * 90 / 100;
        // The name image is 90% of the row height and centred vertically, so a height of 100 gives
        // side 90 and y 5.
        int y = (height - length) / 2;
        nameBox = new ImageWidget(avatar, x, y, length);

        // 順位
        int fontSize = height * 50 / 100;
        x = width * 4 / 100;
        y = (int) (getHeight() * 25f / 100f);
        // This font is made at the rank size, and the player label reuses it while passing its own
        // smaller size.
        BitmapFont font = AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize);
        rankLabel = new Label(font, String.valueOf(rank), x, y + fontSize, fontSize, 0, 8, false);
        rankLabel.setColor(Color.WHITE);

        // プレイヤー名
        String showName = displayName;
        // Names over 13 characters become their first 10 plus "...", which is 13 characters in
        // all, and a 13-character name stays whole. displayName must not be null.
        if (displayName.length() > 13)
            showName = displayName.substring(0, 10) + "...";
        fontSize = height * 40 / 100;
        x = (int) (getWidth() * 30f / 100f);
        y = (int) (getHeight() * 30f / 100f);
        playerLabel = new Label(font, showName, x, y + fontSize, fontSize, 0, 8, false);
        playerLabel.setColor(Color.WHITE);

        // ポイント
        x = width * 87 / 100;
        fontSize = (int) (getHeight() * 45f / 100f);
        // The score label is built at y 0 only to measure it, then moved. With getHeight() 100 and
        // a label height of 40, it is set to 40 + 30 = 70.
        pointsLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize), "" + score, (x), 0, fontSize, 0, 1, false);
        pointsLabel.setColor(Color.WHITE);
        float pointsY = (int) pointsLabel.getHeight();
        pointsLabel.setPosition((x), (int) (pointsY + (getHeight() - pointsY) / 2));


        // This copies Color.YELLOW, so setting alpha here leaves the shared constant untouched.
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
            // The batch and the ShapeRenderer must not be active together. So the batch is ended,
            // the rectangle is drawn with blending so its 0.3 alpha shows through, and the batch
            // is restarted before the content is drawn over it.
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
        // ポイント
        pointsLabel.draw(batch, camera, alpha, x, y);
    }
}
