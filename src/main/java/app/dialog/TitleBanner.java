/*
 * Makes a list row that holds a single white title label and nothing else. The font size is 3.4%
 * of the screen's shorter side, never below 10. The row's width and height are copied from the
 * measured label, so the row is exactly the size of its text.
 */
package app.dialog;

import app.game3.AvatarFactory;

import text.Label;

import app.widget.ListItem;

import app.widget.ListView;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.screen.BaseScreen;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Batch;

public class TitleBanner extends ListItem {
    private Label titleLabel;
    private String text;

    public TitleBanner(BaseScreen shortScreen, ListView listView, int index, String title) {
        super(listView, index);
        this.text = title;
        int fontSize = Math.max(10, (int) (shortScreen.getShorterSide() * 3.4f / 100));
        // The label sits at x 0 with y equal to the font size, and draw only adds the list's
        // offset.
        titleLabel = new Label(AvatarFactory.createSprite("Oswald_FT_%d.fnt", fontSize), getText(), 0, fontSize, fontSize, 0, 8, false);
        titleLabel.setColor(Color.WHITE);

        width = (int) titleLabel.getWidth();    // 幅を設定
        height = (int) titleLabel.getHeight();  // 高さを設定
    }

    @Override
    public void draw(Batch batch, ShapeRenderer camera, float alpha, float x, float y) {
        titleLabel.draw(batch, camera, alpha, x, y);
    }

    public String getText() {
        return text;
    }
}
