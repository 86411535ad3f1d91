/*
 * Lays out a row of equal-width text tabs and a nine-patch indicator drawn over them that marks
 * the selected tab. A touch is mapped to a tab index from its x position. selectTab animates the
 * indicator there, while setSelectedIndex moves it at once. Both store selectedIndex, which
 * getSelectedIndex returns.
 */
package widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class TabBar extends Group {

    private final int tabCount;
    private NinePatchFrame indicator;
    private final float tabWidth;
    private final float tabHeight;
    private int selectedIndex = 0;

    public TabBar(TextureRegion indicatorRegion, BitmapFont font, Rectangle bounds, String[] labels) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        tabCount = labels.length;
        // Each tab gets an equal share of the width. An empty labels array divides by zero in
        // float math and gives a non-finite width.
        tabWidth = bounds.width / tabCount;
        tabHeight  = bounds.height;

        float labelSize = 0.5f;
        // Labels take half the bar height and are vertically centered; for example, a 60-high bar
        // gives a font size of 30 and y of 15.
        float y = 0 + (tabHeight - tabHeight * labelSize) / 2.0f;

        float x = 0;
        for (int i = 0; i < tabCount; i++) {
            TextLabel label = new TextLabel(font);
            label.setAlignment(1);
            label.setColor(Color.WHITE);
            label.setFontSize(bounds.height * labelSize);
            label.setMaxWidth(tabWidth);
            label.setText(labels[i]);
            label.setPosition(x, y);

            addActor(label);

            x += tabWidth;
        }

        indicator = new NinePatchFrame(indicatorRegion, new Rectangle(0, 0,
                tabWidth, tabHeight));
        // Added after the labels, so it is drawn on top of them.
        addActor(indicator);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Truncation picks the tab under the touch. With width 300 and 3 tabs, x=250 gives
                // 2. The clamp stops a touch at exactly x=300 from giving 3.
                int tabIndex = (int) (x / tabWidth);
                tabIndex = Math.min(tabIndex, tabCount - 1);

                selectTab(tabIndex);
                // The base InputListener returns false, so this listener does not receive the
                // later touchUp or drag events for this touch.
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectTab(int index) {
        selectedIndex = index;

        float x = selectedIndex * tabWidth;

        // Slides over 0.15 s, whereas setSelectedIndex jumps. Neither method checks the index
        // range.
        indicator.addAction(Actions.moveTo(x, indicator.getY(), 0.15f));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;

        float x = selectedIndex * tabWidth;
        indicator.setX(x);
    }
}
